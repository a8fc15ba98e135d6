/*
 * Hosts the app's five main screens as ViewPager pages and keeps a custom tab bar in step with
 * them. Tab taps move the pager and clear the fragment back stack. Swipes update the tab
 * selection. Both paths refresh HappyApp.Connetflag from the current network state. Child
 * fragments reach the Jump listener methods, which select a tab and usually load a detail fragment
 * into that tab's container through ViewHelper. A "back" BackEvent from EventBus returns the
 * selection to home through the handler, and the back key goes first to the fragment registered
 * through setSelectedFragment.
 */
package com.syrovik.happy.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.ContainerViewpagerAdapter;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.interfaces.BackEvent;
import com.syrovik.happy.interfaces.BackHandledListener;
import com.syrovik.happy.model.SellerConfirmCode;
import com.syrovik.happy.ui.fragment.BackHandledFragment;
import com.syrovik.happy.ui.fragment.BaoXiaoManagerfragment;
import com.syrovik.happy.ui.fragment.BaoxiaoConfirmFragment;
import com.syrovik.happy.ui.fragment.HomeFragment;
import com.syrovik.happy.ui.fragment.InputReimbursementFragment;
import com.syrovik.happy.ui.fragment.MarkManagerFragment;
import com.syrovik.happy.ui.fragment.MineFragment;
import com.syrovik.happy.ui.fragment.MyBaoXiaoCodeFragment;
import com.syrovik.happy.ui.fragment.MyColleticonFragment;
import com.syrovik.happy.ui.fragment.NearFragment;
import com.syrovik.happy.ui.fragment.SearchSellerListFragment;
import com.syrovik.happy.ui.fragment.SellerDetailFragment;
import com.syrovik.happy.ui.fragment.SellerListFragment;
import com.syrovik.happy.ui.fragment.ShareFragment;
import com.syrovik.happy.ui.fragment.SubmitShareFragment;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.CustomTabbarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VpContainerActivity extends FragmentActivity implements
		CustomTabbarView.CustomTabbarViewLinstener, BackHandledListener, SellerListFragment.JumpToNearListner,
		SellerDetailFragment.JumpListner, SearchSellerListFragment.JumpToNearListner2,
		BaoXiaoManagerfragment.JumpToReimburseTabListener, //
		MarkManagerFragment.JumpToReimburseFirstTabListener, BaoxiaoConfirmFragment.JumpToManagerListner, //
		InputReimbursementFragment.JumpToManagerListner2, InputReimbursementFragment.JumpToHomeListner,
		MyBaoXiaoCodeFragment.JumpToHomeListner2 {

	/**
	 * Holds the pages in tab order: home 0, near 1, reimbursement 2, share 3, mine 4. Every
	 * hard-coded index in this class relies on that order. The list stays empty until the delayed
	 * runnable in initFragmentPage has run.
	 */
	private ArrayList<Fragment> fragmentList ;
	
	HomeFragment homeFragment;

	@ViewInject(R.id.vp_tab_category)
	private ViewPager mViewPager;

	@ViewInject(R.id.customTabbarView)
	private CustomTabbarView tabbarView;

	
	/**
	 * Created during construction on the main thread, so handleMessage runs there. The background
	 * EventBus callback relies on this, because it cannot touch the tab bar itself. Message what 0
	 * selects the home tab; other values are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 0:

				tabbarView.setSelectIndex(MD_FOR_HOME);
				
				break;
			}
		}
	};
	
	/** 当前选中的fragment */
	private BackHandledFragment mBackHandedFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		
		// Registering here pairs with the unregister in onDestroy. Without it,
		// onEventBackgroundThread never receives a BackEvent.
		EventBus.getDefault().register(this);
		
		fragmentList = new ArrayList<Fragment>();
		// Tab taps arrive at onTabbarSelectWithIndex, and pager swipes arrive at
		// mPageChangeListener, so the two views mirror each other.
		tabbarView.setCustomTabbarViewLinstener(this);
		mViewPager.setOnPageChangeListener(mPageChangeListener);

		initFragmentPage();
	
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the saved category id, area id and category name through SharePreferencesUtil,
		// so they are dropped when this container goes away.
		SharePreferencesUtil.clearCateId(VpContainerActivity.this);
		SharePreferencesUtil.clearAreaId(VpContainerActivity.this);
		SharePreferencesUtil.clearCateName(VpContainerActivity.this);
		EventBus.getDefault().unregister(this);
	}
	// 后台线程收到返回事件，交给主线程切回首页
	public void onEventBackgroundThread(BackEvent event) {
		// Only the exact message "back" reacts. EventBus may deliver this off the main thread, so
		// the tab change is handed to the handler as message 0 instead of being done here.
		if ("back".equals(event.getMsg())) {

			Message message = handler.obtainMessage();
			message.what = 0;
			handler.sendMessage(message);

		}

	}


	private void initFragmentPage() {
		// The pages are built in a runnable posted 10 ms later on the main thread, not inside
		// onCreate. Until it runs, fragmentList is empty and the pager has no adapter, so
		// fragmentList.get(2) in jumpToMarkReimburse needs this to have finished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				homeFragment = new HomeFragment();
				NearFragment nearFragment = new NearFragment();
				InputReimbursementFragment reimbursementFragment = new InputReimbursementFragment();
				ShareFragment shareFragment = new ShareFragment();
				MineFragment mineFragment = new MineFragment();
				fragmentList.add(homeFragment);
				fragmentList.add(nearFragment);
				fragmentList.add(reimbursementFragment);
				fragmentList.add(shareFragment);
				fragmentList.add(mineFragment);
				ContainerViewpagerAdapter adapter = new ContainerViewpagerAdapter(
						getSupportFragmentManager(), fragmentList);

				// A limit of 4 with 5 pages keeps every page alive. From any position, the other
				// four lie within 4 steps; for example, page 0 keeps pages 1 to 4.
				mViewPager.setOffscreenPageLimit(4);// 设置fragment的缓存大小
				mViewPager.setAdapter(adapter);
				mViewPager.setCurrentItem(VpContainerActivity.MD_FOR_HOME);
			}
		}, 10);

	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab bar in step when the user swipes, then records whether a network is
			// available in the app-wide flag.
			tabbarView.setSelectIndex(position);
			if (ConnectivityUtil.checkNetwork(VpContainerActivity.this)) {
				HappyApp.Connetflag = true;
			} else {
				HappyApp.Connetflag = false;
			}
		}
	};

	private final static int MD_FOR_HOME = 0;

	/**
	 * Moves the pager first, then queues one back-stack pop per entry. popBackStack is
	 * asynchronous, so the count does not shrink inside the loop; with 3 entries, 3 pops are
	 * queued. The connectivity flag is then refreshed. While logged in, tapping tab 4 or 2 calls
	 * onResume on the static instance held by MineFragment or InputReimbursementFragment. Other
	 * tabs, and any tap while logged out, skip that call.
	 */
	@Override
	public void onTabbarSelectWithIndex(int index) {
		mViewPager.setCurrentItem(index);
		// 将后退栈清空
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			for (int i = 0; i < getSupportFragmentManager()
					.getBackStackEntryCount(); i++) {
				getSupportFragmentManager().popBackStack();
			}
		}
		if (ConnectivityUtil.checkNetwork(VpContainerActivity.this)) {
			HappyApp.Connetflag = true;
		} else {
			HappyApp.Connetflag = false;
		}
		if (HappyApp.loginFlag == true) {
			if (index == 4) {
				MineFragment.mineFragment.onResume();
			} else if (index == 2) {
				InputReimbursementFragment.inputReimbursementFragment.onResume();
			}
		}
	
	}

	/**
	 * 设置选中的fragment
	 */
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		// The registered fragment gets the first chance at the back key; null means none.
		this.mBackHandedFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// A fragment that returns true from its own onBackPressed consumes the key. Otherwise one
		// back-stack entry is popped, or the activity's default back runs when the stack is empty.
		if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
			// 如果fragment的后退栈为空，fragment栈为空
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				super.onBackPressed();
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}

	@Override
	public void jumpToNear(String cataName, String cataId, String areaId) {
		// All three parameters are ignored; only the near tab (1) is selected.
		tabbarView.setSelectIndex(1);
		
	}

	@Override
	public void jump(String flag) {
		// "share" selects tab 3 and loads SubmitShareFragment into sharelayout. "add" selects tab
		// 4 and loads MyColleticonFragment into mine_layout. Any other flag, including null, does
		// nothing.
		if ("share".equals(flag)) {
			tabbarView.setSelectIndex(3);
			ViewHelper.loadFragmentNotWithString(R.id.sharelayout,
					new SubmitShareFragment(), this);
		}
		if ("add".equals(flag)) {
			tabbarView.setSelectIndex(4);
			ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
					new MyColleticonFragment(), this);
		}

		
	}

	@Override
	public void jumpToNear2(String msg, String cataId, String areaId) {
		// Like jumpToNear, the arguments are ignored and only tab 1 is selected.
		tabbarView.setSelectIndex(1);

	}

	@Override
	public void jumpToReimeburse(String reimbursedCode) {
		// Selects the reimbursement tab first, then asks the server to confirm the code.
		tabbarView.setSelectIndex(2);
		sellerConfirm(reimbursedCode);

	}
	/**
	 * Posts userId, token and the code. Status 200 and 10008 are handled identically: any stored
	 * value is cleared, reimbursedCode is remembered, and data is parsed into SellerConfirmCode.
	 * The result is shown by BaoxiaoConfirmFragment in baoxiaolayout under the key
	 * "sellerconfirm". Status 202 goes to ConnectivityUtil.checkToken, and any other status toasts
	 * the server's message. Parse failures are only printed, and network errors are ignored.
	 */
	private void sellerConfirm(final String reimbursedCode) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", SharePreferencesUtil.getUser(this).userId);
		map.put("reimbursedCode", reimbursedCode);
		map.put("token", SharePreferencesUtil.getUser(this).token);
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
				"https://api.service.example/Api/Payment/indexview",
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("response", response.toString());
							// The status arrives as a string. A non-numeric value throws
							// NumberFormatException, which the final catch prints.
							if (Integer.parseInt(response
									.getString("status")) == 200) {
								JSONObject jsonData = response
										.getJSONObject("data");

								if (SharePreferencesUtil
										.getXiaofeiMoney(VpContainerActivity.this) != null) {
									SharePreferencesUtil
											.clearBaoxiaoMoney(VpContainerActivity.this);
								} 
								SharePreferencesUtil.RememberBaoxiaoMoney(
										VpContainerActivity.this, reimbursedCode);

								SellerConfirmCode sellerConfirmcode = JsonUtil
										.toObject(jsonData.toString(),
												SellerConfirmCode.class);
								ViewHelper.loadFragmentwithSerilizable(R.id.baoxiaolayout,
										new BaoxiaoConfirmFragment(), VpContainerActivity.this, "sellerconfirm",
										sellerConfirmcode);

							}else if (Integer
									.parseInt(response.getString("status")) == 10008) {
								JSONObject jsonData = response
										.getJSONObject("data");

								if (SharePreferencesUtil
										.getXiaofeiMoney(VpContainerActivity.this) != null) {
									SharePreferencesUtil
											.clearBaoxiaoMoney(VpContainerActivity.this);
								} 
								SharePreferencesUtil.RememberBaoxiaoMoney(
										VpContainerActivity.this, reimbursedCode);

								SellerConfirmCode sellerConfirmcode = JsonUtil
										.toObject(jsonData.toString(),
												SellerConfirmCode.class);
								ViewHelper.loadFragmentwithSerilizable(R.id.baoxiaolayout,
										new BaoxiaoConfirmFragment(), VpContainerActivity.this, "sellerconfirm",
										sellerConfirmcode);
							} else if (Integer.parseInt(response.getString("status")) == 202) {
								ConnectivityUtil
										.checkToken(VpContainerActivity.this);
							} else {
								ToastUtil.showToast(VpContainerActivity.this,
										response.getString("message"));
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, map);

		// Volley runs the request asynchronously and delivers the listener callbacks on the main
		// thread, which lets them load fragments directly.
		Httphelper.getQueue().add(postRequest);
	}
	@Override
	public void jumpToMarkReimeburse() {
		tabbarView.setSelectIndex(2);
		// Calls onResume of page 2 directly after selecting its tab. This indexes fragmentList, so
		// the pages must already exist.
		fragmentList.get(2).onResume();

	}

	@Override
	public void jumpTomana(String flag) {
		// Only "manager" loads BaoXiaoManagerfragment into mine_layout on tab 4; jumpTomana2 does
		// the same for "manager2".
		if ("manager".equals(flag)) {
			tabbarView.setSelectIndex(4);
			ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
					new BaoXiaoManagerfragment(), this);

		}

	}


	@Override
	public void jumpTomana2(String flag) {
		if ("manager2".equals(flag)) {
			tabbarView.setSelectIndex(4);
			ViewHelper.loadFragmentNotWithString(R.id.mine_layout,
					new BaoXiaoManagerfragment(), this);

		}
	}
	@Override
	public void jumpToHome(String jsonData, String sellerId, String cataId) {
		// Selects home and shows SellerDetailFragment in fragment_homelayout. It passes string
		// pairs "sellerdetail" to jsonData, "sellerId" to sellerId and "cataName" to cataId.
		// jumpToHome2 is identical.
		tabbarView.setSelectIndex(MD_FOR_HOME);
		ViewHelper.loadFragmentwithString(R.id.fragment_homelayout,
				new SellerDetailFragment(), VpContainerActivity.this, "sellerdetail",
				jsonData, "sellerId", sellerId, "cataName", cataId);
	}
	@Override
	public void jumpToHome2(String jsonData, String sellerId, String cataId) {
		tabbarView.setSelectIndex(MD_FOR_HOME);
		ViewHelper.loadFragmentwithString(R.id.fragment_homelayout,
				new SellerDetailFragment(), VpContainerActivity.this, "sellerdetail",
				jsonData, "sellerId", sellerId, "cataName", cataId);
	}
}
