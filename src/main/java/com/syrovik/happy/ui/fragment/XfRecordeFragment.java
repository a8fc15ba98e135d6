/*
 * Shows a paged list of records that are fetched by POST, twelve per page. onCreateView calls
 * initViewData, which loads page 1 behind a progress dialog; its Volley callback posts to
 * mHandler, which builds the adapter on recordlist, attaches the footer and installs
 * MyScrollerListener. When the list reaches its last row and comes to rest, a background thread
 * waits three seconds and calls scrollerGetData with the static currentPage. Its reply goes back
 * through mHandler, which appends the page to recordlist and advances currentPage. The footer's
 * two layouts switch between a loading row and an end-of-list row.
 */
package com.syrovik.happy.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.XfRecordAdapter;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.XiaofeiRecordData;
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

public class XfRecordeFragment extends BackHandledFragment {
	private RelativeLayout rlprogress;
	private View footer;
	/**
	 * Scratch list that each scrollerGetData reply clears and refills, then hands to mHandler as
	 * msg.obj; the handler copies its items into recordlist with addAll.
	 */
	protected ArrayList<XiaofeiRecordData> entifies;
	private RelativeLayout no_rlprogress;
	private static final int SUCCESS_GET_DATA = 0;
	protected static final int SUCCESS_INIT_DATA = 1;
	protected static final int SUCCESS_NO_DATA = 2;
	/**
	 * Sent when page 1 comes back empty or with status 10003; the handler then calls show()
	 * instead of building the list.
	 */
	protected static final int SUCCESS_NO_DATA_RETURN = 50;
	private XfRecordAdapter adapter;
	/**
	 * Static, so every instance of this class shares it; it holds the next page to request, e.g. 1
	 * before the first load, 2 after it, 3 after page 2 is appended.
	 */
	static int currentPage=1;
	/**
	 * The adapter is built on this same list, so later pages appear through addAll plus
	 * notifyDataSetChanged without a new adapter.
	 */
	private ArrayList<XiaofeiRecordData> recordlist;
	private ProgressDialog progressDialog;
	/**
	 * Created with the thread that constructs the fragment, so every list and footer update runs
	 * there, whichever thread sent the message.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//初始化数据
			case SUCCESS_INIT_DATA:
				// The dialog is closed 1.5 seconds after the data arrives, not at once.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						progressDialog.dismiss();
					}
				}, 1500);
				
				// Only moves from 1 to 2; a repeated initial load leaves a higher page count as it
				// is.
				if(currentPage==1){
					currentPage++;
				}
				ArrayList<XiaofeiRecordData> initResult=(ArrayList<XiaofeiRecordData>)msg.obj;
				adapter=new XfRecordAdapter(getActivity(),initResult);
				
				comonlistview.addFooterView(footer);
				comonlistview.setAdapter(adapter);
				rlprogress.setVisibility(View.GONE);
				no_rlprogress.setVisibility(View.GONE);
				// Paging starts only after the first page and the adapter are in place.
				comonlistview.setOnScrollListener(new MyScrollerListener());
				
				break;
			//滚动获取数据
			case SUCCESS_GET_DATA:
				//已加载过的页（到底部再次停下时重复请求）不再追加
				if(msg.arg1!=currentPage){
					break;
				}
				ArrayList<XiaofeiRecordData> result=(ArrayList<XiaofeiRecordData>)msg.obj;
				recordlist.addAll(result);
				// e.g. page 2 appended while currentPage is 2 → 3, so the next stop at the bottom
				// asks for page 3.
				if(currentPage>=2){
					currentPage++;
				}
				adapter.notifyDataSetChanged();
				// Re-armed so that the next idle scroll state loads again without a fresh onScroll
				// hit on the last row.
				isLastRow = true;
				// Selects the first new row, e.g. 12 old plus 12 new records → setSelection(12).
				comonlistview.setSelection(recordlist.size()-result.size());
				rlprogress.setVisibility(View.GONE);
				no_rlprogress.setVisibility(View.GONE);
				break;
			case SUCCESS_NO_DATA:
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						progressDialog.dismiss();
					}
				}, 1500);
				ToastUtil.showToast(getActivity(), "没有更多数据");
				rlprogress.setVisibility(View.GONE);
				no_rlprogress.setVisibility(View.VISIBLE);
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
			default:
				break;
			}
		};
	};

	boolean isLastRow = false;
	@ViewInject(R.id.comonlistview)
	private ListView comonlistview;

	int totalCount;

	@Override
	public void onStart() {
		super.onStart();
		// With no records held, paging restarts from page 1.
		if(recordlist.isEmpty()){
			currentPage=1;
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_listview, null);
		ViewHelper.setNavigationViewNoButton(view, "消费记录", getActivity(), 0);
		ViewUtils.inject(this, view);
		
		//footer初始化
		footer=View.inflate(getActivity().getApplicationContext(), R.layout.foot, null);
		rlprogress=(RelativeLayout)footer.findViewById(R.id.rlprogress);
		no_rlprogress=(RelativeLayout)footer.findViewById(R.id.no_rlprogress);
		recordlist=new ArrayList<XiaofeiRecordData>();
		//实体类集合初始化
		entifies=new ArrayList<XiaofeiRecordData>();
		//初始化数据
		initViewData();
		return view;
	}


	/**
	 * Runs on the thread started by MyScrollerListener and does nothing when checkNetwork fails. A
	 * reply with status 200 and data → SUCCESS_GET_DATA tagged with the page; empty data or 10003
	 * → SUCCESS_NO_DATA; 202 → checkToken; anything else → a toast of "message". A network error
	 * leaves the footer as it is.
	 */
	private void scrollerGetData(int curentPage) {
		if(ConnectivityUtil.checkNetwork(getActivity())){
			String url = "https://api.sample-app.example/Api/Member/consumptions";
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			map.put("pageNumber", String.valueOf(curentPage));
			map.put("offset", 0+"");
			map.put("limit", 12+"");
			map.put("type", "code");
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						// status arrives as a string and is parsed to an int; only JSONException
						// is caught below.
						if(Integer.parseInt(response.getString("status"))== 200){
							// An empty string means no records; any other value must be a JSON
							// array, or getJSONArray throws and only the stack trace is printed.
							if(!"".equals(response.getString("data"))){
								//清除集合数据
								if(entifies!=null&&entifies.size()>=0){
									entifies.clear();
								}
								JSONArray jsonData=response.getJSONArray("data");
								for(int i = 0;i<jsonData.length();i++){
									XiaofeiRecordData entify=JsonUtil.toObject(jsonData.get(i).toString(),XiaofeiRecordData.class);
									entifies.add(entify);
								}
								Message msg = mHandler.obtainMessage();
								msg.what = SUCCESS_GET_DATA;
								// Lets the handler drop a reply for a page other than currentPage.
								msg.arg1 = curentPage;
								msg.obj = entifies;
								mHandler.sendMessage(msg);
							}else{
								Message msg = mHandler.obtainMessage();
								msg.what = SUCCESS_NO_DATA;
								mHandler.sendMessage(msg);
							}
						}else if(Integer.parseInt(response.getString("status"))== 10003){
							Message msg = new Message();
							msg.what = SUCCESS_NO_DATA;
							mHandler.sendMessage(msg);
						}else if (Integer.parseInt(response.getString("status"))== 202) {
							ConnectivityUtil.checkToken(getActivity());
						}else{
							ToastUtil.showToast(getActivity(), response.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			},map);

			Httphelper.getQueue().add(postRequest);
		}

	}
	//初始化数据
	private void initViewData(){
		// Always requests page 1. A reply with status 200 and data fills recordlist directly;
		// empty data and status 10003 both end in SUCCESS_NO_DATA_RETURN. Any other status, a JSON
		// error or a network error dismisses the dialog right here.
		currentPage=1;
		if(ConnectivityUtil.checkNetwork(getActivity())){
			progressDialog=new ProgressDialog(getActivity());
			progressDialog.setMessage("正在加载");
			progressDialog.show();
			String url = "https://api.sample-app.example/Api/Member/consumptions";
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			map.put("pageNumber", 1+"");
			map.put("offset", 0+"");
			map.put("limit", 12+"");
			map.put("type", "code");
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						if(Integer.parseInt(response.getString("status"))== 200){
							if(!"".equals(response.getString("data"))){
								JSONArray jsonData=response.getJSONArray("data");
								
								// Cleared first, so a repeated initial load replaces the rows
								// instead of adding to them.
								if(recordlist!=null&&recordlist.size()>=0){
									recordlist.clear();
								}
								
								for(int i = 0;i<jsonData.length();i++){
									XiaofeiRecordData entify=JsonUtil.toObject(jsonData.get(i).toString(),XiaofeiRecordData.class);
									recordlist.add(entify);
								}
								Message msg=new Message();
								msg.what=SUCCESS_INIT_DATA;
								msg.obj=recordlist;
								mHandler.sendMessage(msg);
							}else{
								Message msg=mHandler.obtainMessage();
								msg.what=SUCCESS_NO_DATA_RETURN;
								mHandler.sendMessage(msg);
							}
						}else if(Integer.parseInt(response.getString("status"))== 10003){
							ToastUtil.showToast(getActivity(), "没有更多数据");
							Message msg=mHandler.obtainMessage();
							msg.what=SUCCESS_NO_DATA_RETURN;
							mHandler.sendMessage(msg);
						}else{
							progressDialog.dismiss();
							ToastUtil.showToast(getActivity(), response.getString("message"));
						}
					} catch (JSONException e) {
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
			},map);
			Httphelper.getQueue().add(postRequest);
		}
	}
	/**
	 * onScroll flags that the last row is visible; onScrollStateChanged starts a load only when
	 * that flag is set and the list is idle.
	 */
	class MyScrollerListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The spinner is shown on every state change, not only when a load starts.
			rlprogress.setVisibility(View.VISIBLE);
			no_rlprogress.setVisibility(View.GONE);
			if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				// Waits off the main thread so the spinner stays visible for at least three
				// seconds before the request.
				new Thread() {
					public void run() {
						SystemClock.sleep(3000);
						scrollerGetData(currentPage);
						
					};
				}.start();
				// Cleared at once, so other state changes during the wait don't start another load
				// for the same page.
				isLastRow = false;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			
			// e.g. firstVisibleItem 10 + visibleItemCount 3 == totalItemCount 13 (12 records plus
			// the footer), so the last row is on screen.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) {
				isLastRow = true;
			}
		}

	}
}
