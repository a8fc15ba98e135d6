/*
 * Shows the signed-in user's reservation records as a list that loads twelve more rows each time
 * the user scrolls to the end and stops. initViewData posts page 1 to the reserve endpoint, and
 * its response fills mycodelist and sends SUCCESS_INIT_DATA to mHandler. mHandler then builds the
 * adapter on that same list, adds the loading footer and registers this fragment as scroll
 * listener. onScroll and onScrollStateChanged then start getData for currentPage, whose rows reach
 * mHandler in entifies as SUCCESS_GET_DATA and are appended. Each row offers a call-or-add-contact
 * dialog for its phone number, and an unused code hands off to the reimbursement tab through the
 * activity, which onAttach requires to implement JumpToReimburseFirstTabListener.
 */
package com.syrovik.happy.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.MarkCodeData;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*********************************************************************************************
 * @function  预定管理 
 *********************************************************************************************/

@SuppressLint("HandlerLeak")
public class MarkManagerFragment extends BackHandledFragment implements AbsListView.OnScrollListener{
    private boolean finish = true;
	@ViewInject(R.id.comonlistview)
	private ListView comonlistview;
	/**
	 * Null until the first page arrives; SUCCESS_GET_DATA refreshes the list only once it exists.
	 */
	private MarkManagerAdapter adapter;
	/**
	 * Created and shown only by initViewData when the network check passes; the handler and the
	 * first-page callbacks dismiss it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Static, so every instance shares one page counter. initViewData resets it to 1 (and onStart
	 * while no row is shown), and the first page's result sets it to 2.
	 */
	static int currentPage = 1;
	private static final int SUCCESS_GET_DATA = 0;
	protected static final int SUCCESS_INIT_DATA = 1;
	protected static final int SUCCESS_NO_DATA = 2;
	/**
	 * Marks an empty first page (data read as an empty string, or status 10003), which shows the
	 * connectivity dialog instead of a list.
	 */
	protected static final int SUCCESS_NO_DATA_RETURN = 50;
	/**
	 * Buffer for one further page: getData clears and refills it, then passes this same object in
	 * SUCCESS_GET_DATA, where its rows are copied into mycodelist.
	 */
	protected ArrayList<MarkCodeData> entifies;
	/**
	 * Footer notice shown when a further page comes back empty or status 10003 ends paging.
	 */
	private RelativeLayout no_rlprogress;
	private View footer;
	/**
	 * Footer spinner shown on every scroll state change and hidden once a page arrives or none is
	 * left.
	 */
	private RelativeLayout rlprogress;
	private View nofooter;
	int totalCount;
	/**
	 * Bound to the looper of the thread that builds the fragment; all list and footer view changes
	 * are made here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_DATA:
				ArrayList<MarkCodeData> result = (ArrayList<MarkCodeData>) msg.obj;
				// mycodelist is the adapter's own list (SUCCESS_INIT_DATA passed it in), so
				// appending here plus notifyDataSetChanged shows the new rows.
				mycodelist.addAll(result);
				// Example: after the first page currentPage is 2; page 2's rows arrive here and it
				// becomes 3, the next page to request.
				if (currentPage >= 2) {
					currentPage++;
				}
				
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					// Setting it again lets the next idle scroll state start another request
					// before onScroll reports the end.
					isLastRow = true;
					// Scrolls to the first new row: with 12 rows shown and 12 added, size 24 minus
					// 12 selects position 12.
					comonlistview.setSelection(mycodelist.size() - result.size());
					rlprogress.setVisibility(View.GONE);
					no_rlprogress.setVisibility(View.GONE);
				}
				break;
			case SUCCESS_NO_DATA:
				rlprogress.setVisibility(View.GONE);
				no_rlprogress.setVisibility(View.VISIBLE);
				break;
			case SUCCESS_INIT_DATA:
				// The loading dialog stays up for 1.5 s after the list is ready.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				}, 1500);
				
				// Page 1 is now loaded, so further loads start at 2; the guard leaves any other
				// value untouched.
				if (currentPage == 1) {
					currentPage = 2;
				}
				ArrayList<MarkCodeData> initResult = (ArrayList<MarkCodeData>) msg.obj;
				// initResult is mycodelist itself, so the adapter and later appends share one
				// list.
				adapter = new MarkManagerAdapter(getActivity(), initResult);
				
				comonlistview.addFooterView(footer);
				comonlistview.setAdapter(adapter);
				
				rlprogress.setVisibility(View.GONE);
				no_rlprogress.setVisibility(View.GONE);
				// Scroll listening begins only after the first page shows, so no further page is
				// requested before page 1 arrives.
				comonlistview.setOnScrollListener(MarkManagerFragment.this);
				break;
			case SUCCESS_NO_DATA_RETURN:
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						progressDialog.dismiss();
					}
				}, 1500);
				show();
				break;
			}
		};
	};

	private ArrayList<MarkCodeData> mycodelist;

	@Override
	public void onStart() {
		super.onStart();
		if (mycodelist.isEmpty()) {
			currentPage = 1;
		}
	}
	
    private void show() {
      ConnectivityUtil.showDailog(getActivity());
	}  
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_listview, null);
		// 设置标题栏
		ViewHelper.setNavigationViewNoButton(view, "预定管理", getActivity(), 0);
		// Fills the @ViewInject fields, so comonlistview is set only after this call.
		ViewUtils.inject(this, view);
		// The footer holds both indicators, the loading spinner and the no-more notice, toggled by
		// the handler and onScrollStateChanged.
		footer = (RelativeLayout) RelativeLayout.inflate(getActivity()
				.getApplicationContext(), R.layout.foot, null);
		rlprogress = (RelativeLayout) footer.findViewById(R.id.rlprogress);
		no_rlprogress = (RelativeLayout) footer
				.findViewById(R.id.no_rlprogress);
		// Both lists must exist before initViewData, since its callback and onStart use
		// mycodelist.
		mycodelist = new ArrayList<MarkCodeData>();
		entifies = new ArrayList<MarkCodeData>();
		
		initViewData();
		// Returning true consumes touches that reach the root view, so they don't fall through to
		// views behind this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}

	boolean isLastRow = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i("i", "  scrollState   " + scrollState);
		// Every state change, even the start of a touch scroll, shows the spinner; only an
		// arriving page or an empty result hides it again.
		rlprogress.setVisibility(View.VISIBLE);
		no_rlprogress.setVisibility(View.GONE);
		// A load fires only when the list has stopped at the last row.
		// isLastRow is cleared at once so further state changes during the 3 s wait don't start a
		// second request.
		if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
			// The request runs on a new thread after a 3 s pause; getData reads currentPage when
			// the thread wakes, not when scrolling stopped.
			new Thread() {
				public void run() {
					SystemClock.sleep(3000);
					getData(currentPage);
				};
			}.start();
			isLastRow = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last adapter item, footer included, is visible; totalItemCount > 0 keeps
		// an empty list from counting as the end.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			isLastRow = true;
		}
	}

	/**
	 * 数据处理
	 * 
	 * @param curentPage
	 */
	private void getData(int curentPage) {
		// Does nothing without network, so isLastRow stays false and the next load waits for
		// onScroll to reach the end again.
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			map.put("pageNumber", curentPage + "");
			// Paging is by pageNumber with a fixed 12 rows per page; offset stays 0.
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
					"https://api.service.example/Api/Member/reserve",
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (Integer.parseInt(response
										.getString("status")) == 200) {
									// A data field that reads as an empty string means no rows;
									// anything else is parsed as a JSON array of MarkCodeData.
									if (!"".equals(response.getString("data"))) {
										if (entifies != null
												&& entifies.size() >= 0) {
											entifies.clear();
										}
										JSONArray jsonData = response
												.getJSONArray("data");
										for (int i = 0; i < jsonData.length(); i++) {
											MarkCodeData entify = JsonUtil
													.toObject(jsonData.get(i)
															.toString(),
															MarkCodeData.class);
											entifies.add(entify);
										}
										Message msg = mHandler
												.obtainMessage();
										msg.what = SUCCESS_GET_DATA;
										msg.obj = entifies;
										mHandler.sendMessage(msg);
									}else{
										Message msg = mHandler
												.obtainMessage();
										msg.what = SUCCESS_NO_DATA;
										mHandler.sendMessage(msg);
									}
								} else if(Integer.parseInt(response
										.getString("status")) == 10003){
									
									// Status 10003 ends paging: the toast plus SUCCESS_NO_DATA
									// swap the spinner for the no-more notice.
									ToastUtil.showToast(getActivity(), "没有更多数据");
									Message msg = mHandler
											.obtainMessage();
									msg.what = SUCCESS_NO_DATA;
									mHandler.sendMessage(msg);
								}else if (Integer.parseInt(response
										.getString("status")) == 202) {
									// Status 202 goes to ConnectivityUtil.checkToken; any other
									// status shows the server's message.
									ConnectivityUtil
											.checkToken(getActivity());
								}else {
									ToastUtil.showToast(getActivity(),
											response.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}catch (NullPointerException e) {
								e.printStackTrace();
							}catch (Exception e) {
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

	/**
	 * 初始化數據
	 */
	private void initViewData() {
		// Resets the shared static counter before the first request, since another instance may
		// have advanced it.
		currentPage = 1;
		// Without network no dialog is shown and no request is made, so the list stays empty.
		if (ConnectivityUtil.checkNetwork(getActivity())) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("正在加载");
			progressDialog.show();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			// Always page 1, independent of currentPage.
			map.put("pageNumber", "1");
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.service.example/Api/Member/reserve",
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if (Integer.parseInt(response
										.getString("status")) == 200) {
									if (!"".equals(response.getString("data"))) {
										if (mycodelist != null
												&& mycodelist.size() >= 0) {
											mycodelist.clear();
										}
										JSONArray jsonData = response
												.getJSONArray("data");
										for (int i = 0; i < jsonData.length(); i++) {
											MarkCodeData entify = JsonUtil
													.toObject(jsonData.get(i)
															.toString(),
															MarkCodeData.class);
											mycodelist.add(entify);
										}
										Message msg = mHandler
												.obtainMessage();
										msg.what = SUCCESS_INIT_DATA;
										msg.obj = mycodelist;
										mHandler.sendMessage(msg);
									} else{
										Message msg = mHandler
												.obtainMessage();
										msg.what = SUCCESS_NO_DATA_RETURN;
										mHandler.sendMessage(msg);
									}
									
								} else if(Integer.parseInt(response
										.getString("status")) == 10003){
									// On the first page 10003 is handled like empty data: no
									// toast, just the delayed dismissal and the connectivity
									// dialog.
									Message msg = mHandler
											.obtainMessage();
									msg.what = SUCCESS_NO_DATA_RETURN;
									mHandler.sendMessage(msg);
									
								}else if (Integer.parseInt(response
										.getString("status")) == 202) {
									// These branches dismiss at once, unlike the handler's 1.5 s
									// delay.
									progressDialog.dismiss();
									ConnectivityUtil
											.checkToken(getActivity());
								} else {
									progressDialog.dismiss();
									ToastUtil.showToast(getActivity(),
											response.getString("message"));
								}
							} catch (JSONException e) {
								progressDialog.dismiss();
								e.printStackTrace();
							}catch (NullPointerException e) {
								progressDialog.dismiss();
								e.printStackTrace();
							}catch (Exception e) {
								progressDialog.dismiss();
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							ToastUtil.showToast(getActivity(), "数据加载失败");
						}
					}, map);
			Httphelper.getQueue().add(postRequest);
		}
	}
	
	 
	public MarkManagerFragment() {

	}
	  
	 /**
	  * Implemented by the hosting activity; the adapter's 去报销 click calls jumpToMarkReimeburse to
	  * switch tabs.
	  */
	 public interface JumpToReimburseFirstTabListener {
		 public void jumpToMarkReimeburse();
	 }
	 
	 protected JumpToReimburseFirstTabListener jumpToReimburseTabListener;
	
		 @Override
		 public void onAttach(Activity activity) {
			 super.onAttach(activity);
		 
		 try {
			 // Failing on attach lets the adapter call the listener later without a type check.
			 jumpToReimburseTabListener = (JumpToReimburseFirstTabListener)activity;
		 } catch (ClassCastException e) {
			 throw new ClassCastException(activity.toString() + "must implement JumpToReimburseFirstTabListener");
		 }
	 }

	/**
	 * Binds each MarkCodeData to a recycled row; it keeps the list passed in, so additions to that
	 * list appear after notifyDataSetChanged.
	 */
	public class MarkManagerAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<MarkCodeData> codeList;

		public MarkManagerAdapter(Context context, ArrayList<MarkCodeData> codeList) {
			super();
			this.context = context;
			this.codeList = codeList;

		}

		@Override
		public int getCount() {
			return codeList.size();
		}

		@Override
		public MarkCodeData getItem(int position) {
			return codeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// New rows get a ViewHolder stored as the tag; recycled rows reuse it to skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.yudingguanli_list_view_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.reserveName = (TextView) convertView.findViewById(R.id.reserveName);
				holder.applyTime = (TextView) convertView.findViewById(R.id.applyTime);
				holder.reserveTime = (TextView) convertView.findViewById(R.id.reserveTime);
				holder.reserveTel = (TextView) convertView.findViewById(R.id.reserveTel);
				holder.reserveCode = (TextView) convertView.findViewById(R.id.reserveCode);
				holder.reserveUse = (TextView) convertView.findViewById(R.id.reserveUse);
				holder.reserveContent = (TextView) convertView.findViewById(R.id.reserveContent);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The row's texts read as one sentence across views: name, request time, arrival time,
			// then the phone label.
			holder.applyTime.setText(codeList.get(position).applyTime + "  申请预约，预约到店时间为");
			holder.reserveContent.setText(codeList.get(position).reserveContent);
			holder.reserveTime.setText(codeList.get(position).reserveTime+" 用户电话：");
			holder.reserveName.setText(codeList.get(position).reserveName+" 于 ");
			holder.reserveTel.setText(codeList.get(position).reserveTel);
			// A fresh listener on every bind makes a recycled row act on its current position.
			holder.reserveTel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle("请点击选择")
					.setSingleChoiceItems(R.array.choose, 0,  
		                    new DialogInterface.OnClickListener() {  
		                          
		                        @Override  
		                        public void onClick(DialogInterface dialogInterface, int which) {
		                        	// Choice 0 calls directly with ACTION_CALL, which needs the
		                        	// CALL_PHONE permission; choice 1 opens the contact insert
		                        	// screen prefilled with the name and trimmed phone.
		                        	switch (which) {
									case 0:
										Intent intent = new Intent("android.intent.action.CALL",  
												Uri.parse("tel:"
													+ codeList.get(position).reserveTel));
										startActivity(intent);
										break;
									case 1:
		                                Intent it = new Intent(Intent.ACTION_INSERT,  
		                                        Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));  
		                                it.setType("vnd.android.cursor.dir/person"); 
		                                it.putExtra("name", codeList.get(position).reserveName);  
		                                it.putExtra("phone", codeList.get(position).reserveTel.trim());  
		                                it.putExtra("job_title", "名片");  
		                                startActivity(it);
										break;
									default:
										break;
									}
		                        }  
		                    }).create();  
		            
		            dialog.show();
				}
			});
			holder.reserveCode.setText(codeList.get(position).reserveCode);
			// Only reserveUse "1" counts as used; any other value, null included, offers
			// reimbursement.
			if ("1".equals(codeList.get(position).reserveUse)) {
				holder.reserveUse.setText("已使用");
				// a recycled row may still carry the listener of an unused code
				holder.reserveUse.setOnClickListener(null);
				holder.reserveUse.setTextColor(context.getResources().getColor(
						R.color.red));
			} else {
				holder.reserveUse.setText("去报销");
				holder.reserveUse.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                       // The flag is set before the network check, so it is true even when no jump
                       // follows.
                       HappyApp.setBaoxiaoflag(true);
						if (ConnectivityUtil.checkNetwork(getActivity())) {
							//传递先到修改消费管理头部值到marktab界面并激活
							HappyApp.code = codeList.get(position).reserveCode.subSequence(0, codeList.get(position).reserveCode.length());
							//激活marktab
							jumpToReimburseTabListener.jumpToMarkReimeburse();
						}
					}
				});
				holder.reserveUse.setTextColor(context.getResources().getColor(
						R.color.darkgray));
			}
			return convertView;
		}

		class ViewHolder {
			TextView reserveName;
			TextView applyTime;
			TextView reserveTime;
			TextView reserveTel;
			TextView reserveCode;
			TextView reserveUse;
			TextView reserveContent;
		}

	}
}
