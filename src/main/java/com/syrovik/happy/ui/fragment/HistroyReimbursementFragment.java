/*
 * Shows a paged history of reimbursement records for the seller id passed in the fragment
 * arguments, twelve per page. onCreateView reads sellerId and calls initViewData, which shows a
 * progress dialog and requests page 1. mHandler receives the parsed list, builds the adapter over
 * mycodelist, attaches the footer and scroll listener, and sets currentPage to 2. When the list
 * stops at its bottom, MyScrollerListener waits three seconds on a worker thread and calls getData
 * for currentPage. mHandler appends those results to mycodelist. The dialog is dismissed 1.5
 * seconds after mHandler handles a reply, or at once when the first request fails.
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
import com.syrovik.happy.adapter.HistroyBaoxiaoAdapter;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.HistroyBaoxiaoData;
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

public class HistroyReimbursementFragment extends BackHandledFragment {
	@ViewInject(R.id.comonlistview)
	private ListView comonlistview;// 历史报销
	
    protected static final int SUCCESS_NO_DATA = 2 ;//无数据
    
    /**
     * All loaded records. The adapter is built over this list, so appending plus
     * notifyDataSetChanged displays new pages. It is never cleared, and onStart uses its emptiness
     * to decide whether paging restarts.
     */
    private ArrayList<HistroyBaoxiaoData> mycodelist;
	private RelativeLayout rlprogress, no_rlprogress;// 加载更多布局
	private HistroyBaoxiaoAdapter   adapter;
	private View footer,nofooter;
	
	/**
	 * Buffer for one later page: getData clears it before each parse and hands it to mHandler.
	 */
	protected ArrayList<HistroyBaoxiaoData> entifies;
    /**
     * Sent in every request; it stays null when the arguments carry no sellerId.
     */
    private String sellerId;
	 /**
	  * Next page to request. It is static, so all instances of this fragment class share it. It is
	  * 1 before the first page arrives and at least 2 afterwards.
	  */
	 static int currentPage = 1;
     int totalCount;
	private static final int SUCCESS_GET_DATA = 0;//加载更多
	protected static final int SUCCESS_INIT_DATA = 1;//首次加载
    protected static final int SUCCESS_NO_DATA_RETURN = 50;//暂时没有数据哦
    /**
     * Created and shown only by initViewData. The first request's callbacks and mHandler dismiss
     * it.
     */
    private ProgressDialog progressDialog ;
	@Override
	public void onStart() {
		super.onStart();
		// With nothing loaded yet, paging restarts from page 1.
		if(mycodelist.isEmpty()){
			currentPage =1;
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

		View view = inflater
				.inflate(R.layout.fragment_common_listview, null);
		ViewHelper.setNavigationViewNoButton(view, "历史报销", getActivity(), 0);
		ViewUtils.inject(this, view);
		
		footer = (RelativeLayout) RelativeLayout.inflate(getActivity()
				.getApplicationContext(), R.layout.foot, null);
		rlprogress = (RelativeLayout) footer.findViewById(R.id.rlprogress);
		no_rlprogress = (RelativeLayout) footer
				.findViewById(R.id.no_rlprogress);
		mycodelist = new ArrayList<HistroyBaoxiaoData>();
	    entifies = new ArrayList<HistroyBaoxiaoData>();
	    
	    // getArguments() must return a Bundle here, so this fragment has to be created with
	    // arguments.
	    if(getArguments().getString("sellerId")!=null){
	    	sellerId = getArguments().getString("sellerId");
		}
        
		view.setOnTouchListener(new View.OnTouchListener() {//过滤点击事件

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
		
		 // Called after the footer and both lists exist; the handler touches them when the reply
		 // arrives.
		 initViewData();
		return view;
	}

	 
	 
    /**
     * Requests one later page for the seller, but only when checkNetwork reports a connection.
     * Unlike the help list, the reply carries no page number, so mHandler appends every reply it
     * gets.
     */
    private void getData(int curentPage){
		if(ConnectivityUtil.checkNetwork(getActivity())){
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("sellerId", sellerId);
			map.put("pageNumber", ""+curentPage);
			map.put("limit", "12");
			JsonObjectPostRequest postRequest=new JsonObjectPostRequest(
					"https://api.backend-service.example/Api/Merchan/preimburse", new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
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
											HistroyBaoxiaoData entify = JsonUtil
													.toObject(jsonData.get(i).toString(), HistroyBaoxiaoData.class);
											entifies.add(entify);
										}
										Message msg = mHandler.obtainMessage();
										msg.what = SUCCESS_GET_DATA;
										msg.obj = entifies;
								        mHandler.sendMessage(msg);
									}else{
										Message msg = mHandler.obtainMessage();
										msg.what = SUCCESS_NO_DATA;
										mHandler.sendMessage(msg);
									}
									
								} else if (Integer.parseInt(response.getString("status")) == 10003) {
									 ToastUtil.showToast(getActivity(), "已经没有更多数据了");
									 Message msg = new Message();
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
	 * Always sends the request, with no connectivity check, and shows a progress dialog until a
	 * reply or error. Records are appended to mycodelist rather than replacing it.
	 */
	private  void initViewData() {
		  currentPage =1;
		  progressDialog = new ProgressDialog(getActivity());
		  progressDialog.setMessage("正在加载");
		  progressDialog.show();
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("sellerId", sellerId);
			map.put("pageNumber", "1");
			map.put("limit", "12");
		    
			JsonObjectPostRequest postRequest=new JsonObjectPostRequest(
					"https://api.backend-service.example/Api/Merchan/preimburse", new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.e("response", response.toString());
							try {
								if (Integer.parseInt(response.getString("status")) == 200) {
									if(!"".equals(response.getString("data"))){
										   JSONArray jsonData = response.getJSONArray("data");
											int length = jsonData.length();
											for (int i = 0; i < length; i++) {
												HistroyBaoxiaoData entify = JsonUtil
														.toObject(jsonData.get(i).toString(), HistroyBaoxiaoData.class);
												mycodelist.add(entify);
											}
											Message msg = new Message();
											msg.what = SUCCESS_INIT_DATA;
											msg.obj = mycodelist;
											mHandler.sendMessage(msg);
									}else{
										
										Message msg = mHandler.obtainMessage();
										msg.what = SUCCESS_NO_DATA_RETURN;
										mHandler.sendMessage(msg);
									}
									
								} else{
									// Any non-200 status dismisses the dialog at once and toasts
									// that there is no history.
									progressDialog.dismiss();
									ToastUtil.showToast(getActivity(), "暂无历史报销数据");
								}
								
			 				} catch (NullPointerException e) {
			 					progressDialog.dismiss();
			 					e.printStackTrace();
			 				}catch (JSONException e) {
								progressDialog.dismiss();
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed request dismisses the dialog and toasts a load failure.
							progressDialog.dismiss();
							ToastUtil.showToast(getActivity(), "数据加载失败");
						}
					}, map);
			Httphelper.getQueue().add(postRequest);
		
	}
	/**
	 * Handler() binds to the Looper of the thread that constructs the fragment. It makes the view
	 * changes and dialog dismissals for the codes the listeners post.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
            case SUCCESS_NO_DATA:
            	// The dialog closes 1500 ms after the message is handled, not at once.
            	mHandler.postDelayed(new Runnable() {
					public void run() {
						progressDialog.dismiss();
					}
				}, 1500);
				rlprogress.setVisibility(View.GONE);
				no_rlprogress.setVisibility(View.VISIBLE);
				break;
			case SUCCESS_INIT_DATA:
				mHandler.postDelayed(new Runnable() {
					public void run() {
						progressDialog.dismiss();
					}
				}, 1500);
				// Page 1 is in, so the next request asks for page 2.
				if (currentPage == 1)
						currentPage = 2;
				  ArrayList<HistroyBaoxiaoData> initResult = (ArrayList<HistroyBaoxiaoData>) msg.obj;
					// initResult is mycodelist itself, so later additions reach this adapter.
					adapter = new HistroyBaoxiaoAdapter(getActivity(), initResult);
					
					// The footer is added before setAdapter, because ListView needs that order on
					// older platform versions to show it.
					comonlistview.addFooterView(footer);
					comonlistview.setAdapter(adapter);
					rlprogress.setVisibility(View.GONE);
					no_rlprogress.setVisibility(View.GONE);
					comonlistview.setOnScrollListener(new MyScrollerListener());
				break;
			case SUCCESS_GET_DATA:
				 ArrayList<HistroyBaoxiaoData> result = (ArrayList<HistroyBaoxiaoData>) msg.obj;
				 
					// Every reply is appended here, including a second one for the same page.
					mycodelist.addAll(result);
				 // Only advances after the first page; for example, the page-2 reply moves
				 // currentPage from 2 to 3.
				 if (currentPage >= 2)
					    currentPage++;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					 // Re-arms the bottom flag, so the next idle scroll state asks for another
					 // page without onScroll reaching the end again.
					 isLastRow = true;
					 // For example, 12 old rows plus 12 new rows gives 24, so position 12, the
					 // first new record, is selected.
					 comonlistview.setSelection(mycodelist.size()-result.size());//滚回到当前位置
				     rlprogress.setVisibility(View.GONE);
					 no_rlprogress.setVisibility(View.GONE);
				 }
				break;
			
			// The first request returned empty data: toast, dismiss the dialog after 1500 ms, then
			// call show().
			case SUCCESS_NO_DATA_RETURN:
                 ToastUtil.showToast(getActivity(), "暂时没有数据");
                 mHandler.postDelayed(new Runnable() {
					public void run() {
						progressDialog.dismiss();
					}
				}, 1500);
				 show();
		        break;
	        
			}
		};
	};
	/**
	 * Set by onScroll when the last row is visible and cleared by onScrollStateChanged, so each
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
					// The worker waits three seconds and then calls getData, which only queues a
					// request; mHandler handles the reply.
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
