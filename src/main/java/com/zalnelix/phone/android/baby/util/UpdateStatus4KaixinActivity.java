/*
 * An Android screen for composing a status, with an optional picture, and posting it to Kaixin.
 * onCreate takes the "status" and "picture" intent extras, and setup binds the views and reads the
 * stored Kaixin session to show the account. Pressing send either starts authorization or runs
 * PostRecordTask. After authorization, GetUserInfoTask fetches the account name. Both tasks report
 * back only through integer codes sent to a Handler: mHandler for account info and updateHandler
 * for posting. The Kaixin singleton, the updated flag and the enabled state of btnSend are shared
 * between the UI thread and these tasks.
 */
package com.zalnelix.phone.android.baby.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kaixin.connect.Kaixin;
import com.kaixin.connect.exception.KaixinAuthError;
import com.kaixin.connect.exception.KaixinError;
import com.kaixin.connect.listener.KaixinAuthListener;
import com.zalnelix.phone.android.baby.BaseActivity;
import com.zalnelix.phone.android.baby.R;
import com.umeng.api.common.ImageAdapter;
import com.umeng.api.common.Util;
import com.umeng.api.sns.UMSnsService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStatus4KaixinActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * what-code for an authorization failure; it is kept far from the small codes the tasks send
	 * so the two cannot collide in mHandler.
	 */
	private static final int LOGINERROR = 1001;
	private static final String TAG="UpdateStatus4KaixinActivity";
	private String status = null;	//分享内容
	private byte[] picture = null;	//图片
	private String username;
	/**
	 * Set to true by PostRecordTask only when the server returns a positive record id; while
	 * false, the back key asks for confirmation before leaving.
	 */
	private boolean updated = false;
	
	private TextView tvShareTitle = null;	//界面标题
	private TextView tvWordCount = null;	//剩余字符 暂时未用
	private EditText edShareContent = null;	//发送内容
	private TextView tvNickname = null;	//登陆账号
	private ImageView ivImage = null;	//图片
	private Bitmap image = null;
	private GridView gvFaces = null;	//自有表情
	private Button btnFaces = null;		//表情按钮
	private Button btnTopic = null;		//话题按钮
	private Button btnFrom = null;		//@按钮
	private Button btnSend = null;		//发送按钮
	
	/**
	 * Receives the results of GetUserInfoTask and of authorization on the UI thread, so the views
	 * can be touched here.
	 */
	private Handler  mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 3:{
				// Code 3 carries the account name; it is stored in the Kaixin singleton and
				// persisted through updateStorage, so the next loadStorage in setup or on send
				// finds it.
				username = (String) msg.obj;
				tvNickname.setText("当前账号：" + username);
				Kaixin kx = Kaixin.getInstance();
				kx.setAccessUsername(username);
				kx.updateStorage(UpdateStatus4KaixinActivity.this);
				break;
			}
			// Every failure code GetUserInfoTask can send is grouped here and shown the same way.
			case -7:
			case 0:
			case -1:
			case -3:
			case -4:
	        	tvNickname.setText("当前账号：未知");
	        	showToast("获取用户信息失败");
	            break;
			// The Toast text is the error description from onAuthError.
			case LOGINERROR:
				Toast.makeText(UpdateStatus4KaixinActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};
	
	/**
	 * Receives PostRecordTask results: 4 closes the screen after a success toast, and every
	 * failure code, including 5 for a missing record id, keeps the editor open so the user can
	 * retry.
	 */
	private Handler updateHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 4:
				showToast("发布成功");
				finish();
				break;
			case 0:
			case -1:
			case -3:
			case -4:
			case -7:
			case 5:
				showToast("发布失败");
				break;
			}
		}
	};
	
	private KaixinAuthListener authListener = new KaixinAuthListener() {

		// Authorization only fetches the account name; it does not post the pending text, so the
		// user has to press send again.
		public void onAuthComplete(Bundle values) {
			showToast("登录成功");
			new GetUserInfoTask().execute(Kaixin.getInstance(), mHandler, UpdateStatus4KaixinActivity.this);
			
		}

		public void onAuthError(KaixinAuthError error) {
			Log.i(TAG,"onAuthError");
			// Marshalled through mHandler so the Toast is shown from the Handler rather than
			// directly here.
			Message m = Message.obtain();
			m.obj = error.getErrorDescription();
			m.what = LOGINERROR;
			mHandler.sendMessage(m);
			
			
		}

		public void onAuthCancel(Bundle values) {
			Log.i(TAG, "onAuthCancel");

		}

		public void onAuthCancelLogin() {
			Log.i(TAG,"onAuthCancelLogin");
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Either extra may be missing; setup copes with a null status and a null picture.
		status = intent.getStringExtra("status");
		picture = intent.getByteArrayExtra("picture");
		hideTitle();
		setup();
	}
	
	@Override
	public View createContentView() {
		return getLayoutInflater().inflate(ResourceUtil.getResid(this, "layout", "umeng_share_update"),null);
	}
	
	/**
	 * Must run after the content view exists, because every findViewById here depends on the
	 * layout created by createContentView.
	 */
	private void setup() {
		tvShareTitle= (TextView) findViewById(R.id.title);
		tvWordCount = (TextView) findViewById(R.id.wordCount);
		edShareContent = (EditText) findViewById(R.id.edit);
		tvNickname = (TextView)findViewById(R.id.nickName);
		ivImage = (ImageView) findViewById(R.id.image);
		gvFaces = (GridView) findViewById(R.id.gridView);
		btnFaces = (Button) findViewById(R.id.btnFaces);
		btnTopic = (Button) findViewById(R.id.btnTopic);
		btnFrom = (Button) findViewById(R.id.btnFrom);
		btnSend = (Button) findViewById(R.id.btnSend);
		
		tvShareTitle.setText("分享到开心网");
		// The remaining-character counter is hidden and never updated.
		tvWordCount.setVisibility(View.GONE);
		
		Kaixin kx = Kaixin.getInstance();
		// loadStorage is called before isSessionValid so the check sees the persisted session and
		// account name.
		kx.loadStorage(this);
		if(kx.isSessionValid()){
			// valid requires a non-null, non-blank name; otherwise the account is shown as unknown
			// although the session is valid.
			if(StringUtil.valid(kx.getAccessUsername())){
				tvNickname.setText("当前账号：" + kx.getAccessUsername());
			}else{
				tvNickname.setText("当前账号：未知");
			}
		}else{
			tvNickname.setText("当前账号：尚未绑定");
		}
		
		gvFaces.setAdapter(new ImageAdapter(this,UMSnsService.SHARE_TO.RENR));
		gvFaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				Html.ImageGetter imageGetter = new Html.ImageGetter() {
					// The img src is a drawable resource id written as decimal text, so each
					// ImageAdapter.mImage entry must parse as an int and name an existing
					// drawable.
					public Drawable getDrawable(String source) {
						int id = Integer.parseInt(source);
						Drawable d = getResources().getDrawable(id);
						d.setBounds(0, 0, d.getIntrinsicWidth(),d.getIntrinsicHeight());
						return d;
					}
				};

				edShareContent.setFocusable(true);
				// The face is inserted as an image span at the cursor; on send, Html.toHtml turns
				// the editor text back into markup before it is filtered.
				CharSequence cs = Html.fromHtml("<img src='" + ImageAdapter.mImage[position] + "'/>", imageGetter, null);
				
				int cursor = edShareContent.getSelectionStart();
				edShareContent.getText().insert(cursor, cs);
				gvFaces.setVisibility(View.GONE);
			}
		});
		
		// escapeNull turns a null or "null" extra into an empty editor.
		edShareContent.setText(StringUtil.escapeNull(status));
		
		if(picture != null){
			// decodeByteArray returns null for undecodable bytes; then the image view is left as
			// the layout set it, but the raw bytes are still uploaded.
			image = BitmapFactory.decodeByteArray(picture, 0, picture.length);
			if(image != null){
				ivImage.setImageBitmap(image);
				ivImage.setVisibility(View.VISIBLE);
			}
		}
		
		btnFaces.setOnClickListener(this);
		btnTopic.setOnClickListener(this);
		btnFrom.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity with the fields bound in setup.
		if(v == btnFaces){
			if(gvFaces.getVisibility() != View.VISIBLE){
            gvFaces.setVisibility(View.VISIBLE);
			}else{
				gvFaces.setVisibility(View.GONE);
			}
		}else if(v == btnTopic){
			hideFaces();
			edShareContent.setFocusable(true);
			int cursor = edShareContent.getSelectionStart();
			edShareContent.getText().insert(cursor, "#请输入话题#");
			Editable etable = edShareContent.getText();
			// Selects the placeholder words so typing replaces them; for "#请输入话题#" inserted at
			// cursor 10, the selection is 11 to 16, covering the five characters between the two
			// #.
			Selection.setSelection(etable, cursor + 1, cursor + 6);
		}else if(v == btnFrom){
			hideFaces();
			edShareContent.setFocusable(true);
			int cursor = edShareContent.getSelectionStart();
			edShareContent.getText().insert(cursor, "@请输入昵称 ");
			Editable etable = edShareContent.getText();
			// With "@请输入昵称 ", the same offsets skip the @ and select the five-character nickname
			// placeholder, leaving the trailing space.
			Selection.setSelection(etable, cursor + 1, cursor + 6);
		}else if(v == btnSend){
			hideFaces();
			Kaixin kaixin = Kaixin.getInstance();
			// The session is reloaded from storage on each send, so an account bound or cleared
			// elsewhere is seen here.
			kaixin.loadStorage(this);
			if(!kaixin.isSessionValid()){
				String[] permissions = { "basic", "create_records"};
				kaixin.authorize(this, permissions, authListener);
			}else{
				PostRecordTask task = new PostRecordTask();
				// 去掉HTML标签，并把表情转换为开心网格式
				String status = Util.FilterHtml(Html.toHtml(edShareContent.getText()).replaceAll("</?p/?>", "").replaceAll("<br/?>", ""));
				// Each parenthesized word gets a # after the opening bracket, and the mapped names
				// are replaced; for example "(哭)" becomes "(#大哭)" and "(笑)" becomes "(#笑)".
				status = StringUtil.parseKaixinFaces(status);
				task.execute(Kaixin.getInstance(), updateHandler, status, picture, v.getContext());
			}
			
		}
		
	}
	
	private void hideFaces(){
		if(gvFaces != null && gvFaces.getVisibility() == View.VISIBLE){
			gvFaces.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The decoded preview bitmap is recycled only after super.onDestroy, once the screen is
		// going away.
		if(image != null)image.recycle();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(gvFaces.getVisibility() == View.VISIBLE){
				gvFaces.setVisibility(View.GONE);
			}else{
				// When updated is true the back key is still consumed, and no dialog is shown.
				if(!updated){
					AlertDialog.Builder b = new AlertDialog.Builder(this);
					b.setIcon(android.R.drawable.ic_dialog_alert);
					b.setTitle("提示");
					b.setMessage("编辑内容尚未发送，确认返回？");
					b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
					b.create().show();
				}
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "重新绑定账户");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				Kaixin kaixin = Kaixin.getInstance();
				// Clearing storage and the token makes the following authorize start without the
				// old account.
				kaixin.clearStorage(this);
				kaixin.setAccessToken(null);
				String[] permissions = { "basic", "create_records"};
				kaixin.authorize(this, permissions, authListener);
				break;
			default:
				return false;
		}
		return true;
	}
	
	/**
	 * Uploads the record off the UI thread and reports one code to the given Handler: 4 on
	 * success, 5 without a positive record id, -7 with the KaixinError for an API error, -1 for no
	 * response or an IOException, -4 for a bad URL and 0 for any other exception.
	 */
	private class PostRecordTask extends AsyncTask<Object, Void, Integer> {

	    private static final String RESTAPI_INTERFACE_POSTRECORD = "/records/add.json";
	    private static final String TAG = "PostRecordTask";
	    private Handler handler;

	    /*
	     *args[0] : instance of Kaixin object
	     *args[1] : Handler object
	     *args[2] : content String object
	     *args[3] : photo byte[] object. it's nullable.
	     *args[4] : instance of Context
	     */
	    @Override
	    protected Integer doInBackground(Object... args) {
	        // The returned Integer is 0 only when the arguments are rejected; onPostExecute does
	        // not read it.
	        Integer retVal = 0;

	        if (args == null || args.length == 0 || args.length != 5) {
	            // post parameter error
	            handler.sendEmptyMessage(-2);
	            return retVal;
	        }

	        retVal = 1;
	        Kaixin kaixin = (Kaixin) args[0];
	        handler = (Handler) args[1];
	        String content = (String) args[2];
	        // The picture bytes are passed through unchanged; a null here means a text-only post.
	        byte[] in = (byte[]) args[3];
	        Context ctx = (Context) args[4];

	        try {
	            Bundle params = new Bundle();
	            params.putString("content", content);

	            Map<String, Object> photoes = new HashMap<String, Object>();
	            // The photo map stays empty when there is no picture, so only the content field is
	            // sent.
	            if(in != null){
	            	photoes.put("filename", in);
	            }
	            
	            String responseString = kaixin.uploadContent(ctx, RESTAPI_INTERFACE_POSTRECORD, params, photoes);
	            if (responseString == null) { // request fail
	                handler.sendEmptyMessage(-1);
	                return retVal;
	            }

	            KaixinError kxError = com.kaixin.connect.Util.parseRequestError(responseString);
	            if (kxError != null) { //api return error
	                Message msg = Message.obtain();
	                msg.what = -7;
	                msg.obj = kxError;
	                handler.sendMessage(msg);
	                return retVal;
	            }

	            // Non-JSON replies make getRecordID throw JSONException, which reaches the generic
	            // catch and is reported as code 0.
	            long rid = getRecordID(responseString);
	            if(rid > 0){
	            	UpdateStatus4KaixinActivity.this.updated = true;
	            	handler.sendEmptyMessage(4);
	            	return retVal;
	            }else{
	            	handler.sendEmptyMessage(5);
	            }
	        } catch (MalformedURLException e) {
	            Log.e(TAG, "", e);
	            handler.sendEmptyMessage(-4);
	            return retVal;
	        } catch (IOException e) {
	            Log.e(TAG, "", e);
	            handler.sendEmptyMessage(-1);
	            return retVal;
	        } catch (Exception e) {
	            Log.e(TAG, "", e);
	            handler.sendEmptyMessage(0);
	            return retVal;
	        }
	        return retVal;
	    }

	    /**
	     * Only the "rid" field of the reply is read.
	     */
	    private long getRecordID(String jsonString) throws JSONException {
	        JSONObject wall = new JSONObject(jsonString);
	        // optLong yields 0 when "rid" is missing or not a number, so that case is reported as
	        // 5.
	        return wall.optLong("rid");
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	    	hideNotification();
			// Re-enabled after every outcome, so a failed post can be retried.
			btnSend.setEnabled(true);
	    }

	    @Override
	    protected void onPreExecute() {
	    	// Disabling send before the upload starts keeps a second tap from posting the same
	    	// record twice.
	    	btnSend.setEnabled(false);
			showProgressNotification("正在发送数据...");
	    }

	}

	/**
	 * Fetches the signed-in user's name and sends it with code 3 to the given Handler; failures
	 * send -7 with the KaixinError, -3 for unparsable JSON, -1 for no response or an IOException,
	 * -4 for a bad URL and 0 otherwise.
	 */
	private class GetUserInfoTask extends AsyncTask<Object, Void, Integer> {

	    private static final String RESTAPI_INTERFACE_GETUSERINFO = "/users/me.json";
	    private static final String TAG = "GetUserInfoTask";
	    private String resultContainer;
	    private Handler handler;

	    /*
	     *args[0] : instance of Kaixin object
	     *args[1] : Handler object
	     *args[2] : instance of Context
	     */
	    @Override
	    protected Integer doInBackground(Object... args) {
	        Integer retVal = 0;

	        if (args == null || args.length == 0 || args.length != 3) {
	            // post parameter error
	            handler.sendEmptyMessage(-2);
	            return retVal;
	        }

	        retVal = 1;
	        Kaixin kaixin = (Kaixin) args[0];
	        handler = (Handler) args[1];
	        Context ctx = (Context) args[2];

	        try {
	            Bundle params = new Bundle();
	            // uid, name and gender are requested, but only name is used.
	            params.putString("fields", "uid,name,gender");

	            String responseString = kaixin.request(ctx, RESTAPI_INTERFACE_GETUSERINFO, params, "GET");
	            if (responseString == null) { // request fail
	                handler.sendEmptyMessage(-1);
	                return retVal;
	            }

	            KaixinError kxError = com.kaixin.connect.Util.parseRequestError(responseString);
	            if (kxError != null) { //api return error
	                Message msg = Message.obtain();
	                msg.what = -7;
	                msg.obj = kxError;
	                handler.sendMessage(msg);
	                return retVal;
	            }

	            // resultContainer holds the name only long enough to attach it to the message.
	            resultContainer = getUserInfo(responseString);
	            Message msg = Message.obtain();
	            msg.what = 3;
	            msg.obj = resultContainer;
	            handler.sendMessage(msg);
	            return retVal;
	        } catch (MalformedURLException e) {
	            Log.e(TAG, "", e);
	            handler.sendEmptyMessage(-4);
	            return retVal;
	        } catch (JSONException e) {
	            Log.e(TAG, "", e);
	            handler.sendEmptyMessage(-3);
	            return retVal;
	        } catch (IOException e) {
	            Log.e(TAG, "", e);
	            handler.sendEmptyMessage(-1);
	            return retVal;
	        } catch (Exception e) {
	            Log.e(TAG, "", e);
	            handler.sendEmptyMessage(0);
	            return retVal;
	        }
	    }

	    private String getUserInfo(String jsonString) throws JSONException {
	        JSONObject wall = new JSONObject(jsonString);
	        // getString throws JSONException when "name" is absent, which is reported as code -3.
	        return wall.getString("name");
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	    	hideNotification();
	    }

	    @Override
	    protected void onPreExecute() {
	    	showProgressNotification("正在获取账号信息...");
	    }
	}

}
