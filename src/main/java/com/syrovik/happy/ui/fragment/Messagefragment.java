/*
 * Shows a paged list of notification messages fetched by POST from the server. initViewData
 * requests page 1 behind a progress dialog, and its response reaches mHandler as
 * SUCCESS_INIT_DATA, which builds the adapter, adds the footer and installs MyScrollerListener.
 * When the list stops scrolling with its last row visible, the listener waits three seconds on a
 * new thread and calls getData with currentPage. That response comes back as SUCCESS_GET_DATA, is
 * appended to the adapter's list and advances currentPage. Empty data or status 10003 switches the
 * footer to its no-more-data view, or shows a dialog on the first load.
 */
package com.syrovik.happy.ui.fragment;

import android.app.ProgressDialog;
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.MessageAdapter;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.MessageData;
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

public class Messagefragment extends BackHandledFragment{
	@ViewInject(R.id.comonlistview)
	private ListView comonlistview;
	/**
	 * Holds the first page; the handler hands this same list to the adapter as initResult, so
	 * later pages appended there show up in the list.
	 */
	private ArrayList<MessageData> messagelist;
	private MessageAdapter adapter;
	/**
	 * Message codes for mHandler: first-load success (1), later-page success (0), no more data in
	 * the footer (2), and no data on the first load, which shows a dialog (50).
	 */
	private static final int SUCCESS_GET_DATA=0;
	protected static final int SUCCESS_INIT_DATA = 1;
	protected static final int SUCCESS_NO_DATA = 2;
	protected static final int SUCCESS_NO_DATA_RETURN = 50;
	/**
	 * Static, so every instance of this class shares it; after the first load it holds the next
	 * page number to request.
	 */
	static int currentPage=1;
	int totalCount;
	/**
	 * Reused buffer for each later page: cleared, refilled, then sent as msg.obj; the handler
	 * copies its elements into initResult.
	 */
	protected ArrayList<MessageData> entifies;
	/**
	 * 底部的view
	 */
	private View footer;
	/**
	 * Footer row shown while a later page loads.
	 */
	private RelativeLayout rlprogress;
	private ProgressDialog progressDialog;
	/**
	 * Footer row shown when a later page returns no data.
	 */
	private RelativeLayout no_rlprogress;
	
	@Override
	public void onStart() {
		super.onStart();
		// Paging is reset only when no first page has been loaded yet, so a return to this
		// fragment keeps its position in the pages.
		if(messagelist.isEmpty()){
			currentPage = 1;
		}
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_common_listview,
				null);
		ViewHelper.setNavigationViewNoButton(view,"通知消息",getActivity(),0);
		ViewUtils.inject(this,view);
		messagelist=new ArrayList<MessageData>();
		entifies = new ArrayList<MessageData>();
		footer = View.inflate(getActivity().getApplicationContext(), R.layout.foot, null);
		rlprogress=(RelativeLayout) footer.findViewById(R.id.rlprogress);
        no_rlprogress=(RelativeLayout) footer.findViewById(R.id.no_rlprogress);
		initViewData();
		// Consumes every touch on the root view so it does not pass through to views underneath.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return view;
	}

	/**
	 * Runs on the background thread started by MyScrollerListener; nothing is requested when the
	 * network check fails, and the footer's loading row then stays visible.
	 */
	private void getData(int curentPage){
		if(ConnectivityUtil.checkNetwork(getActivity())){
			String url="https://api.appserver.example/Api/Member/messagetips";
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			// Page number comes from the argument; limit is fixed at 12 and offset at 0.
			map.put("pageNumber", curentPage+"");
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("type", "code");
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			JsonObjectPostRequest postRequest=new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.e("response2", response.toString());
					try {
						if(Integer.parseInt(response.getString("status")) == 200){
							// A data field that is an empty string means this page has no records.
							if(!"".equals(response.getString("data"))){
								JSONArray jsonData=response.getJSONArray("data");
								if(entifies!=null&&entifies.size()>=0){
									entifies.clear();
								}
								for (int i = 0; i < jsonData.length(); i++) {
										MessageData entify = JsonUtil.toObject(jsonData.get(i)
												.toString(), MessageData.class);
									entifies.add(entify);
								}
							Message msg=mHandler.obtainMessage();
							msg.what=SUCCESS_GET_DATA;
							// The requested page travels in arg1 so the handler can drop a reply
							// for a page that is no longer current.
							msg.arg1=curentPage;
							msg.obj=entifies;
							mHandler.sendMessage(msg);
							}else{
								Message msg=mHandler.obtainMessage();
								msg.what=SUCCESS_NO_DATA;
								mHandler.sendMessage(msg);
							}
						}else if(Integer.parseInt(response.getString("status")) == 10003){
							ToastUtil.showToast(getActivity(), "没有更多数据");
							Message msg=mHandler.obtainMessage();
							msg.what=SUCCESS_NO_DATA;
							mHandler.sendMessage(msg);
						}else if(Integer.parseInt(response.getString("status")) == 202){
							// Status 202 goes to the shared token check.
							ConnectivityUtil.checkToken(getActivity());
						}else{
							ToastUtil.showToast(getActivity(), response.getString("message"));
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}catch(NullPointerException e1){
						e1.printStackTrace();
					}catch(Exception e1){
						e1.printStackTrace();
					}	
				
				}
			}, new Response.ErrorListener() {

				// Failures are ignored, so the footer keeps its loading row visible.
				@Override
				public void onErrorResponse(VolleyError error) {
					
					
				}
			},map);
			Httphelper.getQueue().add(postRequest);
		}
	}
	/**
	 * A no-argument Handler runs handleMessage on the Looper of the thread that constructs the
	 * fragment, so list and view updates happen there rather than on the request or sleep threads.
	 */
	private Handler mHandler=new Handler(){
		// Set only by SUCCESS_INIT_DATA and shared with the adapter; SUCCESS_GET_DATA appends to
		// it, so it needs a first load to have happened.
		private ArrayList<MessageData> initResult;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_NO_DATA_RETURN:
				// Every first-load outcome closes the progress dialog 1.5 seconds later instead of
				// at once.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				}, 1500);
				show();
				break;
			//列表首次加载
			case SUCCESS_INIT_DATA:
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				}, 1500);
				// After page 1 the next request is page 2; getData(2) then matches arg1, appends,
				// and moves currentPage to 3.
				if(currentPage==1){
					currentPage=2;
				}
			    initResult = (ArrayList<MessageData>) msg.obj;
				adapter = new MessageAdapter(getActivity(), initResult);
				// The footer is added before setAdapter so it appears as the list's last row.
				comonlistview.addFooterView(footer);
				comonlistview.setAdapter(adapter);
				comonlistview.setOnScrollListener(new MyScrollerListener());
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
				rlprogress.setVisibility(View.GONE);
				no_rlprogress.setVisibility(View.VISIBLE);
				break;
			case SUCCESS_GET_DATA:
				//已加载过的页（到底部再次停下时重复请求）不再追加
				if(msg.arg1!=currentPage){
					break;
				}
				ArrayList<MessageData> result=(ArrayList<MessageData>) msg.obj;
				initResult.addAll(result);
				if(currentPage >= 2){
					currentPage++;
				}
				if (adapter != null) { 
					adapter.notifyDataSetChanged();
					// Re-arms the scroll listener so the next stop at the bottom loads another
					// page.
					isLastRow=true;
					// Scrolls to the first new row: with 12 old and 12 new items, position 12.
					comonlistview.setSelection(initResult.size()-result.size());
					rlprogress.setVisibility(View.GONE);
					no_rlprogress.setVisibility(View.GONE);
				}
			// SUCCESS_GET_DATA falls through to here, which only breaks.
			default:
				break;
			}	
		}
	};
	private void show(){
		ConnectivityUtil.showDailog(getActivity());
	}
    /**
     * Loads page 1 behind a progress dialog and resets currentPage to 1; this is only called from
     * onCreateView.
     */
    private void initViewData() {
		if(ConnectivityUtil.checkNetwork(getActivity())){
			progressDialog=new ProgressDialog(getActivity());
			progressDialog.setMessage("正在加载");
			progressDialog.show();
			currentPage=1;
			String url="https://api.appserver.example/Api/Member/messagetips";
			final HashMap<String, String> map=new HashMap<String, String>();
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			map.put("pageNumber", "1");
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("type", "code");
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			JsonObjectPostRequest postRequest=new JsonObjectPostRequest(url, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.e("response", response.toString());
					try {
						if(Integer.parseInt(response.getString("status")) == 200){
							if(!"".equals(response.getString("data"))){
							// Cleared so page 1 replaces anything left from an earlier load.
							if(messagelist!=null&&messagelist.size()>=0){
								messagelist.clear();
							}
							JSONArray jsonData=response.getJSONArray("data");
							for (int i = 0; i < jsonData.length(); i++) {
									MessageData entify = JsonUtil.toObject(jsonData.get(i)
											.toString(), MessageData.class);
								messagelist.add(entify);
							}
							Message msg=mHandler.obtainMessage();
							msg.what=SUCCESS_INIT_DATA;
							msg.obj=messagelist;
							mHandler.sendMessage(msg);
							}else{
								Message msg=mHandler.obtainMessage();
								msg.what=SUCCESS_NO_DATA_RETURN;
								mHandler.sendMessage(msg);
							}
				     }else if(Integer.parseInt(response.getString("status")) == 10003){
							Message msg=mHandler.obtainMessage();
							msg.what=SUCCESS_NO_DATA_RETURN;
							mHandler.sendMessage(msg);
				     }else if(Integer.parseInt(response.getString("status")) == 202){
							progressDialog.dismiss();
							ConnectivityUtil.checkToken(getActivity());
				     }else{
							progressDialog.dismiss();
							ToastUtil.showToast(getActivity(), response.getString("message"));
						}
					} catch (JSONException e) {
						progressDialog.dismiss();
						e.printStackTrace();
					}catch(NullPointerException e1){
						progressDialog.dismiss();
						e1.printStackTrace();
					}catch(Exception e1){
						progressDialog.dismiss();
						e1.printStackTrace();
					}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// A request failure closes the dialog at once and shows a toast.
					progressDialog.dismiss();
					ToastUtil.showToast(getActivity(), "数据加载失败");
				}
			},map);
			Httphelper.getQueue().add(postRequest);	
		}
	}
       /**
        * Set by onScroll when the last row is visible, and cleared once a load has been started.
        */
       boolean isLastRow = false;
	class MyScrollerListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Every scroll state change shows the loading row and hides the no-more-data row.
            rlprogress.setVisibility(View.VISIBLE);
            no_rlprogress.setVisibility(View.GONE);
			if(isLastRow&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				// Waits 3000 ms off the main thread before requesting; isLastRow is cleared so
				// each stop at the bottom starts only one request.
				new Thread(){
					public void run() {
						SystemClock.sleep(3000);
						getData(currentPage);
					};
				}.start();
				isLastRow=false;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The footer counts as an item: with first visible 10, 3 visible and 13 in total, the
			// last row is on screen.
			if(firstVisibleItem+visibleItemCount==totalItemCount&&totalItemCount>0){
				isLastRow=true;
			}
		}
	}
}
