/*
 * Shows shared posts in a list that can be pulled to refresh and grows as the user scrolls, with
 * three tabs that pick the list type. initShareList fetches the first page and replaces the list,
 * and getData fetches a later page and appends it. Both send their results to mHandler, which
 * rebuilds or updates the adapter. The static type and currentPage fields hold the chosen tab and
 * the last page requested, and every instance shares them. Tapping a row or its comment button
 * loads a detail fragment, and the like button posts to the optin endpoint; its handler message
 * then raises the count in the visible row.
 */
package com.syrovik.happy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.SharePictrueAdapter;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.interfaces.ShareEvent;
import com.syrovik.happy.model.ShareListEntify;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.ui.SpaceImageDetailActivity2;
import com.syrovik.happy.util.CompareUtil4;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.AutoListView;
import com.syrovik.happy.view.CustomTopNavigationBarView;
import com.syrovik.happy.view.DontMoveGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends BackHandledFragment implements CustomTopNavigationBarView.TopNavitionButtonClickListener,
		View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	/**
	 * Filled by ViewUtils.inject in onCreateView, so it is null until the view has been created.
	 */
	@ViewInject(R.id.comonlistview)
	AutoListView sharelistview;
	int totalCount;
	private ArrayList<ShareListEntify> shareList;
	private ShareFragmentAdapter shareAdapter;
	/**
	 * Static, so every instance shares it. initShareList resets it to 1, onLoad advances it, a
	 * failed getData steps it back, and onStart recomputes it from the list size.
	 */
	static int currentPage = 1;
	/**
	 * Set when the first page's adapter is installed. onResume reads it, together with
	 * noneedinittwo, to reload the list once after login.
	 */
	private boolean firstinitflag;
	private boolean noneedinittwo;
	View view;
	@ViewInject(R.id.rg_tab)
	private RadioGroup rg_tab;
	@ViewInject(R.id.rb_hot)
	private RadioButton rb_hot;
	@ViewInject(R.id.rb_love)
	private RadioButton rb_love;
	@ViewInject(R.id.rb_new)
	private RadioButton rb_new;
	String msg = "";
	/**
	 * The message codes only need to be distinct from each other within handleMessage;
	 * SUCCESS_INIT_SHARE_DATA is 0 and SUCCESS_LOAD_DATA is 1.
	 */
	private static final int SUCCESS_REFRESH_DATA = 11;
	private static final int SUCCESS_LOAD_DATA = 1;
	protected static final int SUCCESS_ZAN = 45;
	protected static final int SUCCESS_NO_DATA = 4;
	protected static final int SUCCESS_NO_DATA_RETURN = 50;
	protected static final int TYPE_CHECKED = 0;
	protected static final int TYPE_NOCHECKED = 1;
	protected static final int SUCCESS_GET_DETAIL_DATA = 9;
	protected static final int SUCCESS_INIT_SHARE_DATA = 0;
	private boolean flag = true;
	private boolean finish = true;
	private boolean isLastRow = false;
	private ArrayList<ShareListEntify> result3;
	/**
	 * Stores the adapter index of each row whose like button was tapped, always with the value 1.
	 */
	HashMap<Integer, Integer> numList;

	@Override
	public void onStart() {
		super.onStart();
		// Rounds the item count up to whole pages of 12: 25 items give (25 + 11) / 12 = 3, and an
		// empty list gives 0, which max raises to 1. shareList must already exist, which
		// onCreateView ensures because it runs before onStart.
		currentPage = Math.max(1, (shareList.size() + 11) / 12);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static reference always points to the most recently created instance.
		fragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_share, null);
		ViewUtils.inject(this, view);
		// These collections must exist before initShareList's response arrives, because the
		// response fills shareList in place.
		numList = new HashMap<Integer, Integer>();
		shareList = new ArrayList<ShareListEntify>();
		newShareList = new ArrayList<ShareListEntify>();
		setcListener();
		ViewHelper.setNavigationView(this, view, "求助", getActivity(), R.id.editebtn);
		// The first load always uses type "1", matching the default value of the static type.
		initShareList("1", "1");
		return view;
	}

	private void setcListener() {
		sharelistview.setOnRefreshListener(this);
		sharelistview.setOnLoadListener(this);
		rb_new.setOnClickListener(this);
		rb_hot.setOnClickListener(this);
		rb_love.setOnClickListener(this);
		// 当listview的item被点击请求详情页面数据的时候
		sharelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Position counts header rows. With 1 header, 1 footer and 12 items, getCount is
				// 14 and the limit is 12, so the footer at position 13 is ignored. The header at
				// position 0 passes, and requestDetailS maps it to index 0.
				if (position <= sharelistview.getCount() - (sharelistview.getHeaderViewsCount() + sharelistview.getFooterViewsCount())) {
					requestDetailS(position);
				}
			}
		});

		rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Fires only when the checked tab changes; onClick below covers a tap on the tab
				// that is already checked.
				switch (checkedId) {
				case R.id.rb_new:
					initShareList("1", "1");
					// initShareList receives the type as its argument, so this assignment affects
					// only later calls, from getData and refresh, that read the static field.
					type = "1";
					flag = false;
					break;
				case R.id.rb_hot:
					initShareList("1", "2");
					flag = false;
					type = "2";
					break;
				case R.id.rb_love:
					initShareList("1", "3");
					type = "3";
					flag = false;
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Sent as the "type" request parameter; the tabs set it to "1", "2" or "3".
	 */
	private static String type = "1";
	static int goodCount;

	/**
	 * Takes a list-view position, which is offset by one header row, and turns it into a shareList
	 * index by subtracting 1 unless it is 0. MyListener passes index + 1, so index 3 becomes 4
	 * here and then 3 again. With no network nothing is sent. The error listener is empty, so a
	 * failed request leaves the screen unchanged.
	 */
	void requestDetailS(int mPosition) {
		mPosition = mPosition > 0 ? mPosition - 1 : mPosition;
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pageNumber", currentPage + "");
			Log.e("currentPage", currentPage + "");
			map.put("offset", "0");
			map.put("shareContentID", shareList.get(mPosition).shareContentID);
			map.put("limit", "12");
			// Credentials are added only when logged in and both stored values are present;
			// otherwise the request is sent without them.
			if (HappyApp.loginFlag && SharePreferencesUtil.getUser(getActivity()).userId != null
					&& SharePreferencesUtil.getUser(getActivity()).token != null) {
				map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
				map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			}
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.share-service.example/Api/Share/detail", new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.e("response", response.toString());
					try {
						// The status arrives as a string and is parsed here. A non-numeric status
						// throws NumberFormatException, which the last catch absorbs.
						if (Integer.parseInt(response.getString("status")) == 200) {
							JSONObject jsonData = response.getJSONObject("data");
							 // On status 200 the "data" object is passed as a string to a new
							 // ShareDetailFragment, which is loaded into the sharelayout
							 // container.
							 ViewHelper.loadFragmentwithString(R.id.sharelayout, new ShareDetailFragment(), getActivity(), "shareDetail", jsonData.toString());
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
			Httphelper.getQueue().add(postRequest);

		}
	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves the back press to the host.
		return false;
	}

	@Override
	public void requestBtnListener(String tag) {
		// When logged out, any navigation button leads to the login screen, whatever its tag.
		if (!HappyApp.loginFlag) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			if ("editebtn".equals(tag)) {
				ViewHelper.loadFragmentNotWithString(R.id.sharelayout, new SubmitShareFragment(), getActivity());
			}
		}
	}

	
	private ArrayList<ShareListEntify> result2;
	private ArrayList<ShareListEntify> newShareList;
	private View footer;
	private View nofooter;

	/**
	 * Built with the no-argument constructor, so it runs on the thread that created the fragment.
	 * Network callbacks and the onLoad worker thread both report here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ArrayList<ShareListEntify> result;
			switch (msg.what) {
			case SUCCESS_ZAN:
				if (shareAdapter != null) {
					// arg1 carries the adapter index of the liked row, not the list-view position.
					int mPosition = msg.arg1;
					shareAdapter.updateView(mPosition);
				}
				break;
			case SUCCESS_INIT_SHARE_DATA:// 初始化分享页面
				// msg.obj is the same shareList object that initShareList filled, and the new
				// adapter sorts it in place with CompareUtil4.
				shareList = (ArrayList<ShareListEntify>) msg.obj;
				if (getActivity() != null) {// 适配器一般在耗时操作结束之后就可以进行了
					shareAdapter = null;
					shareAdapter = new ShareFragmentAdapter(getActivity(), shareList);
				}
				sharelistview.setAdapter(shareAdapter);
				firstinitflag = true;
				break;
			case SUCCESS_LOAD_DATA:// 加载更多数据
				result = (ArrayList<ShareListEntify>) msg.obj;
				if (result == null || result.size() <= 0) {
				} else {
					shareList.addAll(result);
					// Scrolls to the first newly added row: 12 old plus 12 new items give a
					// selection of 24 - 12 = 12.
					sharelistview.setSelection(shareList.size() - result.size());
					if (shareAdapter != null) {
						shareAdapter.notifyDataSetChanged();
						sharelistview.setVisiable(8, 8);
					}

				}
				sharelistview.setVisiable(8, 8);
				sharelistview.onRefreshComplete();
				sharelistview.onLoadComplete();
				break;
			case SUCCESS_REFRESH_DATA:// 刷新数据
				// Empties the list, stops both indicators, then requests the first page of the
				// current type. notifyDataSetChanged shows the empty list until
				// SUCCESS_INIT_SHARE_DATA installs a new adapter.
				if (shareList != null) {
					shareList.clear();
					sharelistview.onRefreshComplete();
					sharelistview.onLoadComplete();
					initShareList("1", type);
					if (shareAdapter != null) {
						shareAdapter.notifyDataSetChanged();
					}
				}
				break;
			// After stopping the indicators, this case falls into default, which only breaks.
			case SUCCESS_NO_DATA:
				sharelistview.setVisiable(8, 0);
				sharelistview.onRefreshComplete();
				sharelistview.onLoadComplete();
				default:
				break;
			// Sent by initShareList when the first page's "data" is an empty string.
			case SUCCESS_NO_DATA_RETURN:
				ToastUtil.showToast(getActivity(), "暂时没有分享数据");
				sharelistview.onRefreshComplete();
				sharelistview.onLoadComplete();
				sharelistview.setVisiable(8, 8);
				

				break;
			}
		}
	};

	/**
	 * Appends one page of the current type. Rows are parsed into newShareList, which is cleared
	 * and reused for every response; the handler copies its contents into shareList with addAll.
	 * Status 200 with data sends SUCCESS_LOAD_DATA. An empty "data" or any other status sends
	 * SUCCESS_NO_DATA. A network error steps currentPage back so the next onLoad asks for the same
	 * page again.
	 */
	private void getData(int currentpage) {
		if (!ConnectivityUtil.checkNetwork(getActivity())) {
			return;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageNumber", currentpage + "");
		if (HappyApp.loginFlag && SharePreferencesUtil.getUser(getActivity()).userId != null
				&& SharePreferencesUtil.getUser(getActivity()).token != null) {
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
		}

		map.put("offset", "0");
		map.put("limit", "12");
		map.put("type", type);
		Log.e("type", type);
		Log.e("url", "https://api.share-service.example/Api/Share/index?pageNumber=" + currentpage + "&type=" + type);
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.share-service.example/Api/Share/index", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				Log.e("response", response.toString());
				try {
					if (Integer.parseInt(response.getString("status")) == 200) {
						// The server signals an empty page by sending "data" as an empty string
						// rather than an array, so the string check comes before getJSONArray.
						if ("".equals(response.getString("data")) == false) {
							JSONArray jsonData = response.getJSONArray("data");
							if (newShareList != null && newShareList.size() >= 0) {
								newShareList.clear();
							}
							for (int j = 0; j < jsonData.length(); j++) {
								ShareListEntify share = JsonUtil.toObject(jsonData.get(j).toString(), ShareListEntify.class);
								newShareList.add(share);
							}
							Log.e("newShareList", newShareList.size() + "");
							Message msg = mHandler.obtainMessage();
							msg.what = SUCCESS_LOAD_DATA;
							msg.obj = newShareList;
							mHandler.sendMessage(msg);
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = SUCCESS_NO_DATA;
							mHandler.sendMessage(msg);
						}
					} else {
						Log.e("status", response.getString("status"));
						Message msg = mHandler.obtainMessage();
						msg.what = SUCCESS_NO_DATA;
						mHandler.sendMessage(msg);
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
				currentPage--;
				sharelistview.setVisiable(8, 8);
				sharelistview.onLoadComplete();
				ToastUtil.showToast(getActivity(), "数据加载失败");
			}
		}, map);
		Httphelper.getQueue().add(postRequest);
	}

	// 初始化分享列表
	private void initShareList(String curentpage, String type) {
		// The reset happens before the network check, so paging restarts from 1 even when offline.
		currentPage = 1;
		if (!ConnectivityUtil.checkNetwork(getActivity())) {
			return;
		}

		// The curentpage argument is only logged, and pageNumber is always "1". The type parameter
		// shadows the static field and leaves it unchanged.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pageNumber", "1");
		if (HappyApp.loginFlag && SharePreferencesUtil.getUser(getActivity()).userId != null
				&& SharePreferencesUtil.getUser(getActivity()).token != null) {
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
		}

		map.put("offset", "0");
		map.put("limit", "12");
		map.put("type", type);
		Log.e("curentpage", curentpage + "");
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.share-service.example/Api/Share/index", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e("分享的json", response.toString());
				try {
					if (Integer.parseInt(response.getString("status")) == 200) {
						if ("".equals(response.getString("data")) == false) {
							JSONArray jsonData = response.getJSONArray("data");
							// Clears and refills the same list object the adapter holds, so the
							// adapter sees the new rows once the handler reinstalls it.
							if (shareList != null && shareList.size() >= 0) {
								shareList.clear();
							}
							for (int i = 0; i < jsonData.length(); i++) {
								ShareListEntify share = JsonUtil.toObject(jsonData.get(i).toString(), ShareListEntify.class);
								shareList.add(share);
							}
							Message msg = mHandler.obtainMessage();
							msg.what = SUCCESS_INIT_SHARE_DATA;
							msg.obj = shareList;
							mHandler.sendMessage(msg);
						} else {
							Message msg = mHandler.obtainMessage();
							msg.what = SUCCESS_NO_DATA_RETURN;
							mHandler.sendMessage(msg);
						}
					} else if (Integer.parseInt(response.getString("status")) == 10003) {
						ToastUtil.showToast(getActivity(), "没有分享的数据");
					} else {
						ToastUtil.showToast(getActivity(), response.getString("message"));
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
		Httphelper.getQueue().add(postRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unregistering first means repeated resumes never leave this instance registered twice.
		EventBus.getDefault().unregister(this);
		EventBus.getDefault().register(this);
		// subOK is cleared after the reload so it triggers only once; zanFlag is not cleared here.
		if (HappyApp.subOK) {
			initShareList("1", "1");
			HappyApp.subOK = false;
		}
		if (HappyApp.zanFlag) {
			initShareList("1", "1");
		}
		// Reloads once after login: only after the first page has been shown, and never again,
		// because noneedinittwo stays true.
		if (HappyApp.loginFlag && firstinitflag && !noneedinittwo) {
			if (shareList != null && shareList.size() > 0) {
				shareList.clear();
			}
			initShareList("1", "1");
			firstinitflag = false;
			noneedinittwo = true;

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * By EventBus naming, this runs on a background thread. The request is only queued from here,
	 * and its response still reaches mHandler.
	 */
	public void onEventBackgroundThread(ShareEvent event) {
		if ("submitShare".equals(event.getMsg())) {
			initShareList("1", "1");
		}
	}

	/**
	 * Holds the same list object it is given, so changes made through shareList show up here.
	 */
	private class ShareFragmentAdapter extends BaseAdapter {
		private ArrayList<ShareListEntify> shareListEntify;
		private LayoutInflater mInflater;
		private PopupWindow popWindow;
		private FragmentActivity context;
		protected ViewHolder holder;

		public ShareFragmentAdapter(FragmentActivity context, ArrayList<ShareListEntify> shareListEntify) {
			this.context = context;
			if (shareListEntify != null) {
				this.shareListEntify = shareListEntify;
			}

			mInflater = LayoutInflater.from(context);
			Collections.sort(shareListEntify, new CompareUtil4());
		}

		int goodNumberPlus = 0;

		public void updateView(int position) {
			// goodNumber is stored as a string, so it is parsed, incremented and stored back as a
			// string: "7" becomes "8".
			shareListEntify.get(position).goodNumber = (Integer.parseInt(shareListEntify.get(position).goodNumber) + 1) + "";
			// 获取当前可以看到的item
			int firstVisiblePosition = sharelistview.getFirstVisiblePosition();
			int lastVisiblePosition = sharelistview.getLastVisiblePosition();
			// Row index + 1 is the list-view position, because one header comes first. Index 4
			// with visible positions 2 to 8 is visible, and its child is at 4 - 2 + 1 = 3.
			if (!(position + 1 < firstVisiblePosition || position + 1 > lastVisiblePosition)) {
				// 得到要更新的item的view
				View view = sharelistview.getChildAt(position - firstVisiblePosition + 1);
				if (view.getTag() instanceof ViewHolder) {
					ViewHolder vh = (ViewHolder) view.getTag();
					goodCount = Integer.parseInt(shareListEntify.get(position).goodNumber);
					Log.e("position", position + "");
					Log.e("goodNumber", shareListEntify.get(position).goodNumber);
					vh.tv_good.setText("已有" + (goodCount) + "人点赞");
					 vh.rb_zan.setBackgroundResource(R.drawable.zan);
					goodCount = 0;
				}
			}
			// Marking toptin "1" makes every later getView draw this row with the liked
			// background.
			shareListEntify.get(position).toptin = "1";
			Log.e("shareListEntify", shareListEntify.toString());
		}

		private int goodStatus = 0;

		@Override
		public int getCount() {
			return shareListEntify.size();
		}

		@Override
		public ShareListEntify getItem(int position) {
			return shareListEntify.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The holder field is reused for whichever row is bound last. New click listeners are
		 * attached on every bind, so each one carries the current position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.share_list_view_item, null);
				holder.gv_sharePic = (DontMoveGridView) convertView.findViewById(R.id.gv_sharePic);
				holder.tv_usernames = (TextView) convertView.findViewById(R.id.tv_usernames);
				holder.tv_contents = (TextView) convertView.findViewById(R.id.tv_contents);
				holder.tv_dates = (TextView) convertView.findViewById(R.id.tv_dates);
				holder.tv_scannum = (TextView) convertView.findViewById(R.id.tv_scannum);
				holder.tv_good = (TextView) convertView.findViewById(R.id.tv_good);
				holder.commentBtn = (RadioButton) convertView.findViewById(R.id.rb_pinglun);
				holder.replyBtn = (RadioButton) convertView.findViewById(R.id.rb_huifu);
				 holder.rb_zan = (Button) convertView.findViewById(R.id.rb_zan);
  
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.commentBtn.setTag(position);
			holder.replyBtn.setTag(position);
			// toptin "1" chooses the liked drawable; any other value, including null, chooses the
			// other one.
			if (shareListEntify.get(position).toptin != null && "1".equals(shareListEntify.get(position).toptin)) {
				 holder.rb_zan.setBackgroundResource(R.drawable.zan);
			} else {
				 holder.rb_zan.setBackgroundResource(R.drawable.zanno);
			}

			holder.commentBtn.setOnClickListener(new MyListener(position));
			holder.replyBtn.setOnClickListener(new MyListener(position));
			holder.rb_zan.setOnClickListener(new MyListener(position));

			holder.tv_usernames.setText(shareListEntify.get(position).socialUserShortName);
			holder.tv_contents.setText(shareListEntify.get(position).shareContent);

			String dateText = shareListEntify.get(position).shareDate;
			Log.e("dateText", dateText + "");
			if (dateText != null && !"".equals(dateText)) {
				// Drops everything after the last colon, so "ab:cd:ef" becomes "ab:cd". Text
				// without a colon is shown unchanged.
				String shortDate = dateText.lastIndexOf(":") < 0 ? dateText : shareListEntify.get(position).shareDate.substring(0, shareListEntify.get(position).shareDate.lastIndexOf(":"));
				holder.tv_dates.setText(shortDate);
				Log.e("shortDate", shortDate);
			} else {
				holder.tv_dates.setText("");
			}
			holder.tv_scannum.setText("浏览(" + shareListEntify.get(position).scanNumber + ")");
			holder.tv_good.setText("已有" + shareListEntify.get(position).goodNumber + "人点赞");

			// The picture string is passed as-is both to SharePictrueAdapter and to the image
			// activity; an empty or null value hides the grid.
			if (!"".equals(shareListEntify.get(position).sharePicture) && shareListEntify.get(position).sharePicture != null) {
				holder.gv_sharePic.setVisibility(View.VISIBLE);
				final String sharePicture = shareListEntify.get(position).sharePicture;
				Log.e("position", position + "");
				Log.e("entify", shareListEntify.get(position).toString());
				SharePictrueAdapter adapter = new SharePictrueAdapter(context, sharePicture);
				holder.gv_sharePic.setAdapter(adapter);
				holder.gv_sharePic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
						if (ConnectivityUtil.checkNetwork(getActivity())) {
							Intent intent = new Intent();
							intent.putExtra("gallryUrl2", sharePicture);
							intent.putExtra("index", position);
							intent.setClass(getActivity(), SpaceImageDetailActivity2.class);
							getActivity().startActivity(intent);
						}
					}
				});

			} else {
				holder.gv_sharePic.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Holds the adapter index of the row at bind time.
		 */
		class MyListener implements View.OnClickListener {
			int mPosition;

			public MyListener(int inPosition) {
				mPosition = inPosition;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.rb_pinglun:
				case R.id.rb_huifu:
					// Adds 1 because requestDetailS subtracts 1 to skip the header row.
					requestDetailS(mPosition + 1);
					break;
				case R.id.rb_zan:
					if (!HappyApp.loginFlag) {

						getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
						return;
					} else {
						// The index is recorded before the network check, so it is stored even
						// when no request is sent.
						numList.put(mPosition, 1);

						if (ConnectivityUtil.checkNetwork(getActivity())) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("shareContentID", shareListEntify.get(mPosition).shareContentID);
							map.put("userId", SharePreferencesUtil.getUser(context).userId);
							map.put("token", SharePreferencesUtil.getUser(context).token);
							JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.share-service.example/Api/Share/optin", new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										if (Integer.parseInt(response.getString("status")) == 200) {
											ToastUtil.showToast(context, "点赞成功");
											Message msg = mHandler.obtainMessage();
											msg.what = SUCCESS_ZAN;
											msg.arg1 = mPosition;
											msg.obj = shareListEntify;
											mHandler.sendMessage(msg);
											// On success, the handler updates the row, and zanflag
											// is set on the application class.
											HappyApp.zanflag = true;
										} else if (Integer.parseInt(response.getString("status")) == 10018) {
											ToastUtil.showToast(context, "已点赞过");
										} else if (Integer.parseInt(response.getString("status")) == 202) {
											ConnectivityUtil.checkToken(getActivity());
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
									// Any network error shows the same fixed toast, whatever the
									// cause.
									ToastUtil.showToast(context, "已经点过赞，无法再点赞了");
								}
							}, map);
							Httphelper.getQueue().add(postRequest);
						}
					}

					break;
				}

			}

		}

		public class ViewHolder {
			public TextView tv_usernames, tv_contents, tv_dates, tv_good, tv_scannum;
			public GridView gv_sharePic;
			public RadioButton commentBtn;
			public RadioButton replyBtn;
			public Button rb_zan;
		}

	}

	@Override
	public void onClick(View v) {
		// Reloads when the tapped tab is checked, which also covers tapping the tab that is
		// already checked, a case the checked-change listener never sees.
		switch (v.getId()) {
		case R.id.rb_new:
			if (rb_new.isChecked()) {
				initShareList("1", "1");
				type = "1";
				flag = false;
			}
			break;
		case R.id.rb_hot:
			if (rb_hot.isChecked()) {
				initShareList("1", "2");
				flag = false;
				type = "2";
			}
			break;
		case R.id.rb_love:
			if (rb_love.isChecked()) {
				initShareList("1", "3");
				type = "3";
				flag = false;
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onLoad() {
		// Advances the page before fetching: 1 becomes 2, and n becomes n + 1. The worker thread
		// waits 2 seconds, then reads the static currentPage as it is at that moment.
		sharelistview.setVisiable(0, 8);
		if (currentPage == 1) {
			currentPage = 2;
		} else if (currentPage >= 2) {
			currentPage++;
		}
		new Thread() {
			@Override
			public void run() {
				SystemClock.sleep(2000);
				getData(currentPage);

			}
		}.start();

	}

	@Override
	public void onRefresh() {
		// Sends a message instead of clearing the list directly, so the refresh runs on mHandler's
		// thread.
		Message msg = mHandler.obtainMessage();
		msg.what = SUCCESS_REFRESH_DATA;
		mHandler.sendMessage(msg);
	}

	/**
	 * Set in onCreate to the latest instance.
	 */
	public static ShareFragment fragment;

}
