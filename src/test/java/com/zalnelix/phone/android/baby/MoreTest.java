/*
 * Robolectric tests of the More screen. One test takes a user through failed and successful
 * registration, then logout and login, checking each toast and the login row's label. The other
 * taps the remaining rows and checks what each shows, starts or logs. Dialogs are answered through
 * the helpers below, which fill EditTexts by id and idle the main looper after each button press.
 * Server replies are waited for with Screens.await, and the @After step clears the cached login.
 */
package com.zalnelix.phone.android.baby;

import static com.zalnelix.phone.android.baby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnelix.phone.android.analysis.common.RecommendAppList;
import com.zalnelix.phone.android.baby.util.GlobalCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * Clears the login flag on the cached user info so the next test starts with the screen logged
	 * out.
	 */
	@After
	public void logOut() {
		GlobalCache.getInstance().getUserInfo().login = false;
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Fills the shown dialog's fields (id, text, ...) and presses the given button. */
	private static void answer(int button, Object... fields) {
		AlertDialog dialog = dialog();
		// The fields alternate an Integer view id and its String text, so an odd count would index
		// past the end; idling after the click runs whatever the click posted to the main thread.
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void register(More more, String name, String pass, String repeat, String email) {
		more.findViewById(R.id.more_login_layout).performClick();
		// The first dialog's negative button is expected to lead on to the registration dialog,
		// whose four fields the second answer fills.
		answer(DialogInterface.BUTTON_NEGATIVE);
		answer(DialogInterface.BUTTON_POSITIVE, R.id.reg_user_editText, name, R.id.reg_email_editText, email,
				R.id.reg_pass_editText, pass, R.id.reg_repeat_pass_editText, repeat);
	}

	@Test
	public void registerLogOutAndLogInAgain() throws Exception {
		final More more = start(More.class);
		final TextView label = more.findViewById(R.id.more_login_textview);
		assertEquals("登陆/注册", label.getText().toString());
		// A name built from System.nanoTime gives each run a user that has not been registered
		// before.
		String name = "mama" + System.nanoTime();

		register(more, name, "secret", "other", name + "@example.com");
		// The mismatch and bad-email toasts are checked at once, while the digit-first name and
		// the success wait for the server's reply.
		assertEquals("密码不一致，请重新输入！", toast());
		register(more, name, "secret", "secret", "not-an-address");
		assertEquals("邮箱格式错误，请重新输入！", toast());
		register(more, "1" + name, "secret", "secret", name + "@example.com");
		await(() -> "注册失败，用户名不能以数字开头！".equals(toast()));
		// The password holds a space and an ampersand, and the later login must send it back
		// unchanged to succeed.
		register(more, name, "my secret&1", "my secret&1", name + "@example.com");
		await(() -> "注册成功！".equals(toast()));
		assertEquals("退出登陆(当前用户：" + name + ")", label.getText().toString());

		more.findViewById(R.id.more_login_layout).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("退出登陆成功！", toast());
		assertEquals("登陆/注册", label.getText().toString());

		more.findViewById(R.id.more_login_layout).performClick();
		answer(DialogInterface.BUTTON_POSITIVE, R.id.login_user_editText, name, R.id.login_pass_editText, "wrong");
		await(() -> "登陆失败，请检查用户名密码是否输入正确！".equals(toast()));
		more.findViewById(R.id.more_login_layout).performClick();
		answer(DialogInterface.BUTTON_POSITIVE, R.id.login_user_editText, name, R.id.login_pass_editText, "my secret&1");
		await(() -> "登陆成功！".equals(toast()));
		assertEquals("退出登陆(当前用户：" + name + ")", label.getText().toString());
	}

	@Test
	public void theRowsOfMore() throws Exception {
		More more = start(More.class);
		assertEquals("1.0", ((TextView) more.findViewById(R.id.more_appversion)).getText().toString());
		View detail = more.findViewById(R.id.more_aboutus_detail_layout);
		more.findViewById(R.id.more_aboutus_layout).performClick();
		// The first click hides the detail and the second shows it again, so the detail starts out
		// visible and each click toggles it.
		assertEquals(View.GONE, detail.getVisibility());
		more.findViewById(R.id.more_aboutus_layout).performClick();
		assertEquals(View.VISIBLE, detail.getVisibility());

		more.findViewById(R.id.more_aboutthis_layout).performClick();
		await(() -> "已经是最新版本！".equals(toast()));

		more.findViewById(R.id.more_favorite_layout).performClick();
		started(more, BabyFavorite.class);
		more.findViewById(R.id.more_recommendapp_layout).performClick();
		follow(more, RecommendAppList.class);
		more.findViewById(R.id.more_feedback_layout).performClick();
		assertEquals(true, logged("UMFeedbackService").contains("openUmengFeedbackSDK More"));
	}
}
