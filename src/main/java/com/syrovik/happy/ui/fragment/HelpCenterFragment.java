/*
 * Shows a paged list of help entries fetched from a remote endpoint, twelve per page. onCreateView
 * asks for page 1 through initViewData. The reply is posted to mHandler, which builds the adapter
 * over helplist, attaches the footer and scroll listener, and moves currentPage to 2. When the
 * list stops at its last row, MyScrollerListener waits three seconds on a worker thread and then
 * calls getData for currentPage. That reply comes back as SUCCESS_GET_DATA, which appends to
 * helplist and advances the page. The footer's rlprogress and no_rlprogress rows show loading and
 * end of data.
 */
package com.syrovik.happy.ui.fragment;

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
import com.syrovik.happy.adapter.HelpAdapter;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.HelpData;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpCenterFragment extends BackHandledFragment {
	@ViewInject(R.id.comonlistview)
	private ListView comonlistview;// 帮助列表
	
	/**
	 * Message code for an empty or final page: mHandler hides the loading row and shows the
	 * end-of-data row.
	 */
	protected static final int SUCCESS_NO_DATA = 2 ;//无数据
    
    /**
     * Holds every loaded item. The adapter is built over this same list, so appending to it and
     * calling notifyDataSetChanged displays new pages.
     */
    private ArrayList<HelpData> helplist;
	private RelativeLayout rlprogress, no_rlprogress;// 加载更多布局
	private HelpAdapter adapter;
	private View footer;
	private View nofooter;
	
	/**
	 * Buffer for one later page: getData clears it before each parse and hands it to mHandler as
	 * msg.obj.
	 */
	protected ArrayList<HelpData> entifies;
	 /**
	  * Next page to request. It is static, so all instances of this fragment class share it. It is
	  * 1 until the first page arrives and at least 2 afterwards.
	  */
	 static int currentPage = 1;
     int totalCount;
	private static final int SUCCESS_GET_DATA = 0;//加载更多
	protected static final int SUCCESS_INIT_DATA = 1;//首次加载
    /**
     * Posted when the first request gets status 10003; mHandler then calls show().
     */
    protected static final int SUCCESS_NO_DATA_RETURN = 50;//暂时没有数据哦
	
   @Override
   public void onStart() {
   	super.onStart();
   	        // With nothing loaded yet, paging restarts from page 1.
   	        if (helplist.isEmpty())
   	        	currentPage =1;
    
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

		View view = inflater
				.inflate(R.layout.fragment_common_listview, null);
		ViewHelper.setNavigationViewNoButton(view, "帮助中心", getActivity(), 0);
		ViewUtils.inject(this, view);
		
		helplist = new ArrayList<HelpData>();
		entifies = new ArrayList<HelpData>();
		// The request goes out before the footer is inflated below; the footer fields are only
		// read in mHandler once a reply arrives.
		initViewData();
		
		footer = (RelativeLayout) RelativeLayout.inflate(getActivity()
				.getApplicationContext(), R.layout.foot, null);
		rlprogress = (RelativeLayout) footer.findViewById(R.id.rlprogress);
		no_rlprogress = (RelativeLayout) footer
				.findViewById(R.id.no_rlprogress);
		// Returning true consumes touches that reach the root view, so they do not fall through to
		// views beneath this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {//过滤点击事件

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
		return view;
	}

	 
	 
    /**
     * Requests a later page, but only when checkNetwork reports a connection; otherwise nothing is
     * sent and the footer keeps its loading row. The page number travels back in msg.arg1 so
     * mHandler can drop a stale reply.
     */
    private void getData(int curentPage){
    	
		if(ConnectivityUtil.checkNetwork(getActivity())){
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("pageNumber", ""+curentPage);
			map.put("offset", "0");//偏移
			map.put("limit", "12");
			map.put("type", "help");
			JsonObjectPostRequest postRequest=new JsonObjectPostRequest(
					"https://api.backend-service.example/Api/Public/help", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Log.e("response2", response.toString());
							try {
								if (Integer.parseInt(response.getString("status")) == 200) {
									// A data value that is an empty string counts as an empty page
									// and is reported as SUCCESS_NO_DATA.
									if(!"".equals(response.getString("data"))){
										if(entifies!=null&&entifies.size()>=0){
					   						entifies.clear();
					   					}
										JSONArray jsonData = response.getJSONArray("data");
										int length = jsonData.length();
										for (int i = 0; i < length; i++) {
											HelpData entify = JsonUtil
													.toObject(jsonData.get(i).toString(), HelpData.class);
											entifies.add(entify);
										}
										Message msg = mHandler.obtainMessage();
										msg.what = SUCCESS_GET_DATA;
										msg.arg1 = curentPage;
										msg.obj = entifies;
										mHandler.sendMessage(msg);
									}else{
										Message msg = mHandler.obtainMessage();
										msg.what = SUCCESS_NO_DATA;
										mHandler.sendMessage(msg);
									}
									
								} else if (Integer.parseInt(response.getString("status")) == 10003) {
					   				ToastUtil.showToast(getActivity(),"没有更多数据");
					   				Message msg = mHandler.obtainMessage();
									msg.what = SUCCESS_NO_DATA;
									mHandler.sendMessage(msg);
								
					   			}else{
					   				ToastUtil.showToast(getActivity(), response.getString("message"));
					   				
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
	 * Loads page 1 and resets currentPage. Unlike getData, it fills helplist directly instead of
	 * using entifies.
	 */
	private void initViewData() {
		currentPage= 1;
		
		if(ConnectivityUtil.checkNetwork(getActivity())){
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("pageNumber", "1");
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("type", "help");
			JsonObjectPostRequest postRequest=new JsonObjectPostRequest(
					"https://api.backend-service.example/Api/Public/help", new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								if (Integer.parseInt(response.getString("status")) == 200) {
									JSONArray jsonData = response.getJSONArray("data");
									// Clearing first keeps a repeated first load from doubling the
									// list.
									if(helplist!=null&&helplist.size()>=0){
				   						helplist.clear();
				   					}
									int length = jsonData.length();
									
									for (int i = 0; i < length; i++) {
										HelpData entify = JsonUtil
												.toObject(jsonData.get(i).toString(), HelpData.class);
										helplist.add(entify);
									}
									
									Message msg = mHandler.obtainMessage();//直接用new Message 也可以
									msg.what = SUCCESS_INIT_DATA;
									msg.obj = helplist;
									mHandler.sendMessage(msg);
									
								} else if (Integer.parseInt(response.getString("status")) == 10003) {
									Message msg = mHandler.obtainMessage();
									msg.what = SUCCESS_NO_DATA_RETURN;
									mHandler.sendMessage(msg);
									
				   				}else{
				   					ToastUtil.showToast(getActivity(), response.getString("message"));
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
	 * Handler() binds to the Looper of the thread that constructs the fragment. It makes every
	 * view change for the codes the response listeners post.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
            case SUCCESS_NO_DATA:
				rlprogress.setVisibility(View.GONE);
				no_rlprogress.setVisibility(View.VISIBLE);
				break;
			case SUCCESS_INIT_DATA:
				ArrayList<HelpData> initResult = (ArrayList<HelpData>) msg.obj;
					// initResult is helplist itself, so later additions to helplist reach this
					// adapter.
					adapter = new HelpAdapter(getActivity(), initResult);
					 if (currentPage == 1)
					    currentPage = 2;
					
					// The footer is added before setAdapter, because ListView needs that order on
					// older platform versions to show it.
					comonlistview.addFooterView(footer);
					comonlistview.setAdapter(adapter);
					comonlistview.setOnScrollListener(new MyScrollerListener());
					rlprogress.setVisibility(View.GONE);
					no_rlprogress.setVisibility(View.GONE);
				
				break;

			case SUCCESS_GET_DATA:
				// For example, two idle stops at the bottom both request page 3. The first reply
				// moves currentPage to 4, so the second, with arg1 = 3, is skipped.
				if (msg.arg1 != currentPage)//已加载过的页（到底部再次停下时重复请求）不再追加
					break;
				ArrayList<HelpData> result = (ArrayList<HelpData>) msg.obj;
				helplist.addAll(result);
				 
				 if (currentPage >= 2)
					 currentPage++;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					// Re-arms the bottom flag, so the next idle scroll state asks for another page
					// without onScroll reaching the end again.
					isLastRow = true;
					// For example, 12 old rows plus 12 new rows gives 24, so position 12, the
					// first new item, is selected.
					comonlistview.setSelection(helplist.size()-result.size());//滚回到当前位置
					rlprogress.setVisibility(View.GONE);
					no_rlprogress.setVisibility(View.GONE);
				 }
				break;
			case SUCCESS_NO_DATA_RETURN:
		        show();
		        break;
	        
			}
		};
	};
	/**
	 * Set by onScroll when the last row is on screen and cleared by onScrollStateChanged, so one
	 * idle stop at the bottom sends one request.
	 */
	boolean isLastRow=false;
	class MyScrollerListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Every scroll state change shows the loading row and hides the end-of-data row.
				rlprogress.setVisibility(View.VISIBLE);
				no_rlprogress.setVisibility(View.GONE);
				if (isLastRow&&scrollState == SCROLL_STATE_IDLE) {
					// The worker only waits and queues the request; the reply is handled through
					// mHandler.
					new Thread(){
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
			// totalItemCount includes the footer. For example, first visible 14 plus 11 visible
			// equals 25 total, so the bottom is reached. The >0 test excludes an empty list.
			if (firstVisibleItem + visibleItemCount == totalItemCount&&totalItemCount>0)
				isLastRow = true;
		}
	}
}
