/*
 * Robolectric tests for the share tab: the feed in ShareFragment with its sort tabs, refresh and
 * paging, the picture viewer, likes, the detail screen with comments, posting with a picture, and
 * the member's own list in MyShareFragment. Data comes from backend.state.shares, which tests add
 * to or clear. Individual paths are made to throw and later registered again through ShareApi.
 * Both fragments are reached through their static fragment fields, so helpers check that the field
 * belongs to the current activity. Feed counts subtract 2 adapter items for the header and footer,
 * and row(i) maps data row i to list position i + 1. drag sends slow touch gestures: a pull from
 * near the top refreshes, and an upward drag at the last row loads the next page.
 */
package com.syrovik.happy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.toolbox.NetworkImageView;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.model.ShareListEntify;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.ui.SelectPicActivity;
import com.syrovik.happy.ui.SpaceImageDetailActivity2;
import com.syrovik.happy.ui.VpContainerActivity;
import com.syrovik.happy.ui.fragment.MyShareFragment;
import com.syrovik.happy.ui.fragment.ShareDetailFragment;
import com.syrovik.happy.ui.fragment.ShareFragment;
import com.syrovik.happy.util.SharePreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.ShareApi;
import standin.State;

/** The share tab: feed, pictures, likes, detail with comments, posting a help request, my help requests. */
public class ShareTest extends AppTestBase {

	@Test
	public void feedShowsRowsTabsRefreshAndMorePages() throws Exception {
		// These ten shares are one minute apart, so 求助9 is the newest and heads the default list.
		// With the four existing shares there are 14, shown 12 per page.
		for (int i = 0; i < 10; i++) addShare("2", "求助" + i, "2026-11-01 08:0" + i + ":00");
		VpContainerActivity main = startApp();
		final ListView list = shareTab(main);
		waitRows(list, 12);
		assertEquals("求助9", text(row(list, 0), R.id.tv_contents));
		assertRow(list, 10, "13800000001", "周末KTV聚会，哪家包间划算？", "2026-10-10 20:05", "浏览(8)", "已有0人点赞");
		// A share without pictures hides its grid. Row 11 has one picture, so its grid holds one
		// cell.
		assertEquals(View.GONE, row(list, 10).findViewById(R.id.gv_sharePic).getVisibility());
		assertEquals(1, ((GridView) row(list, 11).findViewById(R.id.gv_sharePic)).getAdapter().getCount());

		click(ShareFragment.fragment.getView().findViewById(R.id.rb_hot));
		waitUntil("the most viewed first", () -> "想学日语，有推荐的培训班吗？".equals(text(row(list, 0), R.id.tv_contents)));
		settle(); // a tab tap asks for its list twice (its check and its click); both answers are in

		// The new share's 99 views put it first in the most-viewed list that the pull-down
		// reloads. It also brings the total to 15.
		addShare("1", "新的求助", "2026-11-02 08:00:00").scans = 99;
		// row(list, 0) scrolls to the top so the drag is read as a pull-down refresh.
		row(list, 0);
		drag(list, 20, 400); // pull down
		waitUntil("refreshed", () -> "新的求助".equals(text(row(list, 0), R.id.tv_contents)));
		// Selecting the last row of the page and dragging up from 300 to 100 loads page 2: 15
		// minus 12 gives 3 more rows.
		row(list, 11);
		drag(list, 300, 100);
		waitRows(list, 15);
		row(list, 14);
		drag(list, 300, 100);
		final View noMore = list.findViewById(R.id.no_rlprogress);
		waitUntil("no more", () -> noMore.getVisibility() == View.VISIBLE);
		// getCount minus 2 leaves the data rows: still 15, with nothing appended after the end.
		assertEquals(15, list.getAdapter().getCount() - 2);
		// Another tab's list pages on again.
		click(ShareFragment.fragment.getView().findViewById(R.id.rb_new));
		waitRows(list, 12);
		settle();
		// Changing tabs reloads page 1 and hides the no-more footer, so paging can continue.
		assertEquals(View.GONE, noMore.getVisibility());
		row(list, 11);
		drag(list, 300, 100);
		waitRows(list, 15);
	}

	@Test
	public void feedRetriesFailedPageAndShowsDatesWithoutTime() throws Exception {
		// The 10 added plus 4 existing plus the two below make 16: a page of 12 and a page of 4.
		for (int i = 0; i < 10; i++) addShare("2", "求助" + i, "2026-11-01 08:0" + i + ":00");
		addShare("2", "只写了日期", "2026-09-30");
		addShare("2", "没写日期", "");
		VpContainerActivity main = startApp();
		final ListView list = shareTab(main);
		waitRows(list, 12);
		// Every feed request now throws, so the page 2 load fails with a toast and the progress
		// row is hidden again.
		backend.route("Api/Share/index", r -> { throw new IllegalStateException("down"); });
		row(list, 11);
		drag(list, 300, 100);
		waitUntil("the failure told", () -> "数据加载失败".equals(lastToast()));
		assertEquals(View.GONE, list.findViewById(R.id.rlprogress).getVisibility());
		// Registering ShareApi again lets the same drag load page 2.
		ShareApi.register(backend);
		row(list, 11);
		drag(list, 300, 100);
		waitRows(list, 16);
		assertEquals("求推荐靠谱的洗牙诊所", text(row(list, 11), R.id.tv_contents));
		assertEquals("想学日语，有推荐的培训班吗？", text(row(list, 12), R.id.tv_contents));
		// A date without a time is shown as stored, and an empty date shows as an empty string.
		assertEquals("2026-09-30", text(row(list, 14), R.id.tv_dates));
		assertEquals("", text(row(list, 15), R.id.tv_dates));
		// back in sight, the next page follows the rows shown
		stopAndStart(main);
		row(list, 15);
		drag(list, 300, 100);
		waitUntil("no more", () -> list.findViewById(R.id.no_rlprogress).getVisibility() == View.VISIBLE);
		assertEquals(16, list.getAdapter().getCount() - 2);
		// rb_pinglun on a row opens that share's detail, which also shows the empty date as empty.
		click(row(list, 15).findViewById(R.id.rb_pinglun));
		assertEquals("没写日期", text(detail(main), R.id.tv_contents));
		assertEquals("", text(detail(main), R.id.tv_dates));
	}

	@Test
	public void feedRefreshesWhenEmpty() throws Exception {
		backend.state.shares.clear();
		VpContainerActivity main = startApp();
		final ListView list = shareTab(main);
		// An empty first load shows a toast instead of rows.
		waitUntil("nothing to show", () -> ShadowToast.showedToast("暂时没有分享数据"));
		addShare("1", "第一条求助", "2026-11-02 08:00:00");
		drag(list, 20, 400);
		waitRows(list, 1);
		backend.state.shares.clear();
		drag(list, 20, 400);
		settle();
		// Refreshing onto an empty backend clears the earlier row, leaving only the header and
		// footer.
		assertEquals(0, list.getAdapter().getCount() - 2);
		addShare("1", "又一条求助", "2026-11-03 08:00:00");
		drag(list, 20, 400);
		waitUntil("refreshed", () -> list.getAdapter().getCount() == 3 && "又一条求助".equals(text(row(list, 0), R.id.tv_contents)));
		// an empty page sent as [] shows no rows
		backend.route("Api/Share/index", r -> Backend.ok(new JSONArray()));
		click(ShareFragment.fragment.getView().findViewById(R.id.rb_hot));
		waitUntil("no rows", () -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void pictureOpensViewerAtIt() throws Exception {
		VpContainerActivity main = startApp();
		ListView list = shareTab(main);
		waitRows(list, 4);
		GridView grid = (GridView) row(list, 3).findViewById(R.id.gv_sharePic);
		// Tapping picture 1 of row 3's grid opens the viewer on page 1 of that share's two
		// pictures.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		SpaceImageDetailActivity2 viewer = follow(main, SpaceImageDetailActivity2.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.gallery_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		String shown = null;
		// The shown page is the pager child whose left edge equals the pager's scrollX. Its
		// address comes from NetworkImageView's private mUrl.
		for (int k = 0; k < pager.getChildCount(); k++) {
			if (pager.getChildAt(k).getLeft() == pager.getScrollX()) shown = url((NetworkImageView) pager.getChildAt(k));
		}
		assertEquals("http://api.app.example/Uploads/share/81b.jpg", shown);
	}

	@Test
	public void likeCountsOnceAndNeedsLogin() throws Exception {
		VpContainerActivity main = startApp();
		ListView list = shareTab(main);
		waitRows(list, 4);
		// Without a login, the like button opens LoginActivity instead of liking.
		click(row(list, 1).findViewById(R.id.rb_zan));
		follow(main, LoginActivity.class);

		main = startLoggedIn();
		final ListView feed = shareTab(main);
		waitRows(feed, 4);
		click(row(feed, 1).findViewById(R.id.rb_zan));
		// Row 1 is share 83, and its count becomes 1 along with a toast.
		waitUntil("liked", () -> "已有1人点赞".equals(text(row(feed, 1), R.id.tv_good)));
		assertEquals("点赞成功", lastToast());
		// rows bound again after the like show their own counts
		assertEquals("已有0人点赞", text(row(feed, 3), R.id.tv_good));
		assertEquals("已有0人点赞", text(row(feed, 0), R.id.tv_good));
		assertEquals("已有1人点赞", text(row(feed, 1), R.id.tv_good));
		assertTrue(share("83").likes.contains("1"));
		// A second like is refused, and the backend keeps one like.
		click(row(feed, 1).findViewById(R.id.rb_zan));
		waitUntil("refused", () -> "已点赞过".equals(lastToast()));
		assertEquals(1, share("83").likes.size());
		// a like in the feed leaves the checked tab's list to later returns (the first after login reloads it)
		returnTo(main);
		click(ShareFragment.fragment.getView().findViewById(R.id.rb_hot));
		waitUntil("most viewed", () -> "想学日语，有推荐的培训班吗？".equals(text(row(feed, 1), R.id.tv_contents)));
		returnTo(main);
		assertEquals("想学日语，有推荐的培训班吗？", text(row(feed, 1), R.id.tv_contents));
	}

	@Test
	public void detailShowsPostWithComments() throws Exception {
		VpContainerActivity main = startApp();
		ListView list = shareTab(main);
		waitRows(list, 4);
		// Position 4 with id 3 is the fourth data row, after the header at 0.
		list.performItemClick(row(list, 3), 4, 3); // the last row
		View detail = detail(main);
		assertEquals("孩子发烧去医院，哪家儿科能预约挂号？", text(detail, R.id.tv_contents));
		assertEquals("13900000002", text(detail, R.id.tv_usernames));
		assertEquals("已有13人浏览", text(detail, R.id.tv_scannum));
		ListView comments = (ListView) detail.findViewById(R.id.mylistview);
		assertEquals(1, comments.getAdapter().getCount());
		assertEquals("仁心综合医院的儿科不错", text(comments.getAdapter().getView(0, null, comments), R.id.tv_comment));

		// Back returns to the feed. The comment button on another row then opens that row's
		// detail.
		main.onBackPressed();
		settle();
		click(row(list, 1).findViewById(R.id.rb_pinglun));
		assertEquals("求推荐靠谱的洗牙诊所", text(detail(main), R.id.tv_contents));
	}

	@Test
	public void commentAppearsUnderPostAndDetailLikeCounts() throws Exception {
		VpContainerActivity main = startLoggedIn();
		ListView list = shareTab(main);
		waitRows(list, 4);
		// Row 0 is share 84, opened here through its reply button.
		click(row(list, 0).findViewById(R.id.rb_huifu));
		final View detail = detail(main);
		// The comment button reveals the rl_fabiao input area. Sending it empty only shows a
		// toast.
		click(detail.findViewById(R.id.rb_pinglun));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_fabiao).getVisibility());
		click(detail.findViewById(R.id.btn_fabiao));
		assertEquals("请输入回复内容", lastToast());
		((EditText) detail.findViewById(R.id.et_rebackContext)).setText("去万达那家");
		click(detail.findViewById(R.id.btn_fabiao));
		final ListView comments = (ListView) detail.findViewById(R.id.mylistview);
		waitUntil("the comment", () -> comments.getAdapter().getCount() == 1);
		assertEquals("去万达那家", text(comments.getAdapter().getView(0, null, comments), R.id.tv_comment));
		// The comment is checked both in the detail list and in the backend's share.
		assertEquals("去万达那家", share("84").comments.get(0).text);

		click(detail.findViewById(R.id.rb_zan));
		waitUntil("liked", () -> "已有1人点赞".equals(text(detail, R.id.tv_good_)));
		click(detail.findViewById(R.id.rb_zan));
		waitUntil("refused", () -> "已点赞过".equals(lastToast()));
		// my help requests, reloaded after the like, leave no loading dialog
		click(main.findViewById(R.id.mine));
		settle();
		click(main.findViewById(R.id.rl_myShare));
		final ListView mine = (ListView) waitView(main, "my shares");
		waitUntil("my shares", () -> mine.getAdapter() != null && mine.getAdapter().getCount() == 3);
		assertNoLoadingDialog();
	}

	@Test
	public void postWithPicturesHeadsTheFeed() throws Exception {
		// Mounted external storage lets the picked photo be saved under the baoxiao folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VpContainerActivity main = startLoggedIn();
		ListView list = shareTab(main);
		waitRows(list, 4);
		click(ShareFragment.fragment.getView().findViewById(R.id.editebtn));
		settle();
		// the form's view made again while the form stays (as after a screen over it and back)
		FragmentManager fm = main.getSupportFragmentManager();
		Fragment submit = fm.findFragmentById(R.id.sharelayout);
		// Detaching and attaching the form in the sharelayout container rebuilds its view while
		// the fragment stays. The form must keep working through that.
		fm.beginTransaction().detach(submit).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(submit).commit();
		fm.executePendingTransactions();
		View form = submit.getView();
		click(form.findViewById(R.id.rb_shareSubmitbtn));
		assertEquals("请输入求助内容", lastToast());

		String path = pickPicture(main, form, R.id.iv_shareImageTwo);
		// The backend stores uploads keyed by uploadstemp/ plus the returned name.
		byte[] uploaded = backend.state.files.get("uploadstemp/" + path);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "baoxiao").listFiles();
		java.util.Arrays.sort(saved); // named by the time they were written
		// The uploaded bytes must equal the newest saved file. The sent image decodes at 500×700,
		// while the source is 800×600.
		assertArrayEquals(Files.readAllBytes(saved[saved.length - 1].toPath()), uploaded);
		Bitmap sent = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		assertEquals(500, sent.getWidth());
		assertEquals(700, sent.getHeight());

		((EditText) form.findViewById(R.id.edt_sharecontent)).setText("求助：哪里能配眼镜？");
		click(form.findViewById(R.id.rb_shareSubmitbtn));
		waitUntil("the post heads the feed", () -> "求助：哪里能配眼镜？".equals(text(row(list, 0), R.id.tv_contents)));
		assertEquals("提交求助成功", lastToast());
		State.Share posted = backend.state.shares.get(backend.state.shares.size() - 1);
		// The new share's pictures field joins to the host and Uploadstemp path of the uploaded
		// name.
		assertEquals("api.app.example/Uploadstemp/" + path, String.join(",", posted.pictures));
	}

	@Test
	public void myHelpRequestsPageAndPost() throws Exception {
		// These four user-1 shares plus three existing ones make 7: a first page of 6 and one more
		// row.
		for (int i = 2; i < 4; i++) addShare("1", "我的求助" + i, "2026-09-0" + (i + 1) + " 08:00:00");
		addShare("1", "只写了日期", "2026-09-02");
		addShare("1", "没写日期", "");
		VpContainerActivity main = startLoggedIn();
		click(main.findViewById(R.id.mine));
		settle();
		click(main.findViewById(R.id.rl_myShare));
		final ListView list = (ListView) waitView(main, "my shares");
		waitUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		// This list has no header offset: at(list, i) uses raw positions, and the count equals the
		// rows.
		list.setSelection(list.getCount() - 1);
		drag(list, 300, 100);
		waitUntil("second page", () -> list.getAdapter().getCount() == 7);
		assertEquals("2026-09-02", text(at(list, 4), R.id.tv_dates));
		assertEquals("", text(at(list, 5), R.id.tv_dates));
		// back in sight, the next page follows the rows shown
		stopAndStart(main);
		list.setSelection(list.getCount() - 1);
		drag(list, 300, 100);
		waitUntil("no more", () -> "没有更多数据".equals(lastToast()));
		assertEquals(7, list.getAdapter().getCount());

		click(at(list, 0).findViewById(R.id.rb_zan));
		waitUntil("liked", () -> "已有1人点赞".equals(text(at(list, 0), R.id.tv_good)));

		// Posting from the member's list reloads it to one page of 6, with the new share placed
		// after the liked one.
		click(MyShareFragment.fragment.getView().findViewById(R.id.editebtn));
		settle();
		View form = main.getSupportFragmentManager().findFragmentById(R.id.mysharelayout).getView();
		((EditText) form.findViewById(R.id.edt_sharecontent)).setText("我的新求助");
		click(form.findViewById(R.id.rb_shareSubmitbtn));
		waitUntil("the new post listed after the liked one", () -> list.getAdapter().getCount() == 6
				&& "我的新求助".equals(((ShareListEntify) list.getAdapter().getItem(1)).shareContent));
	}

	@Test
	public void myHelpRequestsTellFailedLoads() throws Exception {
		for (int i = 0; i < 4; i++) addShare("1", "我的求助" + i, "2026-09-0" + (i + 1) + " 08:00:00");
		// The member list's path throws before the first open, so that open ends with a toast and
		// no lingering dialog.
		backend.route("Api/Member/share", r -> { throw new IllegalStateException("down"); });
		VpContainerActivity main = startLoggedIn();
		click(main.findViewById(R.id.mine));
		settle();
		click(main.findViewById(R.id.rl_myShare));
		waitUntil("the failure told", () -> "数据加载失败".equals(lastToast()));
		assertNoLoadingDialog();

		ShareApi.register(backend);
		main.onBackPressed();
		settle();
		click(main.findViewById(R.id.rl_myShare));
		final ListView list = (ListView) waitView(main, "my shares");
		waitUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		// The path fails again for page 2. The toast and the hidden progress row together show
		// that the load ended.
		backend.route("Api/Member/share", r -> { throw new IllegalStateException("down"); });
		list.setSelection(list.getCount() - 1);
		drag(list, 300, 100);
		waitUntil("the failure told", () -> "数据加载失败".equals(lastToast()) && list.findViewById(R.id.rlprogress).getVisibility() == View.GONE);
		ShareApi.register(backend);
		list.setSelection(list.getCount() - 1);
		drag(list, 300, 100);
		waitUntil("second page", () -> list.getAdapter().getCount() == 7);
		// After the retry, the 7 rows include 我的求助0 at index 5.
		assertEquals("我的求助0", ((ShareListEntify) list.getAdapter().getItem(5)).shareContent);
	}

	@Test
	public void feedPutsMostLikedFirst() throws Exception {
		// A like from another user on share 81 is enough to put it first, ahead of the share that
		// otherwise heads the list.
		share("81").likes.add("2");
		ListView list = shareTab(startApp());
		waitRows(list, 4);
		assertEquals("已有1人点赞", text(row(list, 0), R.id.tv_good));
		assertEquals("周末KTV聚会，哪家包间划算？", text(row(list, 1), R.id.tv_contents));
	}

	// Helpers

	private VpContainerActivity startLoggedIn() throws Exception {
		// The stored login details make the app log in on start. The caller waits for
		// HappyApp.loginFlag before using the screens.
		SharePreferencesUtil.RememberLoginInfo(RuntimeEnvironment.getApplication(), "13800000001", "123456");
		VpContainerActivity main = startApp();
		waitUntil("login", () -> HappyApp.loginFlag);
		return main;
	}

	/** The app goes to the background and comes back. */
	private static void returnTo(VpContainerActivity main) throws Exception {
		// Pause and resume only, without stop, as when something briefly covers the screen.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		settle();
	}

	/** The app goes out of sight and comes back. */
	private static void stopAndStart(VpContainerActivity main) throws Exception {
		// The calls follow the activity lifecycle order from pause through resume, as when the
		// screen leaves sight and returns.
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(main);
		in.callActivityOnStop(main);
		in.callActivityOnRestart(main);
		in.callActivityOnStart(main);
		in.callActivityOnResume(main);
		settle();
	}

	/** Once the delayed dismissals have run, no loading dialog shows. */
	private static void assertNoLoadingDialog() {
		// Idling two seconds of looper time runs the delayed dismissals before each shown dialog
		// is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	private static ListView shareTab(VpContainerActivity main) throws Exception {
		// The static field may still hold a fragment from an earlier activity, so it must belong
		// to main and have a view.
		waitUntil("share page", () -> ShareFragment.fragment != null && ShareFragment.fragment.getActivity() == main
				&& ShareFragment.fragment.getView() != null);
		click(main.findViewById(R.id.share));
		return (ListView) ShareFragment.fragment.getView().findViewById(R.id.comonlistview);
	}

	private static void waitRows(final ListView list, final int n) throws Exception {
		// Two adapter items are the header and footer. More than one child means the list has laid
		// out real rows.
		waitUntil(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == n
				&& list.getChildCount() > 1);
	}

	/** Data row i of the feed (after its header), laid out. */
	private static View row(ListView list, int i) {
		return at(list, i + 1);
	}

	private static View at(ListView list, int position) {
		// setSelection and an idle lay the row out. The child index is the position minus the
		// first visible position.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void assertRow(ListView list, int i, String... texts) {
		View row = row(list, i);
		// The expected texts are given in the order of these ids: user, content, date, views,
		// likes.
		int[] ids = {R.id.tv_usernames, R.id.tv_contents, R.id.tv_dates, R.id.tv_scannum, R.id.tv_good};
		for (int k = 0; k < ids.length; k++) assertEquals(texts[k], text(row, ids[k]));
	}

	private static View detail(final VpContainerActivity main) throws Exception {
		// The detail replaces the feed in the sharelayout container, so its fragment and view are
		// waited for there.
		waitUntil("detail", () -> main.getSupportFragmentManager().findFragmentById(R.id.sharelayout) instanceof ShareDetailFragment
				&& main.getSupportFragmentManager().findFragmentById(R.id.sharelayout).getView() != null);
		return main.getSupportFragmentManager().findFragmentById(R.id.sharelayout).getView();
	}

	private static View waitView(final VpContainerActivity main, String what) throws Exception {
		// As in shareTab, the static MyShareFragment must belong to main and have a view.
		waitUntil(what, () -> MyShareFragment.fragment != null && MyShareFragment.fragment.getActivity() == main
				&& MyShareFragment.fragment.getView() != null);
		return MyShareFragment.fragment.getView().findViewById(R.id.comonlistview);
	}

	/** A slow drag (no fling) from y1 to y2. */
	private static void drag(View v, float y1, float y2) {
		// Ten moves 100 ms apart, then the up event at 2 s, keep the speed low so no fling
		// follows. For example, drag(list, 300, 100) steps 300, 280, …, 100.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y1, 0));
		for (int k = 1; k <= 10; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100, MotionEvent.ACTION_MOVE, 100, y1 + (y2 - y1) * k / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, y2, 0));
		// One second of looper time lets a spring-back at either end finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a spring back at an end
	}

	/** Picks a photo for the slot through SelectPicActivity and the album; returns the uploaded path. */
	private static String pickPicture(VpContainerActivity main, View form, int slot) throws Exception {
		click(form.findViewById(slot));
		SelectPicActivity select = follow(main, SelectPicActivity.class);
		click(select.findViewById(R.id.btn_pick_photo));
		// The album intent is captured rather than run. A real JPEG is written and handed back as
		// the activity result.
		Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
		File photo = new File(select.getCacheDir(), "album.jpg");
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		final NetworkImageView image = (NetworkImageView) form.findViewById(slot);
		waitUntil("the preview", () -> url(image) != null);
		String url = url(image);
		assertTrue(url, url.startsWith("http://api.app.example/Uploadstemp/"));
		// The returned name is the last path segment of the preview address, which is the uploaded
		// file's name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private static String url(NetworkImageView image) throws Exception {
		// NetworkImageView keeps its address in the private mUrl, read here by reflection. It
		// stays null until an address is set.
		java.lang.reflect.Field f = NetworkImageView.class.getDeclaredField("mUrl");
		f.setAccessible(true);
		return (String) f.get(image);
	}

	private static State.Share share(String id) {
		// Returns null when no share has the id.
		for (State.Share s : backend.state.shares) if (s.id.equals(id)) return s;
		return null;
	}

	private static State.Share addShare(String userId, String content, String date) {
		State.Share s = new State.Share();
		// Ids come from the state's own counter, so added shares do not clash with existing ones.
		s.id = backend.state.newId();
		s.userId = userId;
		s.content = content;
		s.date = date;
		backend.state.shares.add(s);
		return s;
	}
}
