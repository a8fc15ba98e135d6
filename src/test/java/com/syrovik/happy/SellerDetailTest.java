/*
 * Robolectric tests of a seller's detail screen and of what can be reached from it or from a
 * seller row: the gallery, the phone dialog, the city link, collecting, appointment codes,
 * messages and reimbursement history. Each test calls startApp, navigates with the SellerTest
 * helpers and the helpers at the end of this class, clicks views, and then checks text, toasts,
 * started intents and the lists in backend.state. Tests seed or read backend.state directly and
 * also change the static HappyApp.mylocation and HappyApp.loginFlag. List helpers shift positions
 * by one, so seller index 0 is adapter position 1.
 */
package com.syrovik.happy;

import static com.syrovik.happy.SellerTest.chengdu;
import static com.syrovik.happy.SellerTest.names;
import static com.syrovik.happy.SellerTest.nearAfterFix;
import static com.syrovik.happy.SellerTest.openCategory;
import static com.syrovik.happy.SellerTest.popup;
import static com.syrovik.happy.SellerTest.text;
import static com.syrovik.happy.SellerTest.waitFor;
import static com.syrovik.happy.SellerTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.model.User;
import com.syrovik.happy.ui.LocationActivity;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.ui.SpaceImageDetailActivity;
import com.syrovik.happy.ui.VpContainerActivity;
import com.syrovik.happy.ui.fragment.GetCodeFragment;
import com.syrovik.happy.ui.fragment.HistroyReimbursementFragment;
import com.syrovik.happy.ui.fragment.MessgeTomeFragment;
import com.syrovik.happy.ui.fragment.SellerDetailFragment;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.TextUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.AutoListView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Backend;
import standin.State;

/** A seller's detail and what starts from it or from its list row. */
public class SellerDetailTest extends AppTestBase {

	@Test
	public void detailShowsTheSellerGalleryPhoneAndCity() throws Exception {
		VpContainerActivity main = startApp();
		// Index 1 becomes adapter position 2 in openSeller, which is the second seller in the
		// category list.
		SellerDetailFragment detail = openSeller(main, 1); // 仁心综合医院, the second by rate
		assertEquals("仁心综合医院", text(detail, R.id.sellerName));
		assertEquals("10%", text(detail, R.id.bx_rate));
		assertTrue(text(detail, R.id.tv_introduce).startsWith("三甲综合医院"));
		GridView gallery = (GridView) detail.getView().findViewById(R.id.gallery_gv);
		assertEquals(2, gallery.getAdapter().getCount());
		// Position 1 is the second of the two gallery images; the viewer must show that image's
		// title.
		gallery.performItemClick(null, 1, 0);
		SpaceImageDetailActivity viewer = follow(main, SpaceImageDetailActivity.class);
		assertEquals("住院部", ((TextView) viewer.findViewById(R.id.pictitle)).getText().toString());
		click(detail.getView().findViewById(R.id.ll_phone));
		// Item 1 of the phone dialog is the choice that sends an insert intent carrying the
		// seller's number as the "phone" extra.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		Intent contact = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals("02886660001", contact.getStringExtra("phone"));
		// The city tap only starts LocationActivity once a fix exists, so each check idles the
		// main looper for 100 ms until HappyApp.mylocation is set.
		waitUntil("a location fix", () -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return HappyApp.mylocation != null;
		});
		click(detail.getView().findViewById(R.id.ll_city));
		assertEquals(LocationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void collectFromDetailAndRow() throws Exception {
		// The count is read before the app starts, so the final assertion sees only this test's
		// two additions.
		int collected = backend.state.collections.size();
		VpContainerActivity main = startApp();
		SellerDetailFragment detail = openSeller(main, 1);
		click(detail.getView().findViewById(R.id.rb_addcollection));
		// While logged out, the collect button starts the login screen and collects nothing.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		logIn(main);
		click(detail.getView().findViewById(R.id.rb_addcollection));
		waitToast("添加收藏成功");
		// A repeat on the same seller only gives the "already collected" toast, so the net gain is
		// two: one here on the detail screen and one from row 0, which is a different seller.
		click(detail.getView().findViewById(R.id.rb_addcollection));
		waitToast("已添加过收藏");
		click(row(main, 0).findViewById(R.id.addcolletion)); // 康宁体检中心
		waitToast("添加收藏成功");
		assertEquals(collected + 2, backend.state.collections.size());
	}

	@Test
	public void appointmentLoggedInFromDetail() throws Exception {
		VpContainerActivity main = startApp();
		logIn(main);
		SellerDetailFragment detail = openSeller(main, 1);
		click(detail.getView().findViewById(R.id.getcodeRbtn));
		final GetCodeFragment getCode = waitFor(main, GetCodeFragment.class);
		View page = getCode.getView();
		// logIn ran before the screen opened, so the logged-in layout is shown and the name field
		// is prefilled from the account.
		assertEquals(View.VISIBLE, page.findViewById(R.id.sc_loginLayout).getVisibility());
		assertEquals("仁心综合医院", ((TextView) page.findViewById(R.id.tvsellername)).getText().toString());
		assertEquals("张三", ((EditText) page.findViewById(R.id.name_editext)).getText().toString());
		click(page.findViewById(R.id.rb_subgetcode));
		// Submitting without a date is refused before any code is recorded.
		waitToast("请选择预约日期");
		String date = pickDate(page, R.id.ll_datepcik, R.id.markday_text);
		click(page.findViewById(R.id.rb_subgetcode));
		waitToast("获取成功，短信已发送至您的手机");
		State.ReimburseCode code = last(backend.state.codes);
		assertEquals("1", code.userId);
		assertEquals("1", code.sellerId);
		// subTime must equal TextUtil.getTime of the label's text, so the picker's format and that
		// conversion have to agree.
		assertEquals(TextUtil.getTime(date), code.subTime);
		waitUntil("closed", () -> getCode.getActivity() == null);
		// The timer is read by reflection after the screen has gone. Timer.schedule throws
		// IllegalStateException on a cancelled timer, so reaching fail means the timer was never
		// cancelled.
		Field timer = GetCodeFragment.class.getDeclaredField("timer");
		timer.setAccessible(true);
		try {
			((Timer) timer.get(getCode)).schedule(new TimerTask() { public void run() {} }, 0);
			fail("the countdown's timer outlived its screen");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void getCodeComesBackAfterNearOpenedASellerInItsPlace() throws Exception {
		chengdu();
		VpContainerActivity main = startApp();
		View near = nearAfterFix(main);
		openCategory(main, 0, 3);
		click(row(main, 2).findViewById(R.id.getcodeRbtn)); // on Home's list
		waitFor(main, GetCodeFragment.class);
		View bar = near.findViewById(R.id.navigationbar);
		((EditText) bar.findViewById(R.id.et_search)).setText("KTV");
		click(bar.findViewById(R.id.im_search));
		final ListView list = (ListView) near.findViewById(R.id.lv_nearList);
		waitUntil("search", () -> names(list).equals(Arrays.asList("星光KTV")));
		// Position 1 is the single search result. Opening it in the same container puts the code
		// screen on the back stack.
		list.performItemClick(null, 1, 0); // the same container id: GetCodeFragment goes to the back stack
		waitFor(main, SellerDetailFragment.class);
		// Popping the stack must bring the code screen back with a date picker that still works.
		main.getSupportFragmentManager().popBackStackImmediate();
		View page = waitFor(main, GetCodeFragment.class).getView();
		pickDate(page, R.id.ll_datepciknot, R.id.markday_textnot);
	}

	@Test
	public void detailWithoutACityOrANumericCoordinate() throws Exception {
		backend.state.seller("1").city = null;
		VpContainerActivity main = startApp();
		SellerDetailFragment detail = openSeller(main, 1);
		assertEquals("仁心综合医院", text(detail, R.id.sellerName));
		assertEquals("10%", text(detail, R.id.bx_rate));
		// With no fix, the city tap must still start LocationActivity even though the seller has
		// no city.
		HappyApp.mylocation = null; // no fix yet
		click(detail.getView().findViewById(R.id.ll_city));
		assertEquals(LocationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The detail is loaded directly from JSON whose coordinate_x "104,1001" is not a number;
		// the screen must still show the seller name.
		ViewHelper.loadFragmentwithString(R.id.sellerlist, new SellerDetailFragment(), main,
				"sellerdetail", "{\"sellerName\":\"星光KTV\",\"coordinate_x\":\"104,1001\"}", "sellerId", "8", "cataName", "4");
		assertEquals("星光KTV", text(waitFor(main, SellerDetailFragment.class, detail), R.id.sellerName));
	}

	@Test
	public void appointmentLoggedOutFromRowLogsIn() throws Exception {
		VpContainerActivity main = startApp();
		openCategory(main, 0, 3);
		click(row(main, 2).findViewById(R.id.getcodeRbtn)); // 微笑口腔诊所
		View page = waitFor(main, GetCodeFragment.class).getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.sc_notloginLayout).getVisibility());
		EditText phone = (EditText) page.findViewById(R.id.phone_editextnot);
		// A seven-digit number fails the phone check, so no code is sent.
		phone.setText("1380000");
		click(page.findViewById(R.id.btn_getcodenot));
		waitToast("手机格式不正确");
		phone.setText("13800000001");
		click(page.findViewById(R.id.btn_getcodenot));
		waitToast("获取成功，验证码短信已发送至您的手机");
		// A tap while the countdown is running is refused.
		click(page.findViewById(R.id.btn_getcodenot));
		waitToast("验证码已发送，请稍后再试");
		((EditText) page.findViewById(R.id.name_editextnot)).setText("张三");
		pickDate(page, R.id.ll_datepciknot, R.id.markday_textnot);
		((EditText) page.findViewById(R.id.vertifycode_editextnot)).setText("000000".equals(Backend.lastCode("13800000001")) ? "111111" : "000000");
		click(page.findViewById(R.id.rb_subgetcodenot));
		waitToast("验证码错误");
		((EditText) page.findViewById(R.id.vertifycode_editextnot)).setText(Backend.lastCode("13800000001"));
		click(page.findViewById(R.id.rb_subgetcodenot));
		waitToast("获取成功，短信已发送至您的手机");
		// A logged-out submit also logs the user in: the stored user becomes "1" and loginFlag
		// turns true.
		waitUntil("logged in", () -> "1".equals(SharePreferencesUtil.getUser(main).userId));
		assertTrue(HappyApp.loginFlag);
		// Row 2 belongs to seller "2", so the new code must carry that id.
		assertEquals("2", last(backend.state.codes).sellerId);
	}

	@Test
	public void messageToTheSeller() throws Exception {
		VpContainerActivity main = startApp();
		logIn(main);
		SellerDetailFragment detail = openSeller(main, 1);
		click(detail.getView().findViewById(R.id.leavemsgRbrn));
		View page = waitFor(main, MessgeTomeFragment.class).getView();
		click(page.findViewById(R.id.rb_messgaeSubmitbtn));
		waitToast("请输入留言信息");
		((EditText) page.findViewById(R.id.edt_messagecontent)).setText("周末营业吗？");
		// With the network off the submit fails with a toast. The text stays in the field, so the
		// next submit succeeds without retyping.
		network(false);
		click(page.findViewById(R.id.rb_messgaeSubmitbtn));
		waitToast("提交留言失败");
		network(true);
		click(page.findViewById(R.id.rb_messgaeSubmitbtn));
		waitToast("留言成功");
		assertEquals("周末营业吗？", last(backend.state.leaveMessages).content);
	}

	@Test
	public void rowOpensTheSellersReimbursementHistory() throws Exception {
		// This payment for seller "3" and user "1" is seeded before startApp, so the history list
		// for row 0's seller loads it.
		State.Payment paid = new State.Payment();
		paid.sellerId = "3";
		paid.userId = "1";
		paid.amount = "200.00";
		paid.reimbursed = "24.00";
		paid.date = "2026-11-02 10:00:00";
		paid.state = "1";
		backend.state.payments.add(paid);
		VpContainerActivity main = startApp();
		openCategory(main, 0, 3);
		click(row(main, 0).findViewById(R.id.rb_histroybtn)); // 康宁体检中心
		final ListView list = (ListView) waitFor(main, HistroyReimbursementFragment.class).getView().findViewById(R.id.comonlistview);
		waitUntil("history", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View first = list.getAdapter().getView(0, null, list);
		// The row shows the user's masked number and the reimbursed sum, not the paid amount of
		// "200.00".
		assertEquals("138****0001", ((TextView) first.findViewById(R.id.tv_usernumber)).getText().toString());
		assertEquals("24.00", ((TextView) first.findViewById(R.id.tv_baoxiaomoney)).getText().toString());
	}

	@Test
	public void aSecondCountdownRuns() throws Exception {
		VpContainerActivity main = startApp();
		openCategory(main, 0, 3);
		click(row(main, 2).findViewById(R.id.getcodeRbtn));
		GetCodeFragment page = waitFor(main, GetCodeFragment.class);
		((EditText) page.getView().findViewById(R.id.phone_editextnot)).setText("13800000001");
		View send = page.getView().findViewById(R.id.btn_getcodenot);
		click(send);
		waitToast("获取成功，验证码短信已发送至您的手机");
		Field tick = GetCodeFragment.class.getDeclaredField("task");
		tick.setAccessible(true);
		// Two rounds show that a new countdown can start after the first one has run out.
		for (int round = 0; round < 2; round++) {
			click(send);
			waitToast("验证码已发送，请稍后再试"); // 10008 starts the countdown
			click(send);
			// The refusal must name a remaining time between 140 and 159 seconds.
			assertTrue(lastToast(), lastToast().matches("已点击获取验证码，请在1[45]\\d秒后重试!"));
			// Each run is one tick. Running the task 150 times by hand takes the countdown to its
			// end without real waiting.
			for (int i = 0; i < 150; i++) ((TimerTask) tick.get(page)).run(); // the timer's own ticks
		}
	}

	@Test
	public void messageToATickerSellerOpensOnHome() throws Exception {
		VpContainerActivity main = startApp();
		logIn(main);
		((ListView) main.findViewById(R.id.newSellerLV)).performItemClick(null, 0, 0);
		click(waitFor(main, SellerDetailFragment.class).getView().findViewById(R.id.leavemsgRbrn));
		View page = waitFor(main, MessgeTomeFragment.class).getView();
		// The message screen must be placed in Home's container, which is the parent of its view.
		assertEquals(R.id.fragment_homelayout, ((View) page.getParent()).getId());
	}

	/**
	 * Returns the last element; an empty list throws IndexOutOfBoundsException.
	 */
	static <T> T last(java.util.List<T> list) {
		return list.get(list.size() - 1);
	}

	/** Opens the category 医疗健康 from Home and the seller at that rank of its list. */
	static SellerDetailFragment openSeller(VpContainerActivity main, int index) throws Exception {
		// Position index + 1 skips the list's position 0, matching row.
		openCategory(main, 0, 3).performItemClick(null, index + 1, 0);
		return waitFor(main, SellerDetailFragment.class);
	}

	/** A row of the shown seller list, with its buttons' listeners. */
	static View row(VpContainerActivity main, int index) throws Exception {
		ListView list = (AutoListView) main.findViewById(R.id.lv_sellerList);
		// A null convertView makes the adapter build a new row, complete with the button listeners
		// it sets.
		return list.getAdapter().getView(index + 1, null, list);
	}

	/** Opens the date picker, confirms its date and returns the text it put in the label. */
	static String pickDate(View page, int opener, int labelId) throws Exception {
		click(page.findViewById(opener));
		// Confirms the picker's default date without changing it.
		click(popup().findViewById(R.id.btn_dateok));
		final TextView label = (TextView) page.findViewById(labelId);
		// Waits until the label holds a date and time such as four-digit year, month, day, hours
		// and minutes.
		waitUntil("the date", () -> label.getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		return label.getText().toString();
	}

	/** The seeded customer, logged in as the login screen leaves it. */
	static void logIn(VpContainerActivity main) {
		// The login screen is skipped. The token comes from backend.state.logIn, so the backend
		// holds the session. Preferences then get the user and credentials, and the static flag is
		// set. Tests must call this before opening a screen that reads the login state.
		State.Account a = backend.state.accountById("1");
		User user = new User();
		user.userId = a.userId;
		user.type = a.type;
		user.token = backend.state.logIn(a);
		SharePreferencesUtil.RememberUser(main, user);
		SharePreferencesUtil.RememberLoginInfo(main, a.phoneNumber, a.password);
		HappyApp.loginFlag = true;
	}
}
