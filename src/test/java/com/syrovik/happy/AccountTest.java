package com.syrovik.happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.model.User;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.ui.RegisterActivity;
import com.syrovik.happy.ui.VpContainerActivity;
import com.syrovik.happy.ui.WelcomeActivity;
import com.syrovik.happy.ui.fragment.InputReimbursementFragment;
import com.syrovik.happy.ui.fragment.MineFragment;
import com.syrovik.happy.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

/** Account jobs: log in, auto-login, register, forgotten password, log out, expired token. */
public class AccountTest extends AppTestBase {
	private static final String CUSTOMER = "13800000001", NEW_PHONE = "15012345678";
	private ActivityController<VpContainerActivity> main;

	@Test
	public void logInFromMineCoverShowsUsersScreen() throws Exception {
		start();
		logIn(CUSTOMER, "123456");
		User user = SharePreferencesUtil.getUser(main.get());
		assertTrue(HappyApp.loginFlag);
		assertEquals("1", user.userId);
		assertEquals("1", user.type);
		assertEquals(backend.state.accountByPhone(CUSTOMER).token, user.token);
		View mine = MineFragment.mineFragment.getView();
		assertEquals(View.GONE, mine.findViewById(R.id.logincoverview).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_layout).getVisibility());
	}

	@Test
	public void loginChecksInputAndShowsServersMessage() throws Exception {
		start();
		LoginActivity login = loginScreen().get();
		assertEquals("您输入的用户名或密码为空，请正确输入", submitLogin(login, CUSTOMER, ""));
		assertEquals("您输入的用户名必须是手机号码", submitLogin(login, "12345678901", "123456"));
		submitLogin(login, CUSTOMER, "654321");
		waitUntil("server's answer", () -> "密码错误".equals(lastToast()));
		assertFalse(HappyApp.loginFlag);
		assertNull(backend.state.accountByPhone(CUSTOMER).token);
	}

	@Test
	public void splashLogsInAgainWithStoredLogin() throws Exception {
		SharePreferencesUtil.RememberLoginInfo(RuntimeEnvironment.getApplication(), CUSTOMER, "123456");
		SharePreferencesUtil.RememberLoginInfo2(RuntimeEnvironment.getApplication(), NEW_PHONE, "abc123");
		start();
		waitUntil("auto-login", () -> HappyApp.loginFlag);
		assertEquals(backend.state.accountByPhone(CUSTOMER).token, SharePreferencesUtil.getUser(main.get()).token);
		assertEquals(NEW_PHONE, SharePreferencesUtil.getLoginInfo2(main.get()).phoneNumber);
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	@Test
	public void registerThroughCodeAndPasswordScreens() throws Exception {
		start();
		click(main.get().findViewById(R.id.mine));
		click(MineFragment.mineFragment.getView().findViewById(R.id.btn_register));
		final RegisterActivity register = open(main.get(), RegisterActivity.class).get();
		type(register.findViewById(R.id.phone_editext), NEW_PHONE);
		click(register.findViewById(R.id.agreebtn));
		click(register.findViewById(R.id.vertifybtn));
		View codeScreen = fragmentView(register, R.id.registerlayout);
		click(register.findViewById(R.id.vertifybtn));
		assertTrue(lastToast().startsWith("已点击获取验证码，请在"));
		// Once the countdown is over, a tap sends a new code and the countdown starts again.
		setStatic(RegisterActivity.class, "recLen", 0);
		click(register.findViewById(R.id.vertifybtn));
		waitUntil("code sent again", () -> "获取注册验证码成功".equals(lastToast()));
		click(register.findViewById(R.id.vertifybtn));
		assertTrue(lastToast().startsWith("已点击获取验证码，请在"));
		codeScreen = fragmentView(register, R.id.registerlayout);
		type(codeScreen.findViewById(R.id.et_InputGetMoneyNumber), wrong(Backend.lastCode(NEW_PHONE)));
		click(codeScreen.findViewById(R.id.rb_shareSubmitbtn));
		waitUntil("wrong code refused", () -> "验证码错误".equals(lastToast()));
		type(codeScreen.findViewById(R.id.et_InputGetMoneyNumber), Backend.lastCode(NEW_PHONE));
		click(codeScreen.findViewById(R.id.rb_shareSubmitbtn));
		View passwordScreen = fragmentView(register, R.id.register2);
		type(passwordScreen.findViewById(R.id.et_InputGetMoneyNumber), "abc123");
		type(passwordScreen.findViewById(R.id.editText1), "abc123");
		type(passwordScreen.findViewById(R.id.et_inviteNumber), CUSTOMER);
		click(passwordScreen.findViewById(R.id.rb_shareSubmitbtn));
		waitUntil("registered", register::isFinishing);
		assertEquals("1", backend.state.accountByPhone(NEW_PHONE).invitedBy);
		logIn(NEW_PHONE, "abc123");
		assertTrue(HappyApp.loginFlag);
	}

	@Test
	public void forgottenPasswordReplacesTheOldOne() throws Exception {
		start();
		final LoginActivity login = loginScreen().get();
		click(login.findViewById(R.id.tv_forgetpsw));
		View codeScreen = fragmentView(login, R.id.fragment_login);
		type(codeScreen.findViewById(R.id.editText1), CUSTOMER);
		click(codeScreen.findViewById(R.id.rb_sendcode));
		waitUntil("code sent", () -> "获取成功，忘记密码的验证码已发送至您的手机".equals(lastToast()));
		// The check reads the code field, not the phone field.
		click(codeScreen.findViewById(R.id.rb_shareSubmitbtn));
		assertEquals("请输入正确的验证码", lastToast());
		type(codeScreen.findViewById(R.id.et_InputGetMoneyNumber), Backend.lastCode(CUSTOMER));
		click(codeScreen.findViewById(R.id.rb_shareSubmitbtn));
		View passwordScreen = fragmentView(login, R.id.forgetpassword);
		type(passwordScreen.findViewById(R.id.et_InputGetMoneyNumber), "new789");
		type(passwordScreen.findViewById(R.id.editText1), "new789");
		click(passwordScreen.findViewById(R.id.rb_shareSubmitbtn));
		waitUntil("login screen closed", login::isFinishing);

		LoginActivity again = loginScreen().get();
		submitLogin(again, CUSTOMER, "123456");
		waitUntil("old password refused", () -> "您已修改过密码，请核对后登陆".equals(lastToast()));
		submitLogin(again, CUSTOMER, "new789");
		waitUntil("new password accepted", () -> HappyApp.loginFlag);
	}

	@Test
	public void logoutClearsUserAndCoversScreens() throws Exception {
		start();
		logIn(CUSTOMER, "123456");
		click(MineFragment.mineFragment.getView().findViewById(R.id.logoutbtn));
		waitUntil("logged out", () -> !HappyApp.loginFlag);
		open(main.get(), LoginActivity.class);
		assertNull(SharePreferencesUtil.getUser(main.get()).userId);
		assertNull(backend.state.accountByPhone(CUSTOMER).token);
		final View reimburse = InputReimbursementFragment.inputReimbursementFragment.getView();
		waitUntil("reimbursement cover", () -> reimburse.findViewById(R.id.logincoverview).getVisibility() == View.VISIBLE);
		// The submit-share screen, as a seller detail's share button opens it.
		main.get().jump("share");
		View submit = fragmentView(main.get(), R.id.sharelayout);
		assertEquals(View.VISIBLE, submit.findViewById(R.id.logincoverview).getVisibility());
	}

	@Test
	public void staleTokenSendsUserBackToLogin() throws Exception {
		start();
		logIn(CUSTOMER, "123456");
		// The same account logs in on another phone, which ends this token.
		backend.state.logIn(backend.state.accountByPhone(CUSTOMER));
		click(main.get().findViewById(R.id.home));
		click(main.get().findViewById(R.id.mine));
		waitUntil("token check", () -> !HappyApp.loginFlag);
		assertEquals("登录已过期，请重新登录", lastToast());
		assertNull(SharePreferencesUtil.getUser(main.get()).userId);
		settle(); // the tab asks twice; both answers are 202
		int logins = 0;
		for (Intent i; (i = shadowOf(main.get()).getNextStartedActivity()) != null;) {
			if (LoginActivity.class.getName().equals(i.getComponent().getClassName())) logins++;
		}
		assertEquals(1, logins);
	}

	// Helpers.

	private void start() throws Exception {
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitUntil("main screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		main = open(welcome, VpContainerActivity.class);
		// The tab fragments keep static references; wait for this run's own.
		waitUntil("tabs", () -> MineFragment.mineFragment != null && MineFragment.mineFragment.getActivity() == main.get()
				&& MineFragment.mineFragment.getView() != null && InputReimbursementFragment.inputReimbursementFragment != null
				&& InputReimbursementFragment.inputReimbursementFragment.getActivity() == main.get());
	}

	/** The login screen, opened from the mine tab's logged-out cover. */
	private ActivityController<LoginActivity> loginScreen() throws Exception {
		click(main.get().findViewById(R.id.mine));
		click(MineFragment.mineFragment.getView().findViewById(R.id.btn_confirm));
		return open(main.get(), LoginActivity.class);
	}

	/** Logs in on the login screen; it closes, and the main screen comes back. */
	private void logIn(final String phone, String password) throws Exception {
		ActivityController<LoginActivity> login = loginScreen();
		submitLogin(login.get(), phone, password);
		waitUntil("login", login.get()::isFinishing);
		login.pause().stop().destroy();
		final TextView user = (TextView) MineFragment.mineFragment.getView().findViewById(R.id.tv_use);
		waitUntil("user's mine screen", () -> phone.equals(user.getText().toString()));
		shadowOf(main.get()).clearNextStartedActivities();
	}

	private static String submitLogin(LoginActivity login, String phone, String password) {
		type(login.findViewById(R.id.et_userPhonenumber), phone);
		type(login.findViewById(R.id.et_password), password);
		click(login.findViewById(R.id.rb_login));
		return lastToast();
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent intent = null, next;
		while ((next = shadowOf(from).getNextStartedActivity()) != null) {
			if (cls.getName().equals(next.getComponent().getClassName())) {
				intent = next;
			}
		}
		assertNotNull(cls.getSimpleName() + " started", intent);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The view of the fragment in the container, once one is there. */
	private static View fragmentView(final FragmentActivity activity, final int container) throws Exception {
		waitUntil("fragment in container", () -> activity.getSupportFragmentManager().findFragmentById(container) != null
				&& activity.getSupportFragmentManager().findFragmentById(container).getView() != null);
		return activity.getSupportFragmentManager().findFragmentById(container).getView();
	}

	private static void type(View field, String text) {
		((EditText) field).setText(text);
	}

	private static String wrong(String code) {
		return code.startsWith("0") ? "1" + code.substring(1) : "0" + code.substring(1);
	}
}
