/*
 * Runs the login, registration, logout and comment dialogs and the network calls behind them.
 * createDialog builds each dialog by id. A positive button checks the fields, then either starts
 * an AsyncTask or shows a toast and reopens the same dialog through AsyncShowDialogTask. Each
 * network task shows a spinner in onPreExecute and calls login, reg or postMessage on a background
 * thread. Back on the UI thread it updates the UserInfo from GlobalCache, writes the useraccount
 * preferences, tells the CallBack and dismisses the spinner. The EditText fields are reassigned on
 * every createDialog call, so the tasks read the views of the dialog built last.
 */
package com.zalnelix.phone.android.baby.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.baby.R;
import com.zalnelix.phone.android.baby.bean.UserInfo;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class UserUtils {

    public final static String TAG = "UserUtils";

    /**
     * Dialog ids accepted by createDialog; the switch has no default, so any other id returns
     * null.
     */
    public final static int LOGINDIALOG = 1;
    public final static int REGDIALOG = 2;
    public final static int LOGOUTDIALOG = 3;
    public final static int LOGINPROGRESSDIALOG = 4;
    public final static int REGPROGRESSDIALOG = 5;
    public final static int POSTMESSAGEDIALOG = 6;
    public final static int MESSAGEPROGRESSDIALOG = 7;

    private Context context = null;
    private GlobalUtils globalutils = null;

    /**
     * Session object from GlobalCache; login and registration set uid, uname and login on it, and
     * logout clears them.
     */
    private UserInfo userinfo;

    /**
     * Endpoint URLs, read once from string resources in the constructor.
     */
    private String login_baseurl = null;
    private String reg_baseurl = null;
    private String post_message_url = null;

    private EditText login_user;
    private EditText login_pass;
    private EditText reg_user;
    private EditText reg_email;
    private EditText reg_pass;
    private EditText reg_repeat_pass;
    private EditText message_editText;
    
    private RatingBar rBar;

    /**
     * Created and shown in the matching task's onPreExecute and dismissed in its onPostExecute.
     */
    private Dialog loginprogressdialog;

    private Dialog regprogressdialog;

    private Dialog messageprogressdialog;
    
    /**
     * Set by the rating bar listener to 20 times the rating and passed to postMessage by
     * AsyncPostMessageTask; it starts at 0.
     */
    private float score = 0;

    private CallBack callback;

    /**
     * The context must resolve the R.string endpoints. callback must not be null, since the tasks
     * and logout call it without a check.
     */
    public UserUtils(Context context, CallBack callback) {
	this.context = context;
	login_baseurl = this.context.getString(R.string.login_baseurl);
	reg_baseurl = this.context.getString(R.string.reg_baseurl);
	post_message_url = this.context.getString(R.string.post_message_url);
	globalutils = GlobalUtils.getGlobalUtils();
	userinfo = GlobalCache.getInstance().getUserInfo();
	this.callback = callback;
    }

    /**
     * Sends the credentials as a GET query added to login_baseurl, which must already hold a query
     * because both parameters begin with '&'. The password is sent as StringUtil.getMD5 of its
     * bytes. It blocks on the network and is only called from AsyncLoginTask.doInBackground. The
     * raw body, or null, goes back unchanged.
     */
    public String login(String user, String pass) {
	String url = login_baseurl + "&username=" + user + "&password=" + StringUtil.getMD5(pass.getBytes());
	// the password part is left out of the log
	Log.i(TAG, "login.url：" + login_baseurl + "&username=" + user);
	String strResult = globalutils.httpGet(url);
	Log.i(TAG, "login.strResult：" + (strResult != null ? strResult : "null"));
	return strResult;
    }

    /**
     * Posts pid, nickname and comment as form fields and returns the response body unchanged for
     * AsyncPostMessageTask to pass on.
     */
    public String postMessage(String message, String pid, String username, float score) {
	HashMap<String, String> map = new HashMap<String, String>();
	map.put("pid", pid);
	map.put("nickname", username);
	map.put("comment", message);
	return globalutils.httpPost(post_message_url, map);
    }

    /**
     * Posts username, password and email as form fields. AsyncRegTask reads the answer: "-1" to
     * "-5" are rejection codes, and anything else is parsed as JSON holding a uid.
     */
    public String reg(String user, String pass, String email) {
	HashMap<String, String> map = new HashMap<String, String>();
	map.put("username", user);
	map.put("password", pass);
	map.put("email", email);
	// the fields go in the posted form; the password part is left out of the log
	Log.i(TAG, "reg.url：" + reg_baseurl + "&username=" + user + "&email=" + email);
	String strResult = globalutils.httpPost(reg_baseurl, map);
	Log.i(TAG, "reg.strResult：" + (strResult != null ? strResult : "null"));
	return strResult;
    }

    /**
     * Builds the dialog but does not show it; callers call show(). The input dialogs inflate fresh
     * views and rebind the matching EditText fields each time, so a reopened dialog does not keep
     * earlier input.
     */
    public Dialog createDialog(int id) {
	Dialog dialog = null;
	switch (id) {
	case LOGINDIALOG:
	    View login_view = LayoutInflater.from(context).inflate(R.layout.login, null);
	    login_user = (EditText) login_view.findViewById(R.id.login_user_editText);
	    login_pass = (EditText) login_view.findViewById(R.id.login_pass_editText);
	    dialog = new AlertDialog.Builder(context).setTitle("登陆").setView(login_view).setPositiveButton(
		    "登陆", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    // Blank input is caught by the empty-string checks. Because AlertDialog closes
			    // after any button click, a rejected attempt reopens the login dialog.
			    if (login_user.getText().toString() != null && login_pass.getText().toString() != null
				    && !login_user.getText().toString().equals("")
				    && !login_pass.getText().toString().equals("")) {
				// Element 0 is only a tag; AsyncLoginTask reads the user at index 1 and the
				// password at index 2.
				String[] params = {"login", login_user.getText().toString(), login_pass.getText().toString() };
				new AsyncLoginTask().execute(params);
			    } else {
				Toast.makeText(context, "不能有空字段，请重新输入！", Toast.LENGTH_SHORT).show();
				// Going through an AsyncTask shows the new dialog in a later UI-thread step
				// instead of inside this click handler.
				new AsyncShowDialogTask().execute("login");
			    }
			}
		    }).setNegativeButton("注册", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			    // Switches to registration; the login dialog closes by itself after this click.
			    createDialog(REGDIALOG).show();
			}
		    }).create();
	    break;
	case REGDIALOG:
	    View reg_view = LayoutInflater.from(context).inflate(R.layout.reg, null);
	    reg_user = (EditText) reg_view.findViewById(R.id.reg_user_editText);
	    reg_email = (EditText) reg_view.findViewById(R.id.reg_email_editText);
	    reg_pass = (EditText) reg_view.findViewById(R.id.reg_pass_editText);
	    reg_repeat_pass = (EditText) reg_view.findViewById(R.id.reg_repeat_pass_editText);
	    dialog = new AlertDialog.Builder(context).setTitle("注册新用户").setView(reg_view).setPositiveButton(
		    "注册", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    // Checks run in order: no empty field, then matching passwords, then
			    // StringUtil.isValidAddress on the email. Each failure shows its own toast and
			    // reopens an empty registration dialog.
			    if (reg_user.getText().toString() != null && reg_email.getText().toString() != null
				    && reg_pass.getText().toString() != null
				    && reg_repeat_pass.getText().toString() != null
				    && !reg_user.getText().toString().equals("")
				    && !reg_email.getText().toString().equals("")
				    && !reg_pass.getText().toString().equals("")
				    && !reg_repeat_pass.getText().toString().equals("")) {
				if (reg_pass.getText().toString().equals(reg_repeat_pass.getText().toString())) {
				    if (StringUtil.isValidAddress(reg_email.getText().toString())) {
					// Index 1 is the user, 2 the password and 3 the email, in the order
					// AsyncRegTask.doInBackground passes them to reg.
					String[] params = {"reg", reg_user.getText().toString(),
						reg_pass.getText().toString(), reg_email.getText().toString() };
					new AsyncRegTask().execute(params);
				    } else {
					Toast.makeText(context, "邮箱格式错误，请重新输入！", Toast.LENGTH_SHORT).show();
					new AsyncShowDialogTask().execute("reg");
				    }
				} else {
				    Toast.makeText(context, "密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
				    new AsyncShowDialogTask().execute("reg");
				}
			    } else {
				Toast.makeText(context, "不能有空字段，请重新输入！", Toast.LENGTH_SHORT).show();
				new AsyncShowDialogTask().execute("reg");
			    }
			}
		    })
		    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		    }).create();
	    break;
	case LOGOUTDIALOG:
	    dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出登陆？").setPositiveButton(
		    "退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    // Logout clears the in-memory session and the same three useraccount keys that
			    // login writes, so the two copies agree.
			    userinfo.uid = null;
			    userinfo.uname = null;
			    userinfo.login = false;
			    SharedPreferences useraccount = context.getSharedPreferences("useraccount", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = useraccount.edit();
			    editor.putBoolean("login", false);
			    editor.putString("uid", null);
			    editor.putString("uname", null);
			    // commit writes the preferences synchronously before the callback is told.
			    editor.commit();
			    Toast.makeText(context, "退出登陆成功！", Toast.LENGTH_SHORT).show();
			    callback.afterLogout();
			}
		    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

		}
	    }).create();
	    break;
	case LOGINPROGRESSDIALOG:
	    dialog = new ProgressDialog(context);
	    dialog.setTitle("提示");
	    ((ProgressDialog) dialog).setMessage("登陆中，请稍后！");
	    ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    ((ProgressDialog) dialog).setIndeterminate(false);
	    // Not cancelable, so the spinner stays up until the task's onPostExecute dismisses it.
	    dialog.setCancelable(false);
	    break;
	case REGPROGRESSDIALOG:
	    dialog = new ProgressDialog(context);
	    dialog.setTitle("提示");
	    ((ProgressDialog) dialog).setMessage("注册中，请稍后！");
	    ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    ((ProgressDialog) dialog).setIndeterminate(false);
	    dialog.setCancelable(false);
	    break;
	case POSTMESSAGEDIALOG:
	    View post_view = LayoutInflater.from(context).inflate(R.layout.post_message, null);
	    message_editText = (EditText) post_view.findViewById(R.id.message_editText);
	    TextView tt = (TextView) post_view.findViewById(R.id.textView1);
	    // The label and rating bar are hidden, so score keeps its last value, starting at 0,
	    // unless the rating is changed some other way.
	    tt.setVisibility(View.GONE);
	    rBar = (RatingBar) post_view.findViewById(R.id.ratebar1);
	    rBar.setVisibility(View.GONE);
	    rBar.setStepSize(10);
	    rBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		    // For example, a rating of 3 gives a score of 60.
		    score = 20*rating;
		    
		}
		
	    });
	    dialog = new AlertDialog.Builder(context).setTitle("评论").setView(post_view).setPositiveButton("提交",
		    new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			    if (message_editText.getText().toString() != null
				    && !message_editText.getText().toString().equals("")) {
				// Only the text travels in params; AsyncPostMessageTask takes pid and uname from
				// userinfo.
				String[] params = {"message", message_editText.getText().toString() };
				new AsyncPostMessageTask().execute(params);
			    } else {
				Toast.makeText(context, "请填写评论内容！", Toast.LENGTH_SHORT).show();
				new AsyncShowDialogTask().execute("post_message");
			    }
			}
		    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	    }).create();
	    break;
	case MESSAGEPROGRESSDIALOG:
	    dialog = new ProgressDialog(context);
	    dialog.setTitle("提示");
	    ((ProgressDialog) dialog).setMessage("正在提交，请稍后！");
	    ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    ((ProgressDialog) dialog).setIndeterminate(false);
	    dialog.setCancelable(false);
	    break;
	}
	return dialog;
    }

    public void removeDialog(Dialog dialog) {
	dialog.dismiss();
    }

    /**
     * login runs off the UI thread; onPreExecute and onPostExecute run on the UI thread and own
     * loginprogressdialog.
     */
    class AsyncLoginTask extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... params) {
	    return login(params[1], params[2]);
	}

	@Override
	protected void onPostExecute(String result) {
	    super.onPostExecute(result);
	    if (result != null) {
		// An answer that StringUtil.parseInteger turns into a value above 0 is taken as the uid,
		// so an answer of 1234 logs in with uid 1234. A non-null answer that does not count means
		// wrong credentials.
		if (StringUtil.parseInteger(result, 0) > 0) {
		    userinfo.uid = result;
		    // uname is read from the login field when the task finishes, not from the params the
		    // task started with.
		    userinfo.uname = login_user.getText().toString();
		    userinfo.login = true;
		    //mob
		    MobclickAgent.onEvent(context, "login_user", userinfo.uname);

		    // Stores the session under the same keys that logout clears.
		    SharedPreferences useraccount = context.getSharedPreferences("useraccount", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = useraccount.edit();
		    editor.putBoolean("login", true);
		    editor.putString("uid", userinfo.uid);
		    editor.putString("uname", userinfo.uname);
		    editor.commit();
		    Toast.makeText(context, "登陆成功！", Toast.LENGTH_SHORT).show();
		    callback.afterLogin();
		} else {
		    Toast.makeText(context, "登陆失败，请检查用户名密码是否输入正确！", Toast.LENGTH_SHORT).show();
		}
	    } else {
		Toast.makeText(context, "登陆失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
	    }
	    // Dismissed on every outcome, including a null answer and rejected credentials.
	    removeDialog(loginprogressdialog);
	}

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    loginprogressdialog = createDialog(LOGINPROGRESSDIALOG);
	    loginprogressdialog.show();
	}
    }

    class AsyncPostMessageTask extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... params) {
	    // params[1] is the comment text; pid and uname come from the shared userinfo.
	    return postMessage(params[1], userinfo.pid, userinfo.uname, score);
	}

	@Override
	protected void onPostExecute(String result) {
	    super.onPostExecute(result);
	    // The raw answer, which may be null, goes to the callback; this class shows no toast for
	    // comments.
	    callback.afterPostMessage(result);
	    removeDialog(messageprogressdialog);
	}

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    messageprogressdialog = createDialog(MESSAGEPROGRESSDIALOG);
	    messageprogressdialog.show();
	}
    }

    class AsyncRegTask extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... params) {
	    return reg(params[1], params[2], params[3]);
	}

	@Override
	protected void onPostExecute(String result) {
	    super.onPostExecute(result);
	    if (result != null) {
		// Each of the codes -1 to -5 gives one reason: the username is taken, the email is taken,
		// the username starts with a digit, contains Chinese characters, or contains special
		// characters.
		if (result.equals("-1")) {
		    Toast.makeText(context, "注册失败，用户名已经存在！", Toast.LENGTH_SHORT).show();
		} else if (result.equals("-2")) {
		    Toast.makeText(context, "注册失败，邮箱已经存在！", Toast.LENGTH_SHORT).show();
		} else if (result.equals("-3")) {
		    Toast.makeText(context, "注册失败，用户名不能以数字开头！", Toast.LENGTH_SHORT).show();
		} else if (result.equals("-4")) {
		    Toast.makeText(context, "注册失败，用户名不能有中文！", Toast.LENGTH_SHORT).show();
		} else if (result.equals("-5")) {
		    Toast.makeText(context, "注册失败，用户名含有特殊字符！", Toast.LENGTH_SHORT).show();
		} else {
		    try {
			JSONObject json = new JSONObject(result);
			userinfo.uid = json.getString("uid");
			userinfo.uname = reg_user.getText().toString();
			userinfo.login = true;
			//mob
			MobclickAgent.onEvent(context, "reg_user", userinfo.uname);
			SharedPreferences useraccount = context.getSharedPreferences("useraccount", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = useraccount.edit();
			editor.putBoolean("login", true);
			editor.putString("uid", userinfo.uid);
			editor.putString("uname", userinfo.uname);
			editor.commit();
			Toast.makeText(context, "注册成功！", Toast.LENGTH_SHORT).show();
			callback.afterReg();
		    } catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			Toast.makeText(context, "注册失败!", Toast.LENGTH_SHORT).show();
		    }
		}
	    } else {
		Toast.makeText(context, "注册失败，请检查网络设置！", Toast.LENGTH_SHORT).show();
	    }
	    removeDialog(regprogressdialog);
	}

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    regprogressdialog = createDialog(REGPROGRESSDIALOG);
	    regprogressdialog.show();
	}
    }

    /**
     * Does no background work; it only puts off reopening the named dialog until onPostExecute on
     * the UI thread. A name other than reg, login or post_message does nothing.
     */
    class AsyncShowDialogTask extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... params) {
	    return params[0];
	}

	@Override
	protected void onPostExecute(String result) {
	    super.onPostExecute(result);
	    if (result.equals("reg")) {
		createDialog(REGDIALOG).show();
	    } else if (result.equals("login")) {
		createDialog(LOGINDIALOG).show();
	    } else if (result.equals("post_message")) {
		createDialog(POSTMESSAGEDIALOG).show();
	    }
	}

	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	}
    }
}
