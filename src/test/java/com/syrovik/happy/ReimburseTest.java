/*
 * Checks reimbursement between a merchant (MERCHANT, account "2") and a customer (CUSTOMER, user
 * "1"). The merchant enters a customer's code and amount, then confirms or objects on a
 * confirmation screen with a pay password, and the customer then sees the notice. Each test seeds
 * backend.state, logs in through start() and finds screens by class with shown(), wherever they
 * opened. find() locates rows by shown text. Lists are driven page by page with scrollToEnd and
 * pullDown, and failing() makes one Api path throw so tests can check that the loading dialog
 * closes and the same page is asked again.
 */
package com.syrovik.happy;

import static com.syrovik.happy.SellerDetailTest.row;
import static com.syrovik.happy.SellerTest.openCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.ui.VpContainerActivity;
import com.syrovik.happy.ui.fragment.BaoXiaoManagerfragment;
import com.syrovik.happy.ui.fragment.BaoxiaoConfirmFragment;
import com.syrovik.happy.ui.fragment.HistroyReimbursementFragment;
import com.syrovik.happy.ui.fragment.InputReimbursementFragment;
import com.syrovik.happy.ui.fragment.MarkManagerFragment;
import com.syrovik.happy.ui.fragment.Messagefragment;
import com.syrovik.happy.ui.fragment.MineFragment;
import com.syrovik.happy.ui.fragment.MyBaoXiaoCodeFragment;
import com.syrovik.happy.ui.fragment.SellerDetailFragment;
import com.syrovik.happy.ui.fragment.SellerModifyPayPasswordFragment;
import com.syrovik.happy.ui.fragment.SellerSetPayPasswordFragment;
import com.syrovik.happy.util.TextUtil;
import com.syrovik.happy.view.AutoListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ReimburseApi;
import standin.State;

/** Reimbursement: the seller's slip and its confirmation, the lists, the pay password, the cover. */
public class ReimburseTest extends AppTestBase {
	/**
	 * CUSTOMER here owns the codes that code() and payment() create with user id "1".
	 */
	static final String CUSTOMER = "13800000001", MERCHANT = "13900000002";
	/**
	 * The activity from the latest startApp, set by open().
	 */
	VpContainerActivity main;

	@Test
	public void coverOnReimbursementTabGoesAfterLogin() throws Exception {
		// Logged out, the tab shows only the cover. The slip form inputbaoxiaodan appears once a
		// login answers.
		open();
		View tab = InputReimbursementFragment.inputReimbursementFragment.getView();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.logincoverview).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.inputbaoxiaodan).getVisibility());
		logIn(CUSTOMER);
		assertEquals(View.GONE, tab.findViewById(R.id.logincoverview).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.inputbaoxiaodan).getVisibility());
		// a pager detaches the tab and attaches it again: its view comes anew and still hears the logout
		FragmentManager fragments = main.getSupportFragmentManager();
		// executePendingTransactions runs the detach and attach at once, so the new view exists
		// before the logout.
		fragments.beginTransaction().detach(InputReimbursementFragment.inputReimbursementFragment).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(InputReimbursementFragment.inputReimbursementFragment).commit();
		fragments.executePendingTransactions();
		final View again = InputReimbursementFragment.inputReimbursementFragment.getView();
		click(main.findViewById(R.id.mine));
		click(MineFragment.mineFragment.getView().findViewById(R.id.logoutbtn));
		// The wait reads the view created after attach; the earlier view is no longer the one
		// shown.
		waitUntil("cover again", () -> again.findViewById(R.id.logincoverview).getVisibility() == View.VISIBLE);
	}

	@Test
	public void slipChecksAndAnotherSellersCode() throws Exception {
		View tab = start(MERCHANT, R.id.datalist);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.sellerlayout).getVisibility());
		// An empty code and then an empty amount are refused in that order without a request, so
		// lastToast is read at once. Only the seller check needs the server and is waited for.
		click(tab.findViewById(R.id.sellerr_rb_inptcodeSubmitbtn));
		assertEquals("请输入报销码", lastToast());
		type(tab, R.id.sellerinput_codeEditext, "20260002");
		click(tab.findViewById(R.id.sellerr_rb_inptcodeSubmitbtn));
		assertEquals("请输入消费金额", lastToast());
		type(tab, R.id.seller_moneyEditext, "100");
		click(tab.findViewById(R.id.sellerr_rb_inptcodeSubmitbtn));
		waitUntil("refusal", () -> "该报销码不是在您的商家领取的".equals(lastToast()));
		// A refused code leaves no payment with that code in the backend.
		assertNull(paymentOf("20260002"));
	}

	@Test
	public void slipIsConfirmedWithPayPassword() throws Exception {
		// Merchant account "2" needs a pay password before a slip can be confirmed.
		backend.state.accountById("2").payPassword = "654321";
		View tab = start(MERCHANT, R.id.datalist);
		type(tab, R.id.sellerinput_codeEditext, "20260001");
		type(tab, R.id.seller_moneyEditext, "200");
		// Selects pay method "1", as the stored payment shows below.
		click(tab.findViewById(R.id.rb_netbankpay));
		type(tab, R.id.et_beizhuEditext, "复诊");
		click(tab.findViewById(R.id.sellerr_rb_inptcodeSubmitbtn));
		final View confirm = shown(BaoxiaoConfirmFragment.class);
		// 200 at 10% gives 20; the confirm screen shows it with one decimal, and the customer's
		// notice later with two.
		assertEquals("200元", text(confirm, R.id.xiaofeimoney));
		assertEquals("10%", text(confirm, R.id.tv_rate));
		assertEquals("20.0元", text(confirm, R.id.baoxiaojine));
		assertEquals("张三", text(confirm, R.id.custmername));
		click(confirm.findViewById(R.id.rb_pass));
		// Passing with no password and objecting with no reason are both refused on the spot.
		assertEquals("密码为空", lastToast());
		type(confirm, R.id.et_confirmpasw, "111111");
		click(confirm.findViewById(R.id.rb_objetion));
		assertEquals("理由为空", lastToast());
		click(confirm.findViewById(R.id.rb_pass));
		// The server refuses the wrong password. The slip is nonetheless stored from the submit,
		// with state "0" and the form's method and remark.
		waitUntil("refusal", () -> "支付密码错误".equals(lastToast()));
		State.Payment p = paymentOf("20260001");
		assertEquals("0", p.state);
		assertEquals("1", p.payMethod);
		assertEquals("复诊", p.remark);
		type(confirm, R.id.et_confirmpasw, "654321");
		click(confirm.findViewById(R.id.rb_pass));
		View list = shown(BaoXiaoManagerfragment.class);
		waitUntil("confirmed row", () -> find(list, "已确认") != null);
		// Confirming sets the payment to "1" and marks the first seeded code as used.
		assertEquals("1", p.state);
		assertEquals("1", backend.state.codes.get(0).state);
		// the customer is told: the notice is counted and listed on the mine tab
		click(main.findViewById(R.id.mine));
		settle(); // the merchant's own requests answer before the logout
		click(MineFragment.mineFragment.getView().findViewById(R.id.logoutbtn));
		// The customer logs in on the login screen the logout opened.
		enter(follow(main, LoginActivity.class), CUSTOMER);
		click(main.findViewById(R.id.mine));
		final View mine = MineFragment.mineFragment.getView();
		// The notice reaches the customer's overview count and then the notice list.
		waitUntil("notice counted", () -> "1".equals(text(mine, R.id.tv_tipNum)));
		click(mine.findViewById(R.id.rl_mymessage));
		final View notices = shown(Messagefragment.class);
		waitUntil("notice listed", () -> find(notices, "您在仁心综合医院的消费已报销20.00元") != null);
	}

	@Test
	public void managementListPagesAndPendingSlipIsObjected() throws Exception {
		backend.state.accountById("2").payPassword = "654321";
		for (int i = 0; i < 12; i++) {
			// Twelve confirmed slips of 300 for seller "1", plus one pending slip of 150. The
			// first page shows 14 adapter entries and the end load adds one more.
			payment("1", "300", "1");
		}
		State.Payment pending = payment("1", "150", "0");
		View mine = start(MERCHANT, R.id.mine);
		click(mine.findViewById(R.id.rl_bxmanager));
		View manager = shown(BaoXiaoManagerfragment.class);
		final AutoListView list = (AutoListView) manager.findViewById(R.id.comonlistview);
		waitUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 14);
		scrollToEnd(list);
		waitUntil("second page", () -> list.getAdapter().getCount() == 15);
		assertFalse(find(list, "已确认").hasOnClickListeners()); // a recycled row of the pending slip
		scrollToEnd(list);
		// A third load finds nothing more and says so.
		waitUntil("no more", () -> "没有更多数据".equals(lastToast()));
		// a pull-down asks page 1 again and shows it alone; the next load asks page 2
		payment("1", "170", "1");
		pullDown(list);
		// With the added 170 slip, page 1 again holds 14 entries: the list is replaced, not
		// extended.
		waitUntil("page 1 again", () -> find(list, "170元") != null);
		assertEquals(14, list.getAdapter().getCount());
		scrollToEnd(list);
		// The load after the pull-down asks page 2 again and now reaches 16 entries.
		waitUntil("page 2 again", () -> list.getAdapter().getCount() == 16);
		// Scrolls back to the top so the pending slip's row is laid out, since find only sees
		// shown views.
		list.setSelection(0);
		settle();
		click(find(list, "未处理，前去确认"));
		final View confirm = shown(BaoxiaoConfirmFragment.class);
		assertEquals("150元", text(confirm, R.id.xiaofeimoney));
		// 150 at 10% gives 15.0.
		assertEquals("15.0元", text(confirm, R.id.baoxiaojine));
		type(confirm, R.id.et_confirmpasw, "654321");
		type(confirm, R.id.et_reason, "金额不符");
		// An objection needs the password and a reason. It sets the payment to state "2" and
		// stores the reason.
		click(confirm.findViewById(R.id.rb_objetion));
		final View again = shown(BaoXiaoManagerfragment.class);
		waitUntil("refused row", () -> find(again, "已拒绝") != null);
		// Refused rows are drawn in the darkgray colour.
		assertEquals(main.getResources().getColor(R.color.darkgray), ((TextView) find(again, "已拒绝")).getCurrentTextColor());
		assertEquals("2", pending.state);
		assertEquals("金额不符", pending.reason);
	}

	@Test
	public void reservationTakesCodeToSlipForm() throws Exception {
		// Code 1 is moved to seller "1" and marked used, so the merchant's reservations list a
		// used entry beside the open one.
		backend.state.codes.get(1).sellerId = "1";
		backend.state.codes.get(1).state = "1";
		backend.state.codes.get(0).subTime = TextUtil.getTime("2026-11-03 09:30"); // as the app sends it
		View mine = start(MERCHANT, R.id.mine);
		click(mine.findViewById(R.id.rl_mark));
		final View marks = shown(MarkManagerFragment.class);
		waitUntil("reservations", () -> find(marks, "去报销") != null);
		assertTrue(find(marks, "已使用") != null);
		assertTrue(find(marks, "20260001") != null);
		// The reservation line starts with the time formatted from subTime, followed by the user's
		// phone.
		assertTrue(find(marks, "2026-11-03 09:30 用户电话：") != null);
		// Tapping go-reimburse switches to the reimbursement tab with the code already filled in.
		click(find(marks, "去报销"));
		View tab = InputReimbursementFragment.inputReimbursementFragment.getView();
		assertEquals("20260001", text(tab, R.id.sellerinput_codeEditext));
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void customerListPagesAndLastRowOpensSeller() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Twelve extra codes of user "1" at seller "3". With the seeded ones, the first page
			// holds 14 adapter entries.
			code("1", "3", "2026100" + i);
		}
		backend.state.codes.get(0).state = "1";
		View tab = start(CUSTOMER, R.id.datalist);
		final AutoListView list = (AutoListView) tab.findViewById(R.id.comonlistview);
		waitUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 14);
		failing("Api/Member/myrecode"); // the load fails, and the next one asks the same page
		scrollToEnd(list);
		// The footer's progress row hiding marks the end of the failed load.
		waitUntil("failed load", () -> list.findViewById(R.id.rlprogress).getVisibility() == View.GONE);
		// After the routes are registered again, the next load must still ask page 2, ending at 16
		// entries.
		ReimburseApi.register(backend);
		scrollToEnd(list);
		waitUntil("second page", () -> list.getAdapter().getCount() == 16);
		settle();
		assertTrue(find(list, "已使用") != null);
		assertTrue(find(list, "未使用") != null);
		// Uses the same position scrollToEnd selects as the last row.
		list.performItemClick(null, list.getCount() - 2, 0);
		shown(SellerDetailFragment.class);
		assertEquals("1", fragment(SellerDetailFragment.class).getArguments().getString("sellerId"));
		// The mine tab's code list fails as well; its loading dialog must still close.
		failing("Api/Member/myrecode");
		click(main.findViewById(R.id.mine));
		final View codes = MineFragment.mineFragment.getView().findViewById(R.id.rl_mycode);
		waitUntil("mine tab", () -> codes.hasOnClickListeners()); // after its first load
		click(codes);
		shown(MyBaoXiaoCodeFragment.class);
		loadingDialogGoes();
	}

	@Test
	public void merchantListsGetOverServerErrors() throws Exception {
		for (int i = 0; i < 13; i++) {
			payment("1", "300", "1");
		}
		View mine = start(MERCHANT, R.id.mine);
		// Each failing path must leave its screen with the loading dialog closed.
		failing("Api/Member/reserve");
		click(mine.findViewById(R.id.rl_mark));
		shown(MarkManagerFragment.class);
		loadingDialogGoes();
		failing("Api/Member/merchantcode");
		click(main.findViewById(R.id.mine));
		// The marks screen was opened over the mine tab, and tapping the tab returns to it before
		// the next row.
		click(mine.findViewById(R.id.rl_bxmanager));
		shown(BaoXiaoManagerfragment.class);
		loadingDialogGoes();
		// page 2 fails: the list takes the next load, which asks page 2 again
		ReimburseApi.register(backend);
		click(main.findViewById(R.id.mine));
		click(mine.findViewById(R.id.rl_bxmanager));
		final AutoListView list = (AutoListView) shown(BaoXiaoManagerfragment.class).findViewById(R.id.comonlistview);
		waitUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 14);
		failing("Api/Member/merchantcode");
		scrollToEnd(list);
		waitUntil("failed load", () -> list.findViewById(R.id.rlprogress).getVisibility() == View.GONE);
		ReimburseApi.register(backend);
		scrollToEnd(list);
		waitUntil("second page", () -> list.getAdapter().getCount() == 15);
		// a seller's history from the home tab
		click(main.findViewById(R.id.home));
		openCategory(main, 0, 3);
		// The seller history request fails when opened from the home tab's seller list.
		failing("Api/Merchan/preimburse");
		click(row(main, 1).findViewById(R.id.rb_histroybtn));
		shown(HistroyReimbursementFragment.class);
		loadingDialogGoes();
		// an ended session
		click(main.findViewById(R.id.mine));
		settle();
		// A token that no longer matches ends the session. The list closes its dialog and the app
		// opens the login screen.
		backend.state.accountById("2").token = "ended";
		click(mine.findViewById(R.id.rl_bxmanager));
		shown(BaoXiaoManagerfragment.class);
		loadingDialogGoes();
		follow(main, LoginActivity.class);
	}

	@Test
	public void listsPageOnAfterTheAppComesBack() throws Exception {
		for (int i = 0; i < 13; i++) {
			payment("1", "300", "1"); // a code of the customer's at seller 1 each
		}
		View mine = start(MERCHANT, R.id.mine);
		click(mine.findViewById(R.id.rl_bxmanager));
		final AutoListView slips = (AutoListView) shown(BaoXiaoManagerfragment.class).findViewById(R.id.comonlistview);
		waitUntil("first page", () -> slips.getAdapter() != null && slips.getAdapter().getCount() == 14);
		scrollToEnd(slips);
		waitUntil("second page", () -> slips.getAdapter().getCount() == 15);
		// After the pause-to-resume cycle, the list must still react to reaching its end. The next
		// load reports no more data, and the count stays 15.
		leaveAndReturn();
		scrollToEnd(slips);
		waitUntil("no more", () -> "没有更多数据".equals(lastToast()));
		assertEquals(15, slips.getAdapter().getCount());
		click(main.findViewById(R.id.mine));
		click(mine.findViewById(R.id.rl_mark));
		// The marks, the seller history and the customer's codes each show 13 entries on page 1,
		// then reach the row count passed in plus one after the return.
		pagesOnAfterReturn(shown(MarkManagerFragment.class), 14);
		click(main.findViewById(R.id.home));
		openCategory(main, 0, 3);
		click(row(main, 1).findViewById(R.id.rb_histroybtn)); // 仁心综合医院
		pagesOnAfterReturn(shown(HistroyReimbursementFragment.class), 13);
		click(main.findViewById(R.id.mine));
		// Lets the merchant's requests answer before the logout.
		settle();
		click(mine.findViewById(R.id.logoutbtn));
		enter(follow(main, LoginActivity.class), CUSTOMER);
		click(main.findViewById(R.id.mine));
		click(MineFragment.mineFragment.getView().findViewById(R.id.rl_mycode));
		pagesOnAfterReturn(shown(MyBaoXiaoCodeFragment.class), 15);
	}

	@Test
	public void customerWithoutCodesSeesNotice() throws Exception {
		// With no codes, the tab must show its no-info notice.
		backend.state.codes.clear();
		final View tab = start(CUSTOMER, R.id.datalist);
		waitUntil("notice", () -> tab.findViewById(R.id.noinfotv).getVisibility() == View.VISIBLE);
		// codes come later: the filled list goes without the notice
		for (int i = 0; i < 12; i++) {
			code("1", "3", "2026100" + i);
		}
		// Tapping the tab again reloads the list with the new codes.
		click(main.findViewById(R.id.datalist));
		final AutoListView list = (AutoListView) tab.findViewById(R.id.comonlistview);
		waitUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 14);
		assertEquals(View.GONE, tab.findViewById(R.id.noinfotv).getVisibility());
		// a pull-down asks page 1 again: the newest code comes first, no row twice
		code("1", "3", "20261099");
		pullDown(list);
		waitUntil("page 1 again", () -> find(list, "20261099") != null);
		// The count stays 14: the newest code tops page 1 and pushes an older row off it.
		assertEquals(14, list.getAdapter().getCount());
	}

	@Test
	public void customersCodesOnMineTabOpenSeller() throws Exception {
		View mine = start(CUSTOMER, R.id.mine);
		click(mine.findViewById(R.id.rl_mycode));
		final View codes = shown(MyBaoXiaoCodeFragment.class);
		final ListView list = (ListView) codes.findViewById(R.id.comonlistview);
		waitUntil("codes", () -> find(list, "20260002") != null);
		// The first row opens the details of seller "2".
		list.performItemClick(null, 0, 0);
		shown(SellerDetailFragment.class);
		assertEquals("2", fragment(SellerDetailFragment.class).getArguments().getString("sellerId"));
	}

	@Test
	public void payPasswordIsSetThenChanged() throws Exception {
		// The account object is read after each step, because the backend writes the pay password
		// into it.
		final State.Account merchant = backend.state.accountById("2");
		View mine = start(MERCHANT, R.id.mine);
		click(mine.findViewById(R.id.rl_payPassword));
		View set = shown(SellerSetPayPasswordFragment.class);
		type(set, R.id.et_psw1, "654321");
		type(set, R.id.et_psw2, "654322");
		click(set.findViewById(R.id.rb_setpwsbtn));
		// A mismatch is refused before any request.
		assertEquals("两次密码输入不一致", lastToast());
		type(set, R.id.et_psw2, "654321");
		click(set.findViewById(R.id.rb_setpwsbtn));
		waitUntil("set", () -> "654321".equals(merchant.payPassword));
		// With a pay password set, the same row opens the modify screen instead.
		click(mine.findViewById(R.id.rl_payPassword));
		View modify = shown(SellerModifyPayPasswordFragment.class);
		type(modify, R.id.et_oldpsw, "111111");
		type(modify, R.id.et_newpsw, "abc123");
		click(modify.findViewById(R.id.rb_modifypsw));
		// A missing repeat and a mismatch are checked before the server checks the old password.
		assertEquals("请重复输入密码", lastToast());
		type(modify, R.id.et_newpsw2, "abc124");
		click(modify.findViewById(R.id.rb_modifypsw));
		assertEquals("两次输入的密码不一致", lastToast());
		type(modify, R.id.et_newpsw2, "abc123");
		click(modify.findViewById(R.id.rb_modifypsw));
		waitUntil("old refused", () -> "旧密码错误".equals(lastToast()));
		type(modify, R.id.et_oldpsw, "654321");
		click(modify.findViewById(R.id.rb_modifypsw));
		waitUntil("changed", () -> "密码修改成功".equals(lastToast()));
		assertEquals("abc123", merchant.payPassword);
		// the confirm takes the new one
		payment("1", "100", "0");
		// The mine tab is still shown, so its row is found from main.
		click(main.findViewById(R.id.rl_bxmanager));
		View manager = shown(BaoXiaoManagerfragment.class);
		waitUntil("pending row", () -> find(manager, "未处理，前去确认") != null);
		click(find(manager, "未处理，前去确认"));
		View confirm = shown(BaoxiaoConfirmFragment.class);
		type(confirm, R.id.et_confirmpasw, "abc123");
		click(confirm.findViewById(R.id.rb_pass));
		waitUntil("confirmed", () -> "报销已确认".equals(lastToast()));
	}

	// Helpers.

	/** The stand-in answers this Api path with a server error until the test ends. */
	private static void failing(String path) {
		// Every request to the path throws in the backend, and the app sees a failed request.
		// Tests call ReimburseApi.register(backend) before loads that should be answered again.
		backend.route(path, r -> {
			throw new IllegalStateException("down");
		});
	}

	/** The list's loading dialog, once it is gone. */
	private static void loadingDialogGoes() throws Exception {
		// Takes the latest dialog at once, so callers first use shown(), which waits until the
		// screen is open with its loading dialog.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		waitUntil("loading dialog gone", () -> !dialog.isShowing());
	}

	/** The app goes to the background and comes back, as after a phone call. */
	private void leaveAndReturn() {
		Instrumentation app = InstrumentationRegistry.getInstrumentation();
		// Runs the lifecycle in the order Android uses, then idles the main looper so the work
		// posted by each step runs.
		app.callActivityOnPause(main);
		app.callActivityOnStop(main);
		app.callActivityOnRestart(main);
		app.callActivityOnStart(main);
		app.callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Page 1 of the screen's list; after the app comes back, the end of the list shows the other rows. */
	private void pagesOnAfterReturn(View screen, int rows) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.comonlistview);
		// Page 1 shows 13 adapter entries. After the return, the end load must bring the count to
		// rows + 1; for example, 14 rows gives 15.
		waitUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 13);
		leaveAndReturn();
		// Uses SellerTest's scrollToEnd, which takes a plain ListView.
		SellerTest.scrollToEnd(list);
		waitUntil("second page", () -> list.getAdapter().getCount() == rows + 1);
	}

	/** Pulls the list down from its top and lets go. */
	private static void pullDown(AutoListView list) throws Exception {
		// Up to 50 half-height scrolls bring the first row into view, since a pull only counts
		// from the top.
		for (int i = 0; i < 50 && list.getFirstVisiblePosition() > 0; i++) {
			list.scrollListBy(-list.getHeight() / 2);
		}
		// A 290-pixel downward drag from y 10 to y 300, then a release.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	/** Starts the app, logs in through the reimbursement tab's cover and opens the tab; its view. */
	private View start(String phone, int tabId) throws Exception {
		open();
		logIn(phone);
		click(main.findViewById(tabId));
		// Lets the tab's first requests answer before the caller reads its views.
		settle();
		// Any tab other than mine, datalist included, yields the reimbursement tab's view.
		return tabId == R.id.mine ? MineFragment.mineFragment.getView()
				: InputReimbursementFragment.inputReimbursementFragment.getView();
	}

	/** Starts the app and opens the reimbursement tab, once the tabs are there. */
	private void open() throws Exception {
		main = startApp();
		// The static fragments may still point at an earlier activity's tabs, so each must belong
		// to this main.
		waitUntil("tabs", () -> InputReimbursementFragment.inputReimbursementFragment != null
				&& InputReimbursementFragment.inputReimbursementFragment.getActivity() == main
				&& MineFragment.mineFragment != null && MineFragment.mineFragment.getActivity() == main);
		click(main.findViewById(R.id.datalist));
	}

	private void logIn(String phone) throws Exception {
		View cover = InputReimbursementFragment.inputReimbursementFragment.getView().findViewById(R.id.logincoverview);
		// The cover's confirm opens the login screen, and enter completes the login there.
		click(cover.findViewById(R.id.btn_confirm));
		enter(follow(main, LoginActivity.class), phone);
	}

	/** Logs in on the login screen, then opens the reimbursement tab. */
	private void enter(final LoginActivity login, String phone) throws Exception {
		((EditText) login.findViewById(R.id.et_userPhonenumber)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		click(login.findViewById(R.id.rb_login));
		// Success closes the login screen; a refused login leaves this wait unmet.
		waitUntil("login", () -> login.isFinishing());
		// Ends on the reimbursement tab, so callers that need another tab tap it themselves.
		click(main.findViewById(R.id.datalist));
	}

	/** The view of the shown fragment of that class, once it is there. */
	private View shown(final Class<? extends Fragment> cls) throws Exception {
		// Requires isResumed as well, since a fragment with a view may still be mid-transaction.
		// settle then lets its first request answer.
		waitUntil(cls.getSimpleName(), () -> fragment(cls) != null && fragment(cls).getView() != null
				&& fragment(cls).isResumed());
		settle();
		return fragment(cls).getView();
	}

	private Fragment fragment(Class<? extends Fragment> cls) {
		Fragment found = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// Keeps the last match, so with two instances the later one in getFragments() wins.
			if (f != null && cls.isInstance(f)) found = f;
		}
		return found;
	}

	/** Shows the list's last row and stops there, as a scroll to the end does. */
	private static void scrollToEnd(AutoListView list) throws Exception {
		// Selects getCount() − 2: with 14 entries, position 12.
		list.setSelection(list.getCount() - 2);
		// 100 ms of main-looper time lets the selection lay out before the idle state is reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Reporting the idle state at the end of the list is what starts the next page's load.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The shown TextView with this text under root, or null. */
	private static View find(View root, String text) {
		// isShown needs the view and every ancestor visible, so hidden rows and panels are
		// skipped. The text must match whole.
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				// Searches depth-first and returns the first match.
				if (v != null) return v;
			}
		}
		return null;
	}

	private static State.Payment payment(String sellerId, String amount, String state) {
		State s = backend.state;
		State.Payment p = new State.Payment();
		p.id = s.newId();
		// Gives each payment its own code for user "1": "3" followed by the id, so codes never
		// repeat.
		p.code = code("1", sellerId, "3" + p.id).code;
		p.sellerId = sellerId;
		p.userId = "1";
		p.amount = amount;
		// Sets reimbursed to a tenth of the amount in whole units: "300" gives "30" and "150"
		// gives "15". The amount must be an integer string, or parseInt throws.
		p.reimbursed = String.valueOf(Integer.parseInt(amount) / 10);
		p.date = State.now();
		p.state = state;
		s.payments.add(p);
		return p;
	}

	private static State.Payment paymentOf(String code) {
		for (State.Payment p : backend.state.payments) {
			// Returns the first payment with that code, or null when there is none.
			if (code.equals(p.code)) return p;
		}
		return null;
	}

	private static State.ReimburseCode code(String userId, String sellerId, String code) {
		State.ReimburseCode c = new State.ReimburseCode();
		c.id = backend.state.newId();
		c.userId = userId;
		c.sellerId = sellerId;
		c.code = code;
		// Every code carries the same name and CUSTOMER's phone, whatever userId is given.
		c.userName = "张三";
		c.phoneNumber = CUSTOMER;
		backend.state.codes.add(c);
		return c;
	}
}
