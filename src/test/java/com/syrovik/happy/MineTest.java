/*
 * Drives the app's mine tab end to end. Each test starts the app and opens the tab through
 * openMine, then steers screens that open in the mine_layout container. The overview is read
 * through the MineFragment.mineFragment static. open and back push and pop a screen and wait for
 * the container's top fragment to change. toastAfter pairs a tap with the toast it causes, and
 * rows flattens a list screen into one string per row. Tests seed or change backend.state before
 * the screen or refresh that loads it, because the app only sees data when it asks again.
 */
package com.syrovik.happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.ui.VpContainerActivity;
import com.syrovik.happy.ui.fragment.BankVertifyFragment;
import com.syrovik.happy.ui.fragment.GetCodeFragment;
import com.syrovik.happy.ui.fragment.GetMoneyFragment;
import com.syrovik.happy.ui.fragment.GetMoneyRecordeFragment;
import com.syrovik.happy.ui.fragment.HelpCenterFragment;
import com.syrovik.happy.ui.fragment.HistroyReimbursementFragment;
import com.syrovik.happy.ui.fragment.Messagefragment;
import com.syrovik.happy.ui.fragment.MineFragment;
import com.syrovik.happy.ui.fragment.MyColleticonFragment;
import com.syrovik.happy.ui.fragment.MyLeaveMessagefragment;
import com.syrovik.happy.ui.fragment.PrivateDataFragment;
import com.syrovik.happy.ui.fragment.SellerDetailFragment;
import com.syrovik.happy.ui.fragment.XfRecordeFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.State;

/** The mine tab: overview, account screens and the plain information screens. */
public class MineTest extends AppTestBase {
	/**
	 * Both numbers log in with 123456. CUSTOMER's records sit under user id "3" in the backend
	 * state, as withdrawal() and accountById("3") rely on; MERCHANT's sit under "2".
	 */
	static final String CUSTOMER = "13700000003", MERCHANT = "13900000002";
	/**
	 * The activity from the latest startApp. Every tab, view and top-screen lookup goes through
	 * it, so openMine must set it before any other helper runs.
	 */
	VpContainerActivity main;

	/** Starts the app, opens the mine tab and logs in through the cover (phone null: stays logged out). */
	void openMine(final String phone) throws Exception {
		main = startApp();
		// The login cover is inflated with the mine tab's view, so once it exists MineFragment has
		// a view and the tab button can be tapped.
		waitUntil("mine tab", () -> main.findViewById(R.id.logincoverview) != null);
		click(main.findViewById(R.id.mine));
		// With no phone the tab is left showing the cover, which loggedOutShowsTheLoginCover
		// checks.
		if (phone == null) return;
		click(mine(R.id.logincoverview).findViewById(R.id.btn_confirm));
		assertTrue(logIn(loginScreen(), phone, "123456"));
		// Logging in runs in another activity; tapping the tab again brings the overview to the
		// front before its texts are read.
		click(main.findViewById(R.id.mine));
		// tv_use shows the logged-in phone only once the overview has loaded the account, so later
		// reads see this user's numbers.
		waitUntil("overview", () -> text(mine(R.id.tv_use)).equals(phone));
	}

	/** The login screen that main started last, once any automatic login it began has answered. */
	LoginActivity loginScreen() throws Exception {
		LoginActivity login = follow(main, LoginActivity.class);
		// Unless the user logged out by hand, the login screen may begin a login of its own.
		// settle lets that answer arrive so it cannot race the login typed next.
		if (!HappyApp.getUserClickLogoutflag()) settle();
		return login;
	}

	/** Logs in on the login screen; true when it closes, false when it shows an error. */
	static boolean logIn(final LoginActivity login, String phone, String password) throws Exception {
		type(login.findViewById(R.id.et_userPhonenumber), phone);
		type(login.findViewById(R.id.et_password), password);
		// Clears toasts from earlier steps so the wait below reacts only to this attempt.
		ShadowToast.reset();
		click(login.findViewById(R.id.rb_login));
		// The in-progress toast appears first, so it is excluded or the wait would end before the
		// server answers. A finishing screen means success; any other toast is a refusal, whose
		// text the caller reads with lastToast.
		waitUntil("login answer", () -> login.isFinishing() || lastToast() != null && !"登录中，请稍候".equals(lastToast()));
		// Only a successful login closes the screen, so isFinishing alone tells the two outcomes
		// apart.
		return login.isFinishing();
	}

	View mine(int id) {
		// Reads through the static MineFragment.mineFragment, so it works only once the tab has a
		// view. Views of screens opened on top are found through top() instead.
		return MineFragment.mineFragment.getView().findViewById(id);
	}

	/** Taps a mine row and returns the screen it opens in mine_layout. */
	View open(int row, final Class<? extends Fragment> screen) throws Exception {
		click(mine(row));
		// The screen is added by a fragment transaction that runs later. The wait therefore needs
		// both the right class on top and an inflated view before callers search it.
		waitUntil(screen.getSimpleName(), () -> screen.isInstance(top()) && top().getView() != null);
		return top().getView();
	}

	/** The top bar's back on the open screen; waits until it is gone. */
	void back() throws Exception {
		// Keeps the screen being left so the wait can tell when another fragment, or none, is on
		// top. rl_customBackview sits in each screen's own top bar.
		final Fragment screen = top();
		click(screen.getView().findViewById(R.id.rl_customBackview));
		// top() becomes null once the container is empty, which also ends the wait.
		waitUntil("back", () -> top() != screen);
	}

	Fragment top() {
		// Returns the fragment shown in mine_layout, or null when only the overview shows; tests
		// use null to tell that a screen closed itself.
		return main.getSupportFragmentManager().findFragmentById(R.id.mine_layout);
	}

	static String text(View v) {
		// Throws ClassCastException if the view is not a TextView.
		return ((TextView) v).getText().toString();
	}

	static void type(View v, String s) {
		((EditText) v).setText(s);
	}

	/** Submits and returns the toast shown after it. */
	static String toastAfter(View button) throws Exception {
		// Reset first, otherwise a toast left from an earlier tap would end the wait at once and
		// be returned.
		ShadowToast.reset();
		click(button);
		// Any toast ends the wait, so a tap that shows none leaves this wait unmet instead of
		// returning null.
		waitUntil("toast", () -> lastToast() != null);
		return lastToast();
	}

	/** Waits for the screen's list and returns all the texts of each row, one string per row. */
	static String[] rows(View screen) throws Exception {
		ListView list = list(screen);
		// Footer views count in the adapter but are not records. An adapter of 14 entries with one
		// footer gives 13 rows.
		String[] rows = new String[list.getAdapter().getCount() - list.getFooterViewsCount()];
		// Each row is built by row(), so rows below the visible part are read too.
		for (int i = 0; i < rows.length; i++) rows[i] = texts(row(screen, i));
		return rows;
	}

	static ListView list(View screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.comonlistview);
		// Before the screen gives the list an adapter there is nothing to count, so the wait
		// blocks until it does.
		waitUntil("list", () -> list.getAdapter() != null);
		return list;
	}

	static View row(View screen, int i) throws Exception {
		ListView list = list(screen);
		// Asks the adapter for a fresh view with no convertView. The row therefore exists even
		// when it is off screen, and the click listeners the adapter sets on it still work, as the
		// collection tests rely on.
		return list.getAdapter().getView(i, null, list);
	}

	static String texts(View v) {
		// Depth-first: each TextView adds its text followed by "|". A row holding TextViews "a"
		// and "b" reads "a|b|", so a check for "|x|" matches only a whole TextView with text x.
		// Other leaf views add nothing.
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** Picks an entry of the last popup list shown. */
	static void pick(int position) {
		// Reads the most recent PopupWindow through the application's Robolectric shadow; the
		// filter popups list their choices in lv_area_group.
		AdapterView<?> list = (AdapterView<?>) Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.lv_area_group);
		// No row view is passed, only the position, reused as the id; a listener that reads the
		// clicked view would get null.
		list.performItemClick(null, position, position);
	}

	/**
	 * Opens a list screen whose records run past one page, stops and starts the app, then stops
	 * twice at the list's end within the wait for the next page: that page is appended once.
	 */
	void pagesOnceAfterARestart(int row, Class<? extends Fragment> screen, int total) throws Exception {
		final View v = open(row, screen);
		ListView list = list(v);
		// Stops, restarts and starts the activity without pausing it, as when the app goes to the
		// background and returns. The list's scroll handling must still load pages afterwards.
		Instrumentation app = InstrumentationRegistry.getInstrumentation();
		app.callActivityOnStop(main);
		app.callActivityOnRestart(main);
		app.callActivityOnStart(main);
		// Runs what the restart posted to the main looper before any scroll event is sent.
		ShadowLooper.idleMainLooper();
		// The ListView keeps its listener in the private field mOnScrollListener. Calling it
		// directly sends scroll events without needing a real layout pass.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		// Sends two end-of-list scroll-and-idle pairs back to back, both before the page answers.
		// A screen that does not guard a load in flight would request and append the same page
		// twice.
		for (int i = 0; i < 2; i++) {
			// firstVisible 0 with a visible count equal to the total tells the listener that every
			// adapter entry, footer included, is on screen.
			listener.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
			listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		// Uses >= rather than == so a duplicated page also ends the wait. settle then lets any
		// second answer land before the exact count is asserted.
		waitUntil("the next page", () -> rows(v).length >= total);
		settle();
		assertEquals(screen.getSimpleName(), total, rows(v).length);
		back();
	}

	/** With the server out of reach, the screen's loading dialog closes and a message shows. */
	void failsToLoad(int row, Class<? extends Fragment> screen) throws Exception {
		// Reset so only the error toast of this load ends the wait.
		ShadowToast.reset();
		open(row, screen);
		waitUntil(screen.getSimpleName() + "'s error", () -> "数据加载失败".equals(lastToast()));
		// The latest dialog is the screen's loading dialog here; it must be dismissed on failure,
		// not left over the app.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		back();
	}

	@Test
	public void loggedOutShowsTheLoginCover() throws Exception {
		openMine(null);
		assertEquals(View.VISIBLE, mine(R.id.logincoverview).getVisibility());
		// The cover's register button leaves the tab; follow picks up the RegisterActivity that
		// main started.
		click(mine(R.id.logincoverview).findViewById(R.id.btn_register));
		follow(main, com.syrovik.happy.ui.RegisterActivity.class);
	}

	@Test
	public void overviewShowsCustomerSumsFiltersAndRefresh() throws Exception {
		openMine(CUSTOMER);
		assertEquals(View.GONE, mine(R.id.logincoverview).getVisibility());
		// The expected figures come from the seeded customer records: balance 180.00, consumption
		// 3800.00, reimbursed 205.00, two collections and one unread notice.
		assertEquals("180.00", text(mine(R.id.tv)));
		assertEquals("3800.00", text(mine(R.id.tv_xiaofeiNumberss)));
		assertEquals("205.00", text(mine(R.id.tv_bxmoney)));
		assertEquals("2", text(mine(R.id.tv_mycollection)));
		assertEquals("1", text(mine(R.id.tv_tipNum)));
		// A customer sees the consumption row but not the merchant rows for reimbursement
		// management and left messages.
		assertEquals(View.VISIBLE, mine(R.id.rl_xiaofeirecord).getVisibility());
		assertEquals(View.GONE, mine(R.id.rl_bxmanager).getVisibility());
		assertEquals(View.GONE, mine(R.id.rl_myleaveMessgae).getVisibility());
		// Picks the second entry of the consumption filter. The title changes and both sums are
		// recomputed over that entry's records: 3800.00 falls to 3000.00 and 205.00 to 180.00.
		click(mine(R.id.xfrl));
		pick(1);
		assertEquals("已报销", text(mine(R.id.xfRecordetvtitle)));
		assertEquals("3000.00", text(mine(R.id.tv_xiaofeiNumberss)));
		assertEquals("180.00", text(mine(R.id.tv_bxmoney)));
		// Withdrawals added behind the app's back show only after the refresh button: one applied
		// for 100.00 and one pending for 50.00.
		backend.state.withdrawals.add(withdrawal("100.00", "1"));
		backend.state.withdrawals.add(withdrawal("50.00", "0"));
		assertEquals("加载完毕", toastAfter(mine(R.id.refreshimg)));
		// The balance drops by both, applied or not: 180.00 − 100.00 − 50.00 = 30.00. The
		// withdrawal total is 150.00 until the filter below keeps only the applied 100.00.
		assertEquals("30.00", text(mine(R.id.tv)));
		assertEquals("150.00", text(mine(R.id.tv_getmoneyNumber)));
		click(mine(R.id.txrl));
		pick(1);
		assertEquals("已提现", text(mine(R.id.tv_getmoneyRecordetitle)));
		assertEquals("100.00", text(mine(R.id.tv_getmoneyNumber)));
	}

	static standin.State.Withdrawal withdrawal(String amount, String applied) {
		// Builds a withdrawal for user "3" with a fresh id. amount and trueAmount share one value,
		// as do audit and applied, so "1" means applied and audited and "0" neither.
		standin.State.Withdrawal w = new standin.State.Withdrawal();
		w.id = backend.state.newId();
		w.userId = "3";
		w.amount = w.trueAmount = amount;
		w.audit = w.applied = applied;
		return w;
	}

	@Test
	public void personalData() throws Exception {
		openMine(CUSTOMER);
		View v = open(R.id.rl_privateData, PrivateDataFragment.class);
		// tv_contents filling with the phone marks that the account request answered, so the other
		// fields are read only after it.
		waitUntil("data", () -> text(v.findViewById(R.id.tv_contents)).equals(CUSTOMER));
		assertEquals("王五", text(v.findViewById(R.id.tv_username)));
		assertEquals("未认证", text(v.findViewById(R.id.tv_vertifystate)));
		assertEquals("成都市锦江区红星路1号", text(v.findViewById(R.id.tv_good)));
	}

	@Test
	public void changePasswordChecks() throws Exception {
		openMine(CUSTOMER);
		View v = open(R.id.rl_modityPassword, com.syrovik.happy.ui.fragment.ModifyPasswordFragment.class);
		View submit = v.findViewById(R.id.rb_modifypsw);
		// Each empty or mismatched field is refused in form order before any request. Only with
		// all three filled and matching does the server answer, here that 654321 is not the old
		// password.
		assertEquals("请输入旧密码", toastAfter(submit));
		type(v.findViewById(R.id.et_oldpsw), "654321");
		assertEquals("请输入新密码", toastAfter(submit));
		type(v.findViewById(R.id.et_newpsw), "abc123");
		assertEquals("请重复输入新密码", toastAfter(submit));
		type(v.findViewById(R.id.et_newpsw2), "abc124");
		assertEquals("两次输入的密码不一致", toastAfter(submit));
		type(v.findViewById(R.id.et_newpsw2), "abc123");
		assertEquals("旧密码错误", toastAfter(submit));
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatLogsIn() throws Exception {
		openMine(CUSTOMER);
		View v = open(R.id.rl_modityPassword, com.syrovik.happy.ui.fragment.ModifyPasswordFragment.class);
		type(v.findViewById(R.id.et_oldpsw), "123456");
		type(v.findViewById(R.id.et_newpsw), "abc123");
		type(v.findViewById(R.id.et_newpsw2), "abc123");
		// After a successful change the app opens a login screen, which loginScreen picks up from
		// main.
		assertEquals("改密成功", toastAfter(v.findViewById(R.id.rb_modifypsw)));
		LoginActivity login = loginScreen();
		// The old password is refused with a message about the change, and the new one logs in on
		// the same screen.
		assertTrue(!logIn(login, CUSTOMER, "123456"));
		assertEquals("您已修改过密码，请核对后登陆", lastToast());
		assertTrue(logIn(login, CUSTOMER, "abc123"));
	}

	@Test
	public void changePhoneChecksThenLogInWithTheNewNumber() throws Exception {
		openMine(CUSTOMER);
		View v = open(R.id.rl_modifyPhoneNumber, com.syrovik.happy.ui.fragment.ModifyPhoneNumFragment.class);
		View submit = v.findViewById(R.id.rb_modifyphone);
		assertEquals("请输入旧手机号码", toastAfter(submit));
		// MERCHANT's number passes the form checks but is not this user's phone, so the server
		// refuses it.
		type(v.findViewById(R.id.et_oldphone), MERCHANT);
		assertEquals("请输入新手机号码", toastAfter(submit));
		type(v.findViewById(R.id.et_newphone), "13600000006");
		assertEquals("请重复输入新手机号码", toastAfter(submit));
		type(v.findViewById(R.id.et_newphone2), "13600000007");
		assertEquals("两次输入的手机号码不一致", toastAfter(submit));
		type(v.findViewById(R.id.et_newphone2), "13600000006");
		assertEquals("旧手机号码不正确", toastAfter(submit));
		type(v.findViewById(R.id.et_oldphone), CUSTOMER);
		assertEquals("修改手机号成功", toastAfter(submit));
		// A successful change closes the screen by itself, leaving the overview alone in
		// mine_layout.
		waitUntil("back on the overview", () -> top() == null);
		// The session ends with the old number: the next request sends the user to log in.
		assertEquals("登录已过期，请重新登录", toastAfter(mine(R.id.refreshimg)));
		LoginActivity login = loginScreen();
		// The old number is no longer registered, and the new one logs in with the unchanged
		// password.
		assertTrue(!logIn(login, CUSTOMER, "123456"));
		assertEquals("该手机号尚未注册", lastToast());
		assertTrue(logIn(login, "13600000006", "123456"));
	}

	@Test
	public void notifications() throws Exception {
		openMine(CUSTOMER);
		// The single seeded notice reports a reimbursement; its text appears inside the joined row
		// string.
		String[] rows = rows(open(R.id.rl_mymessage, com.syrovik.happy.ui.fragment.Messagefragment.class));
		assertEquals(1, rows.length);
		assertTrue(rows[0], rows[0].contains("您在匠心职业技能学校的消费已报销60.00元"));
	}

	@Test
	public void merchantRowsAndMyMessagesWithReplies() throws Exception {
		openMine(CUSTOMER); // the merchant logs in after a customer, in the same run
		// Lets the customer's pending requests answer before the logout, so none lands on the
		// merchant's session.
		settle();
		click(mine(R.id.logoutbtn));
		assertTrue(logIn(loginScreen(), MERCHANT, "123456"));
		click(main.findViewById(R.id.mine));
		waitUntil("merchant's overview", () -> text(mine(R.id.tv_use)).equals(MERCHANT));
		// A merchant gets the management and left-message rows and loses the customer's code and
		// consumption rows. tv_msg counts the one seeded message.
		assertEquals(View.VISIBLE, mine(R.id.rl_bxmanager).getVisibility());
		assertEquals(View.VISIBLE, mine(R.id.rl_myleaveMessgae).getVisibility());
		assertEquals(View.GONE, mine(R.id.rl_mycode).getVisibility());
		assertEquals(View.GONE, mine(R.id.rl_xiaofeirecord).getVisibility());
		assertEquals("1", text(mine(R.id.tv_msg)));
		String[] rows = rows(open(R.id.rl_myleaveMessgae, MyLeaveMessagefragment.class));
		assertEquals(1, rows.length);
		// The row joins the message and its reply, so both texts must be present.
		assertTrue(rows[0], rows[0].contains("周末可以体检吗？") && rows[0].contains("周六上午正常营业"));
		back();
		// Twelve more messages for user "2", the merchant, make 13 with the seeded one, which is
		// more than the first page.
		for (int i = 0; i < 12; i++) {
			State.LeaveMessage m = new State.LeaveMessage();
			m.id = backend.state.newId();
			m.userId = "2";
			m.content = "留言" + i;
			backend.state.leaveMessages.add(m);
		}
		pagesOnceAfterARestart(R.id.rl_myleaveMessgae, MyLeaveMessagefragment.class, 13);
		// With the network off, the same screen must close its loading dialog and report the
		// failure.
		network(false);
		failsToLoad(R.id.rl_myleaveMessgae, MyLeaveMessagefragment.class);
	}

	@Test
	public void helpCentre() throws Exception {
		openMine(CUSTOMER);
		String[] rows = rows(open(R.id.rl_helpCenter, com.syrovik.happy.ui.fragment.HelpCenterFragment.class));
		// The row count equals the backend's help entries, so the whole list fits one page. The
		// first row reads question then answer, each as its own TextView.
		assertEquals(backend.state.help.size(), rows.length);
		assertTrue(rows[0], rows[0].startsWith("问：如何获取报销码？|答："));
	}

	@Test
	public void listsPageOnceAfterARestartAndCloseTheirDialogWhenTheServerIsOutOfReach() throws Exception {
		State s = backend.state;
		// Thirteen records of each kind for user "3" push every list past one page. The totals
		// below add what was seeded: 16 help rows means three seeded, 14 notices one, 17
		// consumption records four, and 13 withdrawals none.
		for (int i = 0; i < 13; i++) {
			State.Help h = new State.Help();
			h.question = h.answer = "问题" + i;
			s.help.add(h);
			State.Message m = new State.Message();
			m.id = s.newId();
			m.userId = "3";
			m.content = "提醒" + i;
			s.messages.add(m);
			State.Payment p = new State.Payment();
			// A payment's code equals its own id, so each code is unique.
			p.id = p.code = s.newId();
			p.sellerId = "5";
			p.userId = "3";
			p.amount = "100.00";
			s.payments.add(p);
			s.withdrawals.add(withdrawal("100.00", "0"));
		}
		openMine(CUSTOMER);
		pagesOnceAfterARestart(R.id.rl_helpCenter, HelpCenterFragment.class, 16);
		pagesOnceAfterARestart(R.id.rl_mymessage, Messagefragment.class, 14);
		pagesOnceAfterARestart(R.id.rl_xiaofeirecord, XfRecordeFragment.class, 17);
		pagesOnceAfterARestart(R.id.rl_getMoneyRecord, GetMoneyRecordeFragment.class, 13);
		network(false);
		failsToLoad(R.id.rl_mymessage, Messagefragment.class);
		failsToLoad(R.id.rl_xiaofeirecord, XfRecordeFragment.class);
		failsToLoad(R.id.rl_getMoneyRecord, GetMoneyRecordeFragment.class);
		network(true);
		s.accountById("3").token = null; // the session ended: 202
		open(R.id.rl_getMoneyRecord, GetMoneyRecordeFragment.class);
		// HappyApp.loginFlag turning false shows the app treated the answer as a logout; the
		// loading dialog must still close.
		waitUntil("202", () -> !HappyApp.loginFlag);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aboutUsAndVersionNotesShowTheVersion() throws Exception {
		openMine(CUSTOMER);
		final View v = open(R.id.rl_aboutUs, com.syrovik.happy.ui.fragment.AboutUsFragment.class);
		// The contacts come from the server, so their arrival marks the screen as loaded.
		waitUntil("contacts", () -> text(v.findViewById(R.id.tv_phone_)).equals("400-800-0000"));
		assertEquals("软件版本 1.0", text(v.findViewById(R.id.tv_versionName)));
		click(v.findViewById(R.id.rl_customBackview));
		View notes = open(R.id.rl_versionInfo, com.syrovik.happy.ui.fragment.VersionInfoFragment.class);
		assertEquals("软件版本 1.0", text(notes.findViewById(R.id.tv_versionName)));
		// The screen covers the whole overview: a tap where 我要提现 shows stays on it.
		ShadowLooper.idleMainLooper();
		View container = main.findViewById(R.id.mine_layout);
		// Equal heights show the notes screen fills the whole container, not just its content's
		// height.
		assertEquals(container.getHeight(), notes.getHeight());
		View withdraw = mine(R.id.rl_gotoGetMoney);
		int[] at = new int[2];
		// Gets the window coordinates of the overview's withdraw row, which lies under the notes
		// screen; the taps go at its centre.
		withdraw.getLocationInWindow(at);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// Dispatching from the decor view, as real touches are, lets the event reach whatever
			// view is on top at that point. downTime, eventTime and metaState are all 0.
			main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
					at[0] + withdraw.getWidth() / 2, at[1] + withdraw.getHeight() / 2, 0));
		}
		ShadowLooper.idleMainLooper();
		// The notes screen is still on top, so the touch stopped there and no withdraw screen
		// opened.
		assertTrue(top() instanceof com.syrovik.happy.ui.fragment.VersionInfoFragment);
	}

	@Test
	public void feedback() throws Exception {
		openMine(CUSTOMER);
		View v = open(R.id.rl_onlineBack, com.syrovik.happy.ui.fragment.OnlineBackFragment.class);
		// Empty content is refused without a request.
		assertEquals("请输入内容", toastAfter(v.findViewById(R.id.rb_messgaeSubmitbtn)));
		type(v.findViewById(R.id.edt_backcontent), "希望增加更多商家");
		assertEquals("提交成功", toastAfter(v.findViewById(R.id.rb_messgaeSubmitbtn)));
		// After success, a confirmation panel inside the screen shows; its confirm button closes
		// the screen.
		waitUntil("confirmation", () -> v.findViewById(R.id.dialoglayout).getVisibility() == View.VISIBLE);
		click(v.findViewById(R.id.btn_confirm));
		waitUntil("closed", () -> top() == null);
		// The text reached the backend's first feedback entry, so the list starts empty in this
		// test.
		assertEquals("希望增加更多商家", backend.state.feedback.get(0).content);
	}

	@Test
	public void withdrawRefusedUntilACardIsVerifiedThenListedAndSubtracted() throws Exception {
		openMine(CUSTOMER);
		final View v = open(R.id.rl_gotoGetMoney, GetMoneyFragment.class);
		waitUntil("balance", () -> text(v.findViewById(R.id.tv_canOutMoney)).equals("180.00"));
		type(v.findViewById(R.id.et_InputGetMoneyNumber), "150");
		// 150 of 180.00 is a valid amount, but the customer has no verified card, so the request
		// is refused first.
		assertEquals("请先认证银行卡", toastAfter(v.findViewById(R.id.rb_getmoneySubmitbtn)));
		back();
		// Marks the customer's card as verified in the backend. The screen is reopened so it reads
		// the account again.
		standin.State.Account a = backend.state.accountById("3");
		a.bankState = "1";
		a.bankId = "9";
		a.payAccount = "wangwu@example.com";
		final View w = open(R.id.rl_gotoGetMoney, GetMoneyFragment.class);
		// With a pay account set, tv_contents names the preferred channel.
		waitUntil("card", () -> text(w.findViewById(R.id.tv_contents)).equals("支付宝(优先)"));
		View submit = w.findViewById(R.id.rb_getmoneySubmitbtn);
		assertEquals("请输入提现金额", toastAfter(submit));
		type(w.findViewById(R.id.et_InputGetMoneyNumber), "500");
		// 500 exceeds the 180.00 balance; 150 fits.
		assertEquals("可提现金额不足", toastAfter(submit));
		type(w.findViewById(R.id.et_InputGetMoneyNumber), "150");
		assertEquals("提现申请成功，请等待后台管理员审核", toastAfter(submit));
		waitUntil("closed", () -> top() == null);
		String[] rows = rows(open(R.id.rl_getMoneyRecord, GetMoneyRecordeFragment.class));
		assertEquals(1, rows.length);
		// The new record is listed as pending. After a refresh the balance has still dropped,
		// 180.00 − 150.00 = 30.00.
		assertTrue(rows[0], rows[0].contains("150.00") && rows[0].contains("待审核"));
		back();
		assertEquals("加载完毕", toastAfter(mine(R.id.refreshimg)));
		assertEquals("30.00", text(mine(R.id.tv)));
	}

	@Test
	public void bankCardVerification() throws Exception {
		openMine(CUSTOMER);
		final View v = open(R.id.rl_bankVertify, BankVertifyFragment.class);
		View submit = v.findViewById(R.id.vertifybtn);
		// The branch field stays hidden until a bank is picked, and the account field first takes
		// an email-type address.
		assertEquals(View.GONE, v.findViewById(R.id.rl_openbanknifo).getVisibility());
		EditText account = (EditText) v.findViewById(R.id.et_account);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, account.getInputType());
		assertEquals("请填写支付账号", toastAfter(submit));
		type(v.findViewById(R.id.et_account), "6222020200001234567");
		assertEquals("请填写真实姓名", toastAfter(submit));
		// The pay-method row gets its click listener only after the bank list has loaded; a tap
		// before that would do nothing.
		waitUntil("bank list", () -> v.findViewById(R.id.rl_payMethod).hasOnClickListeners());
		click(v.findViewById(R.id.rl_payMethod));
		// Picking the first bank shows the branch field and switches the account field to digits.
		pick(0);
		assertEquals("中国工商银行", text(v.findViewById(R.id.tv_paymethod)));
		assertEquals(View.VISIBLE, v.findViewById(R.id.rl_openbanknifo).getVisibility());
		assertEquals(InputType.TYPE_CLASS_NUMBER, account.getInputType());
		assertEquals("请填写开户行信息", toastAfter(submit));
		type(v.findViewById(R.id.et_openbanknifo), "工商银行成都红星路支行");
		type(v.findViewById(R.id.et_openbankUser), "王五");
		type(v.findViewById(R.id.et_account), "62220202");
		// Eight digits are refused as a card number; the full number passes.
		assertEquals("请输入正确的银行卡号", toastAfter(submit));
		type(v.findViewById(R.id.et_account), "6222020200001234567");
		assertEquals("认证成功", toastAfter(submit));
		waitUntil("closed", () -> top() == null);
		final View data = open(R.id.rl_privateData, PrivateDataFragment.class);
		// Personal data now shows the card as verified, along with the number sent.
		waitUntil("verified", () -> text(data.findViewById(R.id.tv_vertifystate)).equals("已认证"));
		assertEquals("6222020200001234567", text(data.findViewById(R.id.tv_bankcard)));
	}

	@Test
	public void consumptionRecordsShowEachSlipsState() throws Exception {
		openMine(CUSTOMER);
		String[] rows = rows(open(R.id.rl_xiaofeirecord, XfRecordeFragment.class));
		// Four seeded records. Each row holds amount, rate and a state TextView, and the state is
		// matched whole through the "|" separators.
		assertEquals(4, rows.length);
		assertTrue(rows[0], rows[0].contains("1000.00元") && rows[0].contains("6%") && rows[0].contains("|已报销|"));
		assertTrue(rows[1], rows[1].contains("悦颜美容会所") && rows[1].contains("|报销不通过|"));
		assertTrue(rows[2], rows[2].contains("|未报销|"));
	}

	@Test
	public void collectionSortedByRateAndDeleted() throws Exception {
		openMine(CUSTOMER);
		final View v = open(R.id.rl_mycollection, MyColleticonFragment.class);
		String[] rows = rows(v);
		assertEquals(2, rows.length);
		assertTrue(rows[0], rows[0].contains("悦颜美容会所") && rows[0].contains("在线预约"));
		assertTrue(rows[1], rows[1].contains("匠心职业技能学校") && rows[1].contains("在线报名"));
		// The delete button belongs to a fresh row view from row(), whose listener still removes
		// that seller. The list and the overview count then both drop to one.
		assertEquals("删除收藏成功", toastAfter(row(v, 0).findViewById(R.id.deletcolletion)));
		assertEquals(1, rows(v).length);
		waitUntil("overview count", () -> text(mine(R.id.tv_mycollection)).equals("1"));
		back(); // the open list would stay subscribed to later tests' events
	}

	@Test
	public void collectionListTakesASellerCollectedOnHome() throws Exception {
		openMine(CUSTOMER);
		final View v = open(R.id.rl_mycollection, MyColleticonFragment.class);
		assertEquals(2, rows(v).length);
		// The collection screen stays open in mine_layout while a seller is collected from the
		// home tab. It must add the row by itself, without being reopened.
		SellerTest.openCategory(main, 0, 3);
		click(SellerDetailTest.row(main, 0).findViewById(R.id.addcolletion)); // 康宁体检中心, on Home
		SellerTest.waitToast("添加收藏成功");
		waitUntil("the new row", () -> rows(v).length == 3);
		// Adding the row must not add a second footer.
		assertEquals(1, list(v).getFooterViewsCount());
	}

	@Test
	public void collectionListThatFailsLeavesNoDialog() throws Exception {
		openMine(CUSTOMER);
		// Every favlist request throws in the backend, so the load fails.
		backend.route("Api/Member/favlist", r -> { throw new IllegalStateException("the server fails"); });
		click(mine(R.id.rl_mycollection));
		// Requires the latest dialog to be a ProgressDialog that is closed, that is, the loading
		// dialog was shown and then dismissed after the failure.
		waitUntil("the dialog closed", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void collectionRowsOpenHistoryGetCodeAndTheSeller() throws Exception {
		openMine(CUSTOMER);
		View v = open(R.id.rl_mycollection, MyColleticonFragment.class);
		// The second row's buttons open its reimbursement history and its get-code screen, which
		// receives seller "5" in its arguments.
		click(row(v, 1).findViewById(R.id.rb_histroybtn));
		waitUntil("history", () -> top() instanceof HistroyReimbursementFragment);
		back();
		// The collection screen is back on top, and its view is read again so the next row comes
		// from the view now shown.
		v = top().getView();
		click(row(v, 1).findViewById(R.id.getcodeRbtn));
		waitUntil("get code", () -> top() instanceof GetCodeFragment);
		assertEquals("5", top().getArguments().getString("sellerId"));
		back();
		ListView list = list(top().getView());
		// Tapping the first row itself opens that seller's details, with seller "7".
		list.performItemClick(null, 0, 0);
		waitUntil("seller", () -> top() instanceof SellerDetailFragment);
		assertEquals("7", top().getArguments().getString("sellerId"));
	}
}
