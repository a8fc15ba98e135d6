/*
 * Robolectric tests that drive the home screen, the category seller list, the two search lists and
 * the Near screen through their real views, after shaping the data by editing backend.state before
 * or during a test. Each test starts the app, waits for a fragment or for list contents with the
 * polling helpers, opens filter popups and picks from them, and forces the next page with
 * scrollToEnd. The static helpers at the end are shared with SellerDetailTest. They read row names
 * from adapter items by reflection, locate popups through Robolectric's latest PopupWindow, and
 * idle the main looper so posted work runs before the next assertion.
 */
package com.syrovik.happy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrovik.happy.ui.VpContainerActivity;
import com.syrovik.happy.ui.fragment.HomeFragment;
import com.syrovik.happy.ui.fragment.NearFragment;
import com.syrovik.happy.ui.fragment.SearchSellerListFragment;
import com.syrovik.happy.ui.fragment.SellerDetailFragment;
import com.syrovik.happy.ui.fragment.SellerListFragment;
import com.syrovik.happy.view.AutoListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.SellerApi;
import standin.State;

/** Home, the seller lists, search, filters and near. */
public class SellerTest extends AppTestBase {

	@Test
	public void homeTickersScrollAndOpenTheirSeller() throws Exception {
		// The two home lists start with five rows each. After 300 ms of looper time, their scroll
		// containers have moved off zero, which shows they scroll on their own.
		VpContainerActivity main = startApp();
		ListView newSellers = (ListView) main.findViewById(R.id.newSellerLV);
		assertEquals(5, newSellers.getAdapter().getCount());
		ListView today = (ListView) main.findViewById(R.id.todayBXListview);
		assertEquals(5, today.getAdapter().getCount());
		// getView binds position 4 straight from the adapter, so its texts can be read without
		// laying the row out on screen.
		View school = today.getAdapter().getView(4, null, today); // 匠心职业技能学校: two slips confirmed
		assertEquals("2", ((TextView) school.findViewById(R.id.tv_xfMoney)).getText().toString());
		assertEquals("180.00", ((TextView) school.findViewById(R.id.tv_bxMoney)).getText().toString());
		// Running 300 ms of delayed main-looper work is what moves the tickers; without it both
		// getScrollY calls would still return 0.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertNotEquals(0, main.findViewById(R.id.newseller).getScrollY());
		assertNotEquals(0, main.findViewById(R.id.todayNum).getScrollY());
		// A null view with position 0 is enough here, because the list's click handler picks the
		// seller by position.
		newSellers.performItemClick(null, 0, 0);
		assertEquals("星光KTV", text(waitFor(main, SellerDetailFragment.class), R.id.sellerName));
	}

	@Test
	public void homeDataWithoutCategoriesOrAreasShowsEmptyLists() throws Exception {
		// With no categories and no areas, the home grid and both filter popups must still open,
		// just with zero entries.
		backend.state.categories.clear();
		backend.state.areas.clear();
		VpContainerActivity main = startApp();
		View home = waitFor(main, HomeFragment.class).getView();
		GridView grid = (GridView) home.findViewById(R.id.catagoryGridview);
		// The grid's adapter is set only once the home data has arrived, so the count is read
		// after that point.
		waitUntil("category grid", () -> grid.getAdapter() != null);
		assertEquals(0, grid.getAdapter().getCount());
		((EditText) home.findViewById(R.id.et_search)).setText("医院");
		// The search button with "医院" opens the category list screen, whose two popups are checked
		// for empty group lists.
		click(home.findViewById(R.id.im_search_));
		View screen = waitFor(main, SellerListFragment.class).getView();
		click(screen.findViewById(R.id.menupopu));
		assertEquals(0, ((ListView) popup().findViewById(R.id.lvGroup)).getCount());
		click(screen.findViewById(R.id.areapopu));
		assertEquals(0, ((ListView) popup().findViewById(R.id.lv_area_group)).getCount());
	}

	@Test
	public void categoryListsSortedByRateAndPagesToTheEnd() throws Exception {
		// The ten added sellers have rates 1..10. With the three existing 医疗健康 sellers this makes
		// 13 rows: a first page of 12 and one row left for page 2.
		addSellers("诊所", "1", 10); // 13 sellers in 医疗健康: two pages of 12
		VpContainerActivity main = startApp();
		// Cell 0 is 医疗健康. The first page is ordered by rate, highest first, so 诊所9 (rate 9) comes
		// before 诊所8 (rate 8).
		AutoListView list = openCategory(main, 0, 12);
		List<String> names = names(list);
		assertEquals(Arrays.asList("康宁体检中心", "仁心综合医院", "诊所9", "微笑口腔诊所", "诊所8"), names.subList(0, 5));
		// A null entry in the sellers makes the page 2 request fail. The list must end that load,
		// hiding its progress row, and stay able to retry.
		backend.state.sellers.add(null); // the stand-in fails page 2
		scrollToEnd(list);
		// The last adapter position is the footer. Its rlprogress is the view polled until the
		// failed load hides it.
		View loading = list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.rlprogress);
		waitUntil("the failed load ends", () -> loading.getVisibility() == View.GONE);
		backend.state.sellers.remove(null);
		// With the null removed, the same scroll loads page 2 and the list reaches all 13 names.
		scrollToEnd(list);
		waitUntil("page 2", () -> names(list).size() == 13);
		assertEquals("诊所10", names(list).get(12)); // the next page is appended, not sorted in
		// The toast record is cleared so that only a toast from this third scroll can satisfy
		// waitToast.
		ShadowToast.reset();
		// With all 13 rows shown, a third page finds nothing: a toast, and the footer switches to
		// its no_rlprogress view.
		scrollToEnd(list);
		waitToast("已经没有更多数据了");
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.no_rlprogress).getVisibility());
		// Row positions count from one, after a header at 0, so the 13th name sits at position 13.
		list.performItemClick(null, 13, 0); // the last row
		assertEquals("诊所10", text(waitFor(main, SellerDetailFragment.class), R.id.sellerName));
	}

	@Test
	public void searchFromHomeAndTopBar() throws Exception {
		// The home search button and the home keyboard action open different screens:
		// SellerListFragment for the button, SearchSellerListFragment for the keyboard.
		VpContainerActivity main = startApp();
		View home = waitFor(main, HomeFragment.class).getView();
		EditText box = (EditText) home.findViewById(R.id.et_search);
		click(home.findViewById(R.id.im_search_));
		// An empty search box only shows a toast and stays on Home.
		waitToast("请输入搜索内容");
		box.setText("口腔");
		click(home.findViewById(R.id.im_search_));
		AutoListView list = (AutoListView) waitFor(main, SellerListFragment.class).getView().findViewById(R.id.lv_sellerList);
		waitUntil("button search", () -> names(list).equals(Arrays.asList("微笑口腔诊所")));
		box.setText("医院");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchSellerListFragment search = waitFor(main, SearchSellerListFragment.class);
		ListView found = (ListView) search.getView().findViewById(R.id.lv_sellerList);
		waitUntil("keyboard search", () -> names(found).equals(Arrays.asList("仁心综合医院")));
		found.performItemClick(null, 1, 0);
		assertEquals("仁心综合医院", text(waitFor(main, SellerDetailFragment.class), R.id.sellerName));
		// popBackStackImmediate leaves the detail screen at once, so the search fragment's view
		// can be read on the next line.
		main.getSupportFragmentManager().popBackStackImmediate();
		EditText bar = (EditText) search.getView().findViewById(R.id.navigationbar).findViewById(R.id.et_search);
		bar.setText("美");
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Passing the first search fragment as excluded makes waitFor return the new instance that
		// the top bar's keyboard search opens.
		SearchSellerListFragment again = waitFor(main, SearchSellerListFragment.class, search);
		ListView rows = (ListView) again.getView().findViewById(R.id.lv_sellerList);
		waitUntil("top bar search", () -> names(rows).equals(Arrays.asList("悦颜美容会所", "丝语美发沙龙")));
		EditText againBar = (EditText) again.getView().findViewById(R.id.navigationbar).findViewById(R.id.et_search);
		againBar.setText("KTV");
		// The search icon refills the same list in place, so rows is polled rather than a new
		// fragment.
		click(again.getView().findViewById(R.id.im_search));
		waitUntil("icon search", () -> names(rows).equals(Arrays.asList("星光KTV")));
	}

	@Test
	public void pagesAndTapsFollowTheListShown() throws Exception {
		// The 13 added 茶馆 are in category 4 and area 4. With 星光KTV this gives 14 rows in 休闲娱乐 and
		// in 成华区, which is 12 on page 1 and 2 on page 2.
		addSellers("茶馆", "4", 13); // with 星光KTV, 14 in 休闲娱乐 and in 成华区: two pages
		VpContainerActivity main = startApp();
		AutoListView list = openCategory(main, 3, 12);
		View screen = waitFor(main, SellerListFragment.class).getView();
		click(screen.findViewById(R.id.menupopu));
		// The adapter is kept so the wait can tell when the menu pick has swapped in a new one.
		Adapter home = list.getAdapter();
		pick(popup(), R.id.lvGroup, 3); // 休闲娱乐 in the menu, then a search: its pages follow the search
		waitUntil("休闲娱乐", () -> list.getAdapter() != home);
		((EditText) screen.findViewById(R.id.navigationbar).findViewById(R.id.et_search)).setText("茶馆");
		click(screen.findViewById(R.id.im_search));
		// The keyword search inside the category returns 12 茶馆 rows and never 星光KTV, which does
		// not match the keyword.
		waitUntil("search", () -> names(list).size() == 12 && !names(list).contains("星光KTV"));
		scrollToEnd(list);
		// Page 2 of the search keeps the keyword: it adds only the 13th 茶馆, not the non-matching
		// sellers of the category.
		waitUntil("search page 2", () -> names(list).size() == 13);
		// The helper leaves the list screen again, so Home is back on top for the keyboard search.
		areaThenMenuClosed(main, screen, list);
		EditText box = (EditText) waitFor(main, HomeFragment.class).getView().findViewById(R.id.et_search);
		box.setText("茶馆");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		View page = waitFor(main, SearchSellerListFragment.class).getView();
		ListView found = (ListView) page.findViewById(R.id.lv_sellerList);
		// The keyboard search on Home opens SearchSellerListFragment, whose own menu and area
		// filters are exercised next.
		waitUntil("keyboard search", () -> names(found).size() == 12);
		click(page.findViewById(R.id.menupopu));
		View popup = popup();
		pick(popup, R.id.lvGroup, 2);
		// Group 2 has a second level. Picking its entry 0 narrows the search list to the one 美发
		// seller.
		pick(popup, R.id.seconCataGroup, 0); // 美发
		waitUntil("美发", () -> names(found).equals(Arrays.asList("丝语美发沙龙")));
		click(page.findViewById(R.id.menupopu));
		pick(popup(), R.id.lvGroup, 3); // 休闲娱乐, with no second level: 美发 no longer applies
		// The 12 rows are the first page of the 14 休闲娱乐 sellers, so the keyword no longer limits
		// this list.
		waitUntil("休闲娱乐 in the search list", () -> names(found).size() == 12);
		backend.state.sellers.add(null); // the stand-in fails page 2
		scrollToEnd(found);
		// The footer's progress row is polled. Once it is GONE, the failed page 2 has ended and a
		// retry can start.
		View loading = found.getAdapter().getView(found.getCount() - 1, null, found).findViewById(R.id.rlprogress);
		waitUntil("the failed load ends", () -> loading.getVisibility() == View.GONE);
		backend.state.sellers.remove(null);
		scrollToEnd(found);
		// The retried page 2 brings the list to all 14.
		waitUntil("休闲娱乐 page 2", () -> names(found).size() == 14);
		areaThenMenuClosed(main, page, found);
		click(page.findViewById(R.id.menupopu)); // a category, then a search, then a tap
		pick(popup(), R.id.lvGroup, 3);
		// Picking 休闲娱乐 again clears the earlier area and keyword, returning the first 12 of 14.
		waitUntil("休闲娱乐 again", () -> names(found).size() == 12);
		((EditText) page.findViewById(R.id.navigationbar).findViewById(R.id.et_search)).setText("KTV");
		click(page.findViewById(R.id.im_search));
		waitUntil("KTV", () -> names(found).equals(Arrays.asList("星光KTV")));
		assertEquals(2, found.getFooterViewsCount()); // the list's own and the screen's, once
		found.performItemClick(null, 1, 0);
		assertEquals("星光KTV", text(waitFor(main, SellerDetailFragment.class), R.id.sellerName));
	}

	/** 成华区, then the category menu closed without a pick: page 2 and the last row are the area's. */
	private static void areaThenMenuClosed(VpContainerActivity main, View screen, ListView list) throws Exception {
		// Area index 3 is 成华区, which holds all 14 rows of the two pages.
		click(screen.findViewById(R.id.areapopu));
		Adapter shown = list.getAdapter();
		pick(popup(), R.id.lv_area_group, 3);
		// Both conditions are needed: the old adapter may already show 12 rows, so only a new
		// adapter proves the area reload has finished.
		waitUntil("成华区", () -> list.getAdapter() != shown && names(list).size() == 12);
		click(screen.findViewById(R.id.menupopu));
		// Dismissing the category popup without a pick must keep the area filter for the next page
		// and for taps.
		popupWindow().dismiss();
		scrollToEnd(list);
		waitUntil("成华区 page 2", () -> names(list).size() == 14);
		// Position 14 is the 14th row after the header. In 成华区 that row is 茶馆13.
		list.performItemClick(null, 14, 0);
		assertEquals("茶馆13", text(waitFor(main, SellerDetailFragment.class), R.id.sellerName));
		// The helper pops the detail screen so the caller is back on its list.
		main.getSupportFragmentManager().popBackStackImmediate();
	}

	@Test
	public void categoryAndAreaFiltersNarrowTheList() throws Exception {
		VpContainerActivity main = startApp();
		// Cell 0 opens 医疗健康 with its three sellers.
		AutoListView list = openCategory(main, 0, 3);
		View screen = waitFor(main, SellerListFragment.class).getView();
		click(screen.findViewById(R.id.menupopu));
		View popup = popup();
		pick(popup, R.id.lvGroup, 0);
		// A group with second-level entries reveals the seconCataGroup list inside the same popup.
		assertEquals(View.VISIBLE, popup.findViewById(R.id.seconCataGroup).getVisibility());
		pick(popup, R.id.seconCataGroup, 1);
		waitUntil("口腔诊所", () -> names(list).equals(Arrays.asList("微笑口腔诊所")));
		assertEquals("口腔诊所", ((TextView) screen.findViewById(R.id.catagoryText)).getText().toString());
		click(screen.findViewById(R.id.areapopu));
		// Area 0 has no 口腔诊所 seller, so the list empties and a toast says so.
		pick(popup(), R.id.lv_area_group, 0);
		waitToast("该分类没有数据");
		assertTrue(names(list).isEmpty());
		click(screen.findViewById(R.id.areapopu));
		Adapter shown = list.getAdapter();
		pick(popup(), R.id.lv_area_group, 1);
		// The catagoryText and areaText headers show the labels of the current picks.
		waitUntil("青羊区", () -> list.getAdapter() != shown && names(list).equals(Arrays.asList("微笑口腔诊所")));
		assertEquals("青羊区", ((TextView) screen.findViewById(R.id.areaText)).getText().toString());
		click(screen.findViewById(R.id.menupopu));
		pick(popup(), R.id.lvGroup, 3); // 休闲娱乐, with no second level: 口腔诊所 no longer applies
		waitUntil("休闲娱乐", () -> names(list).equals(Arrays.asList("星光KTV")));
		click(screen.findViewById(R.id.areapopu));
		// The rows before and after the 成华区 pick are the same single seller, so only the adapter
		// change shows the reload has happened.
		Adapter category = list.getAdapter();
		pick(popup(), R.id.lv_area_group, 3);
		waitUntil("成华区", () -> list.getAdapter() != category && names(list).equals(Arrays.asList("星光KTV")));
		click(screen.findViewById(R.id.menupopu));
		popupWindow().dismiss(); // closed without a pick
		// Position 1 is the first row after the header. The tap must open 星光KTV even though the
		// menu was just closed without a pick.
		list.performItemClick(null, 1, 0);
		assertEquals("星光KTV", text(waitFor(main, SellerDetailFragment.class), R.id.sellerName));
	}

	@Test
	public void nearShowsTheFixAndListsNearestFirst() throws Exception {
		// The location is set through system properties before the first start, so both starts
		// below see the same position.
		chengdu();
		// The first start only runs Near once; every assertion below runs on the second start.
		nearAfterFix(startApp()); // an earlier Near in this process
		VpContainerActivity main = startApp();
		View near = nearAfterFix(main);
		AutoListView list = (AutoListView) near.findViewById(R.id.lv_nearList);
		// The two 医疗 sellers near the location are listed nearest first.
		waitUntil("医疗 near by", () -> names(list).equals(Arrays.asList("仁心综合医院", "微笑口腔诊所")));
		View bar = near.findViewById(R.id.navigationbar);
		click(bar.findViewById(R.id.im_search));
		waitToast("请输入搜索内容");
		((EditText) bar.findViewById(R.id.et_search)).setText("美");
		click(bar.findViewById(R.id.im_search));
		waitUntil("search", () -> names(list).equals(Arrays.asList("丝语美发沙龙", "悦颜美容会所")));
		// Distances are shown in whole metres: 609m for row 1 before 2403m for row 2.
		assertEquals(Arrays.asList("609m", "2403m"), Arrays.asList(distance(list, 1), distance(list, 2)));
		click(near.findViewById(R.id.menupopu_));
		// Group 3 of the Near menu is 休闲娱乐, which leaves 星光KTV alone.
		pick(popup(), R.id.lvGroup, 3);
		waitUntil("休闲娱乐", () -> names(list).equals(Arrays.asList("星光KTV")));
		click(near.findViewById(R.id.areapopu_));
		Adapter category = list.getAdapter();
		pick(popup(), R.id.lv_area_group, 3); // 成华区
		waitUntil("成华区", () -> list.getAdapter() != category && names(list).equals(Arrays.asList("星光KTV")));
		click(near.findViewById(R.id.menupopu_));
		popupWindow().dismiss(); // closed without a pick
		list.performItemClick(null, 1, 0);
		assertEquals("星光KTV", text(waitFor(main, SellerDetailFragment.class), R.id.sellerName));
		click(near.findViewById(R.id.areapopu_));
		pick(popup(), R.id.lv_area_group, 0); // 锦江区 has no 休闲娱乐 seller
		// An empty area result on Near uses its own toast text, and the list is emptied.
		waitToast("没有更多商家数据");
		assertEquals(Arrays.asList(), names(list));
		click(near.findViewById(R.id.nearpopu_));
		pick(popup(), R.id.lv_near_group, 0); // 1000 m
		waitToast("没有更多数据");
		// The near popup's first entry sets nearText to 1000m.
		assertEquals("1000m", ((TextView) near.findViewById(R.id.nearText)).getText().toString());
	}

	@Test
	public void searchThenLoadMoreKeepsTheKeyword() throws Exception {
		// These are 13 茶馆 sellers, so each search gives a first page of 12 and one row on page 2.
		addSellers("茶馆", "4", 13);
		chengdu();
		VpContainerActivity main = startApp();
		View home = waitFor(main, HomeFragment.class).getView();
		EditText box = (EditText) home.findViewById(R.id.et_search);
		box.setText("茶馆");
		click(home.findViewById(R.id.im_search_));
		View screen = waitFor(main, SellerListFragment.class).getView();
		AutoListView list = (AutoListView) screen.findViewById(R.id.lv_sellerList);
		// Each round checks that page 2 still carries the keyword. The round then starts a new
		// top-bar search that the next round, or the code after the loop, relies on.
		for (int round = 0; round < 2; round++) { // the home button's search, then the top bar's
			waitUntil("page 1", () -> names(list).size() == 12);
			scrollToEnd(list);
			waitUntil("page 2", () -> names(list).size() == 13);
			((EditText) screen.findViewById(R.id.navigationbar).findViewById(R.id.et_search)).setText("茶馆");
			click(screen.findViewById(R.id.im_search));
		}
		// The home box still holds 茶馆, so the keyboard action opens SearchSellerListFragment with
		// the same keyword.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) waitFor(main, SearchSellerListFragment.class).getView().findViewById(R.id.lv_sellerList);
		waitUntil("keyboard page 1", () -> names(found).size() == 12);
		scrollToEnd(found);
		waitUntil("keyboard page 2", () -> names(found).size() == 13);
		View near = nearAfterFix(main);
		AutoListView nearby = (AutoListView) near.findViewById(R.id.lv_nearList);
		((EditText) near.findViewById(R.id.navigationbar).findViewById(R.id.et_search)).setText("茶馆");
		// On Near the keyword is typed in its own navigation bar. Page 2 must append the 13th row
		// rather than replace page 1.
		click(near.findViewById(R.id.navigationbar).findViewById(R.id.im_search));
		waitUntil("near page 1", () -> names(nearby).size() == 12);
		scrollToEnd(nearby);
		waitUntil("near page 2", () -> names(nearby).size() == 13); // appended
	}

	@Test
	public void filtersShowAfterAnEmptyFirstPage() throws Exception {
		VpContainerActivity main = startApp();
		View home = waitFor(main, HomeFragment.class).getView();
		EditText box = (EditText) home.findViewById(R.id.et_search);
		// The first page is empty, with a toast, and the filter popups must still work afterwards.
		box.setText("无此商家");
		click(home.findViewById(R.id.im_search_));
		waitToast("没有更多数据");
		View screen = waitFor(main, SellerListFragment.class).getView();
		click(screen.findViewById(R.id.menupopu));
		pick(popup(), R.id.lvGroup, 3); // 休闲娱乐
		ListView list = (ListView) screen.findViewById(R.id.lv_sellerList);
		waitUntil("休闲娱乐", () -> names(list).equals(Arrays.asList("星光KTV")));
		// The box still holds the unmatched text, so this keyboard search opens an empty search
		// list, announced by the category toast.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitToast("该分类没有数据");
		View search = waitFor(main, SearchSellerListFragment.class).getView();
		click(search.findViewById(R.id.menupopu));
		pick(popup(), R.id.lvGroup, 3);
		ListView found = (ListView) search.findViewById(R.id.lv_sellerList);
		waitUntil("休闲娱乐 in the search list", () -> names(found).equals(Arrays.asList("星光KTV")));
		click(search.findViewById(R.id.areapopu));
		// Area 0 with 休闲娱乐 matches nothing, so the single row must go too.
		pick(popup(), R.id.lv_area_group, 0); // 锦江区 has no 休闲娱乐: no rows stay
		waitToast("该区域没有商家数据");
		waitUntil("no rows", () -> names(found).isEmpty());
	}

	@Test
	public void nearTakesTheAreaPickedOnAList() throws Exception {
		chengdu();
		VpContainerActivity main = startApp();
		// Near is opened first so its view can be polled after the list screen sends the area to
		// it.
		View near = nearAfterFix(main);
		openCategory(main, 0, 3);
		View screen = waitFor(main, SellerListFragment.class).getView();
		click(screen.findViewById(R.id.areapopu));
		// Area 1 is 青羊区. Tapping nearpopu on the list screen then switches to Near with that area
		// applied.
		pick(popup(), R.id.lv_area_group, 1); // 青羊区
		click(screen.findViewById(R.id.nearpopu));
		AutoListView list = (AutoListView) near.findViewById(R.id.lv_nearList);
		waitUntil("青羊区 near by", () -> names(list).equals(Arrays.asList("微笑口腔诊所")));
		// Near's areaText shows the area that was carried over.
		assertEquals("青羊区", ((TextView) near.findViewById(R.id.areaText)).getText().toString());
		openCategory(main, 0, 3); // the list again: 附近 cleared the back stack
		View again = waitFor(main, SellerListFragment.class).getView();
		click(again.findViewById(R.id.areapopu));
		pick(popup(), R.id.lv_area_group, 2); // 武侯区: its 医疗健康 seller is over 3 km away
		click(again.findViewById(R.id.nearpopu));
		// Both checks are needed: the empty list alone does not prove that the 武侯区 pick reached
		// Near.
		waitUntil("武侯区 near by", () -> names(list).isEmpty()
				&& "武侯区".equals(((TextView) near.findViewById(R.id.areaText)).getText().toString()));
	}

	@Test
	public void nearLoadMoreShowsWhereTheNewRowsStart() throws Exception {
		// Counts used below: 24 茶馆 plus 星光KTV makes 25 in 休闲娱乐, which is pages of 12, 12 and 1.
		addSellers("茶馆", "4", 24); // with 星光KTV, two pages of 12 and one row
		// The 12 added 美发 sellers plus 丝语美发沙龙 make 13: a page of 12 and one row.
		addSellers("美发", "3", 12); // with 丝语美发沙龙, a page of 12 and one row
		// The regex keeps only the added 美发N sellers. Giving them subCategory 31 puts them under
		// the second-level entry picked at index 0 below.
		for (State.Seller s : backend.state.sellers) if (s.id.matches("美发\\d+")) s.subCategory = "31";
		chengdu();
		View near = nearAfterFix(startApp());
		AutoListView list = (AutoListView) near.findViewById(R.id.lv_nearList);
		click(near.findViewById(R.id.menupopu_));
		View popup = popup();
		pick(popup, R.id.lvGroup, 2);
		pick(popup, R.id.seconCataGroup, 0); // 美发
		waitUntil("美发", () -> names(list).size() == 12);
		scrollToEnd(list);
		// 丝语美发沙龙 arrives as the 13th row, on page 2.
		waitUntil("美发 page 2", () -> names(list).size() == 13 && names(list).contains("丝语美发沙龙"));
		click(near.findViewById(R.id.menupopu_));
		pick(popup(), R.id.lvGroup, 3); // 休闲娱乐, with no second level
		waitUntil("page 1", () -> names(list).size() == 12);
		click(near.findViewById(R.id.nearpopu_));
		Adapter category = list.getAdapter();
		// All added 茶馆 lie within 1000 m. At lat 30.66 the largest offset is 24 × 0.0001° of
		// longitude, roughly 230 m.
		pick(popup(), R.id.lv_near_group, 0); // 1000 m: the 茶馆 but not 星光KTV
		waitUntil("1000 m", () -> list.getAdapter() != category && names(list).size() == 12);
		// AutoListView's private loadingView is read by reflection, so its visibility can be
		// watched during the failed load.
		View loading = ReflectionHelpers.getField(list, "loadingView");
		// Every request on this path now throws, so the page 2 load must show the loading view and
		// then hide it.
		backend.route("Api/merchan/index", r -> { throw new IllegalStateException("the server fails"); });
		scrollToEnd(list);
		assertEquals(View.VISIBLE, loading.getVisibility());
		waitUntil("the failed page 2", () -> loading.getVisibility() == View.GONE);
		// Registering the SellerApi handlers again lets the next page 2 load succeed.
		SellerApi.register(backend);
		// Each size is OR'd with EXACTLY, which gives a 480×600 measure spec. This sets a real
		// viewport, unlike scrollToEnd's 50000 px height.
		list.measure(480 | View.MeasureSpec.EXACTLY, 600 | View.MeasureSpec.EXACTLY);
		list.layout(0, 0, 480, 600);
		// Twenty scrolls of 300 px cover far more than the rows above the footer. The idle
		// callback then starts the next page.
		for (int i = 0; i < 20; i++) list.scrollListBy(300); // down to the footer
		list.onScrollStateChanged(list, AutoListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil("page 2", () -> names(list).size() == 24);
		// Laying the list out again after the new rows arrive makes getFirstVisiblePosition
		// reflect the position the list kept.
		list.layout(0, 0, 480, 600);
		assertEquals(13, list.getFirstVisiblePosition()); // the first new row: after the header and 12 rows
		scrollToEnd(list);
		waitToast("没有更多数据"); // page 3 keeps to 1000 m
		assertEquals(24, names(list).size());
	}

	// Helpers, shared with SellerDetailTest.

	/** Adds sellers name1..nameN of a category in 成华区, close to the fix that chengdu() sets. */
	static void addSellers(String name, String category, int n) {
		// Ids and names both run name1..nameN. rate is i as a string, so later sellers rank
		// higher.
		for (int i = 1; i <= n; i++) {
			State.Seller s = new State.Seller();
			s.id = name + i;
			s.name = name + i;
			s.category = category;
			// Area "4" is the area the tests pick at index 3 as 成华区.
			s.area = "4";
			s.subCategory = s.address = s.city = s.phone = s.picture = s.introduction = s.addTime = "";
			s.rate = String.valueOf(i);
			// All sellers share the latitude of chengdu() and step 0.0001° east. For example,
			// seller 13 sits at longitude 104.0863, close to the point that chengdu() sets.
			s.lat = 30.66;
			s.lon = 104.085 + i * 0.0001;
			backend.state.sellers.add(s);
		}
	}

	/** Sets the location stand-in's fix to 成都. */
	static void chengdu() {
		// The values are strings. Latitude and longitude equal the base point that addSellers
		// offsets from.
		System.setProperty("location.city", "成都市");
		System.setProperty("location.address", "成都市锦江区红星路");
		System.setProperty("location.lat", "30.6600");
		System.setProperty("location.lon", "104.0850");
	}

	/** The Near screen once its fix is shown and the fix's own load has come back. */
	static View nearAfterFix(VpContainerActivity main) throws Exception {
		View near = waitFor(main, NearFragment.class).getView();
		// Each poll first runs 100 ms of delayed main-looper work, so delayed location callbacks
		// can run between checks.
		waitUntil("the fix", () -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return "成都锦江区红星路".equals(((TextView) near.findViewById(R.id.tv_address)).getText().toString());
		});
		// settle lets the list load that the location starts finish before callers read rows.
		settle();
		return near;
	}

	/** Taps a category on Home and waits for its list to show the given number of rows. */
	static AutoListView openCategory(VpContainerActivity main, int cell, final int rows) throws Exception {
		final GridView grid = (GridView) main.findViewById(R.id.catagoryGridview);
		// Waiting for more than cell items makes sure the clicked position exists in the grid.
		waitUntil("category grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > cell);
		grid.performItemClick(null, cell, 0);
		final AutoListView list = (AutoListView) waitFor(main, SellerListFragment.class).getView().findViewById(R.id.lv_sellerList);
		waitUntil("seller list", () -> names(list).size() == rows);
		return list;
	}

	/**
	 * waitFor polls every fragment the activity's manager holds. It accepts only those with a
	 * view, so callers can findViewById at once. Instances passed in not are skipped, and when
	 * several match, the last one in getFragments order wins.
	 */
	static <T extends Fragment> T waitFor(FragmentActivity a, Class<T> type, Object... not) throws Exception {
		final Object[] found = new Object[1];
		waitUntil(type.getSimpleName(), () -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				if (type.isInstance(f) && f.getView() != null && !Arrays.asList(not).contains(f)) found[0] = f;
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	/**
	 * names returns an empty list when there is no adapter. Only items whose class is in the app's
	 * package count, so null items and other items such as placeholders are skipped. Each name
	 * comes from a public sellerName field read by reflection.
	 */
	static List<String> names(ListView list) throws Exception {
		List<String> names = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			if (row != null && row.getClass().getName().startsWith("com.syrovik")) {
				names.add((String) row.getClass().getField("sellerName").get(row));
			}
		}
		return names;
	}

	/**
	 * Lays the list out tall enough to show its footer and tells its scroll listener that it went
	 * idle, which loads the next page.
	 */
	static void scrollToEnd(ListView list) {
		// A 50000 px exact height lays out every row and the footer.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 50000);
		// The private mOnScrollListener is fetched by reflection and called directly. The idle
		// state alone triggers the page load, with no scroll gesture.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static String distance(ListView list, int position) {
		// getView binds the row at an adapter position, so position 1 is the first seller after
		// the header.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_juli)).getText().toString();
	}

	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	static View popup() {
		PopupWindow window = popupWindow();
		// The latest popup must be showing. A pick on one that closed earlier would otherwise pass
		// silently.
		assertTrue(window.isShowing());
		return window.getContentView();
	}

	static PopupWindow popupWindow() {
		// Robolectric's application shadow records the most recently shown PopupWindow, which is
		// the one the last click opened.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void pick(View popup, int listId, int position) {
		((ListView) popup.findViewById(listId)).performItemClick(null, position, 0);
		// Idling the main looper runs what the pick posted, such as dismissing the popup or
		// starting the load.
		ShadowLooper.idleMainLooper();
	}

	static void waitToast(String text) throws Exception {
		waitUntil(text, () -> ShadowToast.showedToast(text));
		// The record is cleared after a match, so a later wait for the same text needs a new
		// toast.
		ShadowToast.reset();
	}
}
