/*
 * Shows the signed-in user's saved sellers as a paged list, with row buttons to open reimbursement
 * history, open the booking page, or remove the saved entry. initViewData queues the first-page
 * request, and each server response is turned into a Message for mHandler, which builds or extends
 * the adapter. Scrolling to the bottom sets isLastRow; when scrolling then stops, a background
 * thread waits three seconds and calls scrollergetData for currentPage, and the returned rows are
 * appended to sellerList. sellerList is shared by reference with MyCollectionAdapter, so changing
 * it in place and calling notifyDataSetChanged is how the list view updates. A
 * ColletionChangeEvent with message colletionok, received while the fragment is resumed, reloads
 * from page one.
 */
package com.syrovik.happy.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.syrovik.happy.R;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.data.RequestManager;
import com.syrovik.happy.interfaces.ColletionChangeEvent;
import com.syrovik.happy.model.SellerListEntifyCollection;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.util.CompareUtil3;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.LoginCoverView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyColleticonFragment extends BackHandledFragment implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.comonlistview)
	private ListView comonlistview;
	/**
	 * Created only when the first page arrives and null until then, which is why the load-more
	 * branch checks it before refreshing.
	 */
	private MyCollectionAdapter adapter;
	/**
	 * Rows currently shown; after the first page it is the same list object the adapter holds, so
	 * later pages and deletions change what the adapter displays.
	 */
	private ArrayList<SellerListEntifyCollection> sellerList;

	@ViewInject(R.id.logincoverview)
	private LoginCoverView logincoverview;
	@ViewInject(R.id.share_layout)
	private RelativeLayout sharelist;

	/**
	 * Holds one load-more page; it is cleared before each fill, and mHandler then copies it into
	 * sellerList.
	 */
	protected ArrayList<SellerListEntifyCollection> entifies;

	/**
	 * Message codes for mHandler: INIT builds the adapter from page one, GET_DATA appends a later
	 * page, NO_DATA shows the end-of-list notice, and NO_DATA_RETURN covers an empty first page.
	 */
	protected static final int SUCCESS_INIT_DATA = 1;
	protected static final int SUCCESS_NO_DATA = 2;
	private static final int SUCCESS_GET_DATA = 0;
	protected static final int SUCCESS_NO_DATA_RETURN = 50;
	/**
	 * List footer with two rows, rlprogress for the loading spinner and no_rlprogress for the
	 * end-of-list notice; the handler and scroll listener keep at most one of them visible.
	 */
	private View footer;
	private View nofooter;
	private FragmentActivity context;
	private RelativeLayout rlprogress;
	private RelativeLayout no_rlprogress;

	/**
	 * Static, so its value is shared by every instance of this fragment. It holds the next page to
	 * request: 1 before the first load, 2 after it, then one more after each appended page.
	 */
	static int currentPage = 1; // 当前页；

	/**
	 * Set when the last item comes on screen and again after a page is appended; reset to false
	 * when an idle scroll starts the next fetch.
	 */
	boolean isLastRow = false;
	// 总条目数
	int totalCount;
	/**
	 * Each initViewData call creates a new dialog; the handler cases dismiss it 1.5 seconds after
	 * a response.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onStart() {
		super.onStart();
		// Resetting here means returning to the fragment always restarts paging from the first
		// page.
		currentPage = 1;
	}

	private void show() {
		ConnectivityUtil.showDailog(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so events arrive only while the fragment is
		// resumed; a reload event posted while it is paused is not received.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves back-press handling to the host.
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_listview,
				null);
		ViewHelper.setNavigationViewNoButton(view, "我的收藏", getActivity(), 0);
		ViewUtils.inject(this, view);
		context = getActivity();

		// The footer is inflated once and reused; the handler removes and re-adds this same view
		// on every reload.
		footer = View.inflate(getActivity().getApplicationContext(),
				R.layout.foot, null);
		rlprogress = (RelativeLayout) footer.findViewById(R.id.rlprogress);
		no_rlprogress = (RelativeLayout) footer
				.findViewById(R.id.no_rlprogress);

		sellerList = new ArrayList<SellerListEntifyCollection>();
		entifies = new ArrayList<SellerListEntifyCollection>();

		// Consuming every touch that reaches the root stops taps on empty space from passing
		// through to views under this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The first page is requested as soon as the view exists; its rows are applied later
		// through mHandler.
		initViewData();
		return view;
	}

	/**
	 * EventBus calls this on the main thread. Only the colletionok message triggers a reload, so
	 * the delColletionok message this class posts after a delete does not refetch the list.
	 */
	public void onEventMainThread(ColletionChangeEvent event) {
		if ("colletionok".equals(event.getMsg())) {
			initViewData();
		}
	}

	/**
	 * Fetches one later page of 12 saved sellers. It runs on the background thread started in
	 * MyOnScrollListener and only builds and queues the request, so results come back through the
	 * listener below. Nothing happens when there is no network.
	 */
	private void scrollergetData(final int curentPage) {
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			map.put("pageNumber", String.valueOf(curentPage));
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("type", "collection");
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.service.example/Api/Member/favlist", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								// Status 200 with non-empty data sends a page to append. Status
								// 10003 or empty data means no more pages. Status 202 goes to
								// ConnectivityUtil.checkToken, and any other status shows the
								// server's message.
								if (Integer.parseInt(response.getString("status")) == 200) {
									if (!"".equals(response.getString("data"))) {
										JSONArray jsonData = response
												.getJSONArray("data");
										// entifies is reused for every page, so it is emptied
										// before being filled; the handler copies it into
										// sellerList.
										if (entifies != null
												&& entifies.size() >= 0) {
											entifies.clear();
										}
										for (int i = 0; i < jsonData.length(); i++) {
											SellerListEntifyCollection entify = JsonUtil
													.toObject(jsonData.get(i).toString(),
															SellerListEntifyCollection.class);
											entifies.add(entify);
										}
										Message msg=new Message();
										msg.what=SUCCESS_GET_DATA;
										msg.obj=entifies;
										mHandler.sendMessage(msg);
									} else {
										Message msg=mHandler.obtainMessage();
										msg.what=SUCCESS_NO_DATA;
										mHandler.sendMessage(msg);
									}
								} else if (Integer.parseInt(response
										.getString("status")) == 10003) {
									ToastUtil.showToast(getActivity(),
											"没有更多数据");
									Message msg=mHandler.obtainMessage();
									msg.what=SUCCESS_NO_DATA;
									mHandler.sendMessage(msg);
								} else if (Integer.parseInt(response
										.getString("status")) == 202) {
									ConnectivityUtil.checkToken(getActivity());
								} else {
									ToastUtil.showToast(getActivity(),
											response.getString("message"));
								}
							} catch (JSONException e) {
								// Parse failures are only printed; no message reaches mHandler, so
								// the list and footer stay as they were.
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}, map);
			// 将请求添加到请求队列
			Httphelper.getQueue().add(postRequest);
		}
	}

	/**
	 * Loads page one from scratch: it resets currentPage, shows a progress dialog and queues the
	 * list request with pageNumber fixed to 1. The response either refills sellerList and sends
	 * SUCCESS_INIT_DATA, or sends SUCCESS_NO_DATA_RETURN when the list is empty or the status is
	 * 10003.
	 */
	private void initViewData() {
		currentPage = 1;
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("正在加载");
			progressDialog.show();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			map.put("pageNumber", "1");
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("type", "collection");
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			Log.e("url", "https://api.service.example/Api/Member/favlist"
					+ "?userId="
					+ SharePreferencesUtil.getUser(getActivity()).userId
					+ "&type=collection&pageNumber=1");
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.service.example/Api/Member/favlist", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("response", response.toString());
							try {
								if (Integer.parseInt(response.getString("status")) == 200) {
									if (!"".equals(response.getString("data"))) {
										// Cleared so a reload keeps no rows from the previous
										// load; the list object itself is reused.
										if (sellerList != null
												&& sellerList.size() >= 0) {
											sellerList.clear();
										}
										JSONArray jsonData = response
												.getJSONArray("data");
										for (int i = 0; i < jsonData.length(); i++) {
											SellerListEntifyCollection entify = JsonUtil
													.toObject(jsonData.get(i).toString(),
															SellerListEntifyCollection.class);
											sellerList.add(entify);
										}
										Message msg=new Message();
										msg.what=SUCCESS_INIT_DATA;
										msg.obj=sellerList;
										mHandler.sendMessage(msg);
									} else {
										Message msg=mHandler.obtainMessage();
										msg.what=SUCCESS_NO_DATA_RETURN;
										mHandler.sendMessage(msg);
									}
								} else if (Integer.parseInt(response
										.getString("status")) == 10003) {
									Message msg=mHandler.obtainMessage();
									msg.what=SUCCESS_NO_DATA_RETURN;
									mHandler.sendMessage(msg);
								} else if (Integer.parseInt(response
										.getString("status")) == 202) {
									ConnectivityUtil.checkToken(getActivity());
								} else {
									ToastUtil.showToast(getActivity(),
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
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network failure closes the dialog at once instead of through the
							// delayed handler path.
							progressDialog.dismiss();
							ToastUtil.showToast(context, "数据加载失败");
						}
					}, map);
			// 将请求添加到请求队列
			Httphelper.getQueue().add(postRequest);
		}

	}
	/**
	 * Runs on the Looper of the thread that created the fragment, and all view updates for this
	 * list happen here; network callbacks only send messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_DATA:
				final ArrayList<SellerListEntifyCollection> result=(ArrayList<SellerListEntifyCollection>)msg.obj;
				// Example: page one shows 12 rows and page two brings 12 more, so sellerList holds
				// 24 and the selection below moves to row 12, the first new row.
				sellerList.addAll(result);
				// currentPage is 2 here after the first page, so it steps to 3, 4 and so on; the
				// guard keeps it unchanged while it is still 1.
				if (currentPage >= 2)
					currentPage ++;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					// Setting isLastRow again lets the next idle scroll fetch more without first
					// scrolling to the end again.
					isLastRow = true;
					comonlistview.setSelection(sellerList.size()-result.size());
					rlprogress.setVisibility(View.GONE);
					no_rlprogress.setVisibility(View.GONE);
				}
				break;
			case SUCCESS_INIT_DATA:
				// The dialog closes after a 1.5 second delay rather than at once.
				mHandler.postDelayed(new Runnable()
				{
			        public void run() {
			        	progressDialog.dismiss();}}
				, 1500);
				// Page one is now shown, so the next load-more request asks for page 2.
				if (currentPage == 1)
					currentPage = 2;
				// msg.obj is sellerList itself; the new adapter keeps this list by reference and
				// sorts it.
				sellerList = (ArrayList<SellerListEntifyCollection>) msg.obj;
				adapter = new MyCollectionAdapter(getActivity(),
						sellerList);
				comonlistview.removeFooterView(footer); // 收藏变动后重新加载时，底部只保留一个
				comonlistview.addFooterView(footer);
				rlprogress.setVisibility(View.GONE);
				no_rlprogress.setVisibility(View.GONE);
				// Listeners are attached only after the first page, so scrolling cannot request
				// more before the adapter exists.
				comonlistview.setAdapter(adapter);
				comonlistview.setOnScrollListener(new MyOnScrollListener());
				comonlistview.setOnItemClickListener(MyColleticonFragment.this);
				break;
			case SUCCESS_NO_DATA:
				mHandler.postDelayed(new Runnable()
				{
			        public void run() {
			        	progressDialog.dismiss();}}
				, 1500);
				rlprogress.setVisibility(View.GONE);
				// Shows the end-of-list notice in place of the spinner.
				no_rlprogress.setVisibility(View.VISIBLE);
				break;
			case SUCCESS_NO_DATA_RETURN:
				mHandler.postDelayed(new Runnable()
				{
			        public void run() {
			        	progressDialog.dismiss();}}
				, 1500);
				// No adapter is built for an empty first page and show() runs instead; the case
				// then falls through to default, which only breaks.
				show();
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView,
			final int index, long id) {
		Log.e("totalCount", String.valueOf(totalCount));
		Log.e("index", String.valueOf(index));

		// Skips header and footer rows. Example: 12 sellers plus one footer give getCount 13, so
		// indices 0 to 11 pass and the footer's index 12 is ignored.
		if (index < comonlistview.getCount()
				- (comonlistview.getHeaderViewsCount() + comonlistview
						.getFooterViewsCount())) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("sellerId", sellerList.get(index).sellerId);
			Log.e("sellerList.get(index).sellerId", sellerList.get(index).sellerId);
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.service.example/Api/Merchan/detail",new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (Integer.parseInt(response.getString("status")) == 200) {
									JSONObject jsonData = response
											.getJSONObject("data");
									// The seller's detail JSON is passed on as a string together
									// with its id and category, and SellerDetailFragment is loaded
									// into mine_layout.
									ViewHelper.loadFragmentwithString(
											R.id.mine_layout,
											new SellerDetailFragment(),
											getActivity(), "sellerdetail",
											jsonData.toString(),
											"sellerId", sellerList.get(index).sellerId,"cataName",sellerList.get(index).categoryName);
								} else {
									ToastUtil.showToast(getActivity(),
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
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}, map);
			Httphelper.getQueue().add(postRequest);
		}
	}

	/**
	 * Binds sellerList rows to item views and handles the per-row buttons. It keeps the list it is
	 * given by reference and sorts it once with CompareUtil3 in the constructor, so rows appended
	 * later keep their arrival order.
	 */
	class MyCollectionAdapter extends BaseAdapter {

		private ArrayList<SellerListEntifyCollection> sellerList;
		private FragmentActivity context;

		public MyCollectionAdapter(FragmentActivity context,
				ArrayList<SellerListEntifyCollection> sellerList) {
			super();
			this.context = context;
			this.sellerList = sellerList;
			// The sort happens in place, so it also reorders the fragment's sellerList, since both
			// refer to the same list.
			Collections.sort(sellerList, new CompareUtil3());
		}

		public int getCount() {
			return sellerList.size();
		}

		public SellerListEntifyCollection getItem(int position) {
			return sellerList.get(position);
		}

		public long getItemId(int position) {
			// The id of each row is its position.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup viewGroup) {
			ViewHolder holder;
			// A new item view has its children looked up once and cached in a ViewHolder tag; a
			// recycled view reuses that holder.
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.mycolletion_seller_lv_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.sellerpic = (NetworkImageView) convertView
						.findViewById(R.id.sellerpic);
				holder.bx_rate = (TextView) convertView.findViewById(R.id.bx_rate);
				holder.bx_rate_num = (TextView) convertView
						.findViewById(R.id.bx_rate_num);
				holder.sellerName = (TextView) convertView
						.findViewById(R.id.sellerName);
				holder.service_area_name = (TextView) convertView
						.findViewById(R.id.service_area_name);
				holder.bx_num_person = (TextView) convertView
						.findViewById(R.id.bx_num_person);
				holder.bx_num_person = (TextView) convertView
						.findViewById(R.id.bx_num_person);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.rb_histroybtn = (RadioButton) convertView
						.findViewById(R.id.rb_histroybtn);
				holder.getcodeRbtn = (RadioButton) convertView
						.findViewById(R.id.getcodeRbtn);
				holder.deletcolletion = (RadioButton) convertView
						.findViewById(R.id.deletcolletion);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.sellerpic.setImageUrl("http://"
					+ sellerList.get(position).sellerPictrue, RequestManager
					.getImageLoader());
			holder.bx_rate.setText(sellerList.get(position).reimburseRate);

			holder.bx_rate_num.setText(sellerList.get(position).reimburseRate);

			holder.sellerName.setText(sellerList.get(position).sellerName);
			holder.bx_num_person
					.setText(sellerList.get(position).reimbursedNum);
			holder.service_area_name.setText(sellerList.get(position).serviceArea);
			holder.address.setText(sellerList.get(position).sellerAddress);
			// Each bind attaches new listeners that carry this position, so a recycled view acts
			// on the row it now shows.
			holder.rb_histroybtn.setTag(position);
			holder.getcodeRbtn.setTag(position);
			holder.deletcolletion.setTag(position);
			holder.rb_histroybtn.setOnClickListener(new MyListener(position));
			holder.getcodeRbtn.setOnClickListener(new MyListener(position));
			holder.deletcolletion.setOnClickListener(new MyListener(position));
			// categoryName holds a numeric code that picks the booking button's label and sets the
			// matching HappyApp flag; codes 3 and 4 share one label, and other codes leave the
			// button unchanged.
			int key = Integer.parseInt(sellerList.get(position).categoryName);
			switch (key) {
			case 1:
				holder.getcodeRbtn.setText("预约挂号");
				HappyApp.yuyueguahao = true;
				break;
			case 2:
				holder.getcodeRbtn.setText("在线报名");
				HappyApp.zaixianbaoming = true;
				break;
			case 3:
				holder.getcodeRbtn.setText("在线预约");
				HappyApp.zaixianyuyue = true;
				break;
			case 4:
				holder.getcodeRbtn.setText("在线预约");
				HappyApp.zaixianyuyue = true;
				break;

			default:
				break;
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so getView does not look them up on every bind.
		 */
		class ViewHolder {
			NetworkImageView sellerpic;
			TextView bx_rate;
			TextView bx_rate_num;
			TextView sellerName;
			TextView bx_num_person;
			TextView service_area_name;
			TextView address;
			RadioButton rb_histroybtn;
			RadioButton getcodeRbtn;
			RadioButton deletcolletion;
		}
		// 判断点击切换按钮
		class MyListener implements View.OnClickListener {
			int mPosition;

			public MyListener(int inPosition) {
				mPosition = inPosition;
			}

			@Override
			public void onClick(View v) {

				if (ConnectivityUtil.checkNetwork(getActivity())) {
					switch (v.getId()) {
					case R.id.rb_histroybtn:
						ViewHelper.loadFragmentwithString(R.id.mine_layout,
								new HistroyReimbursementFragment(), context,
								"sellerId"
								,sellerList.get(mPosition).sellerId);
						break;
					case R.id.getcodeRbtn:
						goToGetCodePage(sellerList.get(mPosition).sellerId,
								mPosition);
						break;
					case R.id.deletcolletion:
						// Deleting needs a signed-in user; otherwise the login screen opens
						// instead.
						if (HappyApp.loginFlag) {
							HashMap<String, String> map = new HashMap<String, String>();
							// colletionId is sent only when the row has one.
							if (!(sellerList.get(mPosition).colletionId == null)) {
								map.put("colletionId", sellerList.get(mPosition).colletionId);
								}
							map.put("userId",
									SharePreferencesUtil.getUser(getActivity()).userId);
							map.put("token",
									SharePreferencesUtil.getUser(getActivity()).token);
							JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
									"https://api.service.example/Api/Member/favdelete",
									new Response.Listener<JSONObject>() {
										
										public void onResponse(JSONObject response) {
											try {
												Log.e("response", response.toString());
												if (Integer.parseInt(response
														.getString("status")) == 200) {

													ToastUtil.showToast(
															context,
															"删除收藏成功");
													// Removing from sellerList also removes the row from
													// the adapter's data, because both are the same
													// list; notifyDataSetChanged then redraws the list.
													sellerList
															.remove(mPosition);
													// Other subscribers learn of the deletion; this
													// fragment reloads only on colletionok, so it does
													// not refetch here.
													EventBus.getDefault()
															.post(new ColletionChangeEvent(
																	"delColletionok"));
													adapter.notifyDataSetChanged();
												} else {
													ToastUtil.showToast(
															context,
															"删除收藏失败");
												}

											} catch (JSONException e) {
												e.printStackTrace();
											} catch (NullPointerException e) {
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									},
									new Response.ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError error) {
											ToastUtil.showToast(context,
													error.getMessage());
										}
									}, map);
							Httphelper.getQueue().add(postRequest);
						} else {
							context.startActivity(new Intent(
									context, LoginActivity.class));
						}
						break;
					}
				}
			}
		};

	}

	/**
	 * Asks the server for the booking page data for this seller; token and userId are sent only
	 * for a signed-in user. On status 200 it opens GetCodeFragment with the seller id, rate and
	 * name from the row, plus userName and userTel from the response's data, which arrives as a
	 * JSON string and is parsed again for each field.
	 */
	private void goToGetCodePage(final String sellerId, final int mPosition) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sellerId", sellerId);
		if (HappyApp.loginFlag) {
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
		}
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
				"https://api.service.example/Api/Merchan/getcodeindex", new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							if (Integer.parseInt(response.getString("status")) == 200) {
								Log.e("getcodeindex", "test");
								ViewHelper
										.loadFragmentwithString(
												R.id.mine_layout,
												new GetCodeFragment(),
												context,
												"sellerId",
												sellerId,
												"reimburseRate",
												sellerList.get(mPosition).reimburseRate,
												"sellerName",
												sellerList.get(mPosition).sellerName,
												"userName",
												new JSONObject(
														response.getString("data"))
														.getString("userName"),
												"userTel",
												new JSONObject(
														response.getString("data"))
														.getString("userTel"));
							} else {
								ToastUtil.showToast(context,
										response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast(context, error.getMessage());
					}
				}, map);
		Httphelper.getQueue().add(postRequest);
	}

	/**
	 * Loads more rows on scroll: onScroll marks when the last item is on screen, and
	 * onScrollStateChanged starts the delayed fetch once scrolling stops.
	 */
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Every scroll state change shows the spinner and hides the end-of-list notice.
			rlprogress.setVisibility(View.VISIBLE);
			no_rlprogress.setVisibility(View.GONE);
			if (isLastRow) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The three-second wait runs on a separate thread so it does not block the UI;
					// the fetch is queued from that thread.
					new Thread() {
						@Override
						public void run() {
							SystemClock.sleep(3000);
							scrollergetData(currentPage);
						};
					}.start();
					// Cleared at once so later idle states start no more fetches until the page
					// arrives and the handler sets it again.
					isLastRow = false;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: with 13 items including the footer, showing items 5 through 12 gives 5 + 8
			// == 13, so the end has been reached.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;
			}
		}
	}

}
