/*
 * Shows the signed-in user's own messages in a paged list, fetched twelve at a time from the
 * mymessage endpoint using the user id and token from SharePreferencesUtil. initViewData loads
 * page 1 under a progress dialog. When that succeeds, mHandler installs the adapter, the footer
 * and the scroll listener, and only after that can MyScrollerListener call getData for later pages
 * once the list rests at its last row. Network callbacks never change views directly. They post
 * messages to mHandler, which appends rows, switches the footer between its loading and no-more
 * rows, and advances the static currentPage counter that both requests and the handler read.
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
import com.syrovik.happy.adapter.MyLeaveMSGAdapter;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.MyleaveMsgData;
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

public class MyLeaveMessagefragment extends BackHandledFragment {
    /**
     * Message codes for mHandler; each network outcome becomes one of these, so view changes run
     * on the handler's thread rather than in the request callbacks.
     */
    private static final int SUCCESS_GET_DATA = 0;
    protected static final int SUCCESS_INIT_DATA = 1;
    protected static final int SUCCESS_NO_DATA = 2;

    private boolean finish = true;
    /* 自定义适配器 */
    private MyLeaveMSGAdapter adapter;
    /* 数据源 */
    private ArrayList<MyleaveMsgData> leavemsglist;

    /* 数据中转 */
    protected ArrayList<MyleaveMsgData> entifies;
    /* 脚布局 */
    private View footer;
    private View nofooter;

    /**
     * Both views live inside footer: rlprogress is the loading row and no_rlprogress the no-more
     * row, and each step that touches them leaves at most one visible.
     */
    private RelativeLayout rlprogress;
    private RelativeLayout no_rlprogress;
    /**
     * Next page number to request; being static, it is shared by every instance of this fragment
     * and outlives recreation. initViewData resets it to 1, the first SUCCESS_INIT_DATA moves it
     * to 2, and each accepted page adds one, so loading pages 1 and 2 leaves it at 3.
     */
    static int currentPage = 1;
    private ProgressDialog progressDialog;
    /**
     * Sent when the first page is empty or the server answers 10003 for it; the handler then calls
     * ConnectivityUtil.showDailog instead of building the list.
     */
    protected static final int SUCCESS_NO_DATA_RETURN = 50;

    @Override
    public void onStart() {
        super.onStart();
        if (leavemsglist.isEmpty()) {
            currentPage = 1;
        }
    }

    @ViewInject(R.id.comonlistview)
    private ListView comonlistview;
    int totalCount;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_listview, null);
        ViewHelper.setNavigationViewNoButton(view, "我的留言", getActivity(), 0);

        ViewUtils.inject(this, view);

        // Both lists are created before initViewData runs, because its response callback clears
        // and fills leavemsglist and getData reuses entifies for every page.
        leavemsglist = new ArrayList<MyleaveMsgData>();
        entifies = new ArrayList<MyleaveMsgData>();


        // The footer is inflated once but attached only in SUCCESS_INIT_DATA; its two rows are
        // looked up now so the handler and scroll listener can toggle them.
        footer = View.inflate(getActivity().getApplicationContext(),
                R.layout.foot, null);
        rlprogress = (RelativeLayout) footer.findViewById(R.id.rlprogress);
        no_rlprogress = (RelativeLayout) footer
                .findViewById(R.id.no_rlprogress);

        // Starts the first-page request; the list only gets its adapter when that request
        // succeeds.
        initViewData();
        //不允许穿透
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    private void show() {

        ConnectivityUtil.showDailog(getActivity());
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; every network result reaches the views through it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SUCCESS_GET_DATA://0
                    // 已加载过的页（到底部再次停下时重复请求）不再追加
                    if (msg.arg1 != currentPage) {
                        break;
                    }
                    // Example: with 12 rows shown and currentPage 2, a reply tagged 2 with 12
                    // items is accepted, the list grows to 24 and currentPage becomes 3; a late
                    // second reply tagged 2 then fails the check above and is dropped.
                    ArrayList<MyleaveMsgData> result = (ArrayList<MyleaveMsgData>) msg.obj;
                    leavemsglist.addAll(result);
                    // 继续翻页
                    if (currentPage >= 2) {
                        currentPage++;

                    }
                    // 刷新集合
                    adapter.notifyDataSetChanged();
                    // 还原标识
                    isLastRow = true;
                    // Scrolls to the first newly appended row: a size of 24 minus 12 new items
                    // selects index 12.
                    comonlistview.setSelection(leavemsglist.size() - ((ArrayList<MyleaveMsgData>) msg.obj)
                            .size());
                    rlprogress.setVisibility(View.GONE);
                    no_rlprogress.setVisibility(View.GONE);
                    break;
                case SUCCESS_INIT_DATA://1
                    // The progress dialog closes 1.5 seconds later rather than at once; the two
                    // no-data cases below repeat the same delayed dismissal.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 1500);
                    // Page 1 is now loaded, so the next scroll request asks for page 2; the check
                    // keeps a counter already past 1 from being moved back.
                    if (currentPage == 1) {
                        currentPage = 2;
                    }

                    // msg.obj is leavemsglist itself, the same list that SUCCESS_GET_DATA later
                    // appends to before calling notifyDataSetChanged.
                    ArrayList<MyleaveMsgData> initResult = (ArrayList<MyleaveMsgData>) msg.obj;
                    adapter = new MyLeaveMSGAdapter(getActivity(),
                            initResult);
                    // The footer is added before setAdapter, which older ListView versions require
                    // for footer views.
                    comonlistview.addFooterView(footer);
                    comonlistview.setAdapter(adapter);
                    rlprogress.setVisibility(View.GONE);
                    no_rlprogress.setVisibility(View.GONE);
                    // The scroll listener is installed only here, so no later page can be
                    // requested until the first page has arrived.
                    comonlistview.setOnScrollListener(new MyScrollerListener());
                    break;

                case SUCCESS_NO_DATA:
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 1500);
                    // Shows the no-more row; isLastRow is not reset here, so another request waits
                    // until onScroll reports the last row again.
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
                    // The empty first page is handed to ConnectivityUtil.showDailog; no adapter or
                    // scroll listener is set, so paging never starts.
                    show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests one later page and reports it to mHandler. It runs on the worker thread started by
     * MyScrollerListener, with the page number read when that thread wakes, and it copies that
     * number into msg.arg1 so the handler can discard replies for a page it has already passed.
     */
    private void getData(int curentPage) {

        if (ConnectivityUtil.checkNetwork(getActivity())) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
            // Only pageNumber changes between calls; offset stays 0 and limit stays 12, the same
            // values the first-page request sends.
            map.put("pageNumber", String.valueOf(curentPage));
            map.put("offset", "0");
            map.put("limit", "12");
            map.put("type", "code");
            map.put("token", SharePreferencesUtil
                    .getUser(getActivity()).token);
            /***
             * 我的留言端口：Member/mymessage 参数：userId 用户标识 pageNumber 页码 offset
             * 偏移量 默认为0 limit 每页的数量
             */
            JsonObjectPostRequest myleavemsg = new JsonObjectPostRequest(
                    "https://api.sample-app.example/Api/Member/mymessage",
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (Integer.parseInt(response.getString("status")) == 200) {
                                    // An empty string in data means the page has no rows; any
                                    // other value is read as an array, and a value that is not an
                                    // array throws into the catch blocks below.
                                    if (!"".equals(response.getString("data"))) {
                                        JSONArray jsonData = response
                                                .getJSONArray("data");
                                        // entifies is reused for every page, so the previous
                                        // page's items are cleared first; the handler copies the
                                        // new ones into leavemsglist with addAll.
                                        if (entifies != null
                                                && entifies
                                                .size() >= 0) {
                                            entifies.clear();
                                        }
                                        for (int i = 0; i < jsonData.length(); i++) {
                                            MyleaveMsgData entify = JsonUtil
                                                    .toObject(
                                                            jsonData.get(i)
                                                                    .toString(),
                                                            MyleaveMsgData.class);
                                            entifies.add(entify);
                                        }
                                        Message msg = new Message();
                                        msg.what = SUCCESS_GET_DATA;
                                        msg.arg1 = curentPage;
                                        msg.obj = entifies;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        Message msg = mHandler
                                                .obtainMessage();
                                        msg.what = SUCCESS_NO_DATA;
                                        mHandler.sendMessage(msg);
                                    }

                                } else if (Integer.parseInt(response
                                        .getString("status")) == 10003) {
                                    ToastUtil
                                            .showToast(getActivity(), "没有更多数据");
                                    Message msg = new Message();
                                    msg.what = SUCCESS_NO_DATA;
                                    mHandler.sendMessage(msg);
                                } else if (Integer.parseInt(response
                                        .getString("status")) == 202) {
                                    // Status 202 goes to ConnectivityUtil.checkToken and sends
                                    // nothing to mHandler, so the footer keeps showing its loading
                                    // row.
                                    ConnectivityUtil.checkToken(getActivity());
                                } else {
                                    ToastUtil.showToast(
                                            getActivity(),
                                            response.getString("message"));// 提示用户其他错误
                                }
                            } catch (JSONException e) {
                                // Parse failures and any other exception are only printed; no
                                // message is sent, so the footer stays as it was.
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                // Transport errors are ignored too; isLastRow stays false until the next onScroll
                // at the last row allows another attempt.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, map);
            /* 加到队列 */
            Httphelper.getQueue().add(myleavemsg);
        }

    }

    /**
     * Loads page 1 under a ProgressDialog and sends the outcome to mHandler. Unlike getData, it
     * fills leavemsglist directly and dismisses the dialog itself on every path that sends no
     * message. Without a network, no dialog is shown and the list never gets an adapter.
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
            map.put("type", "code");
            map.put("token", SharePreferencesUtil
                    .getUser(getActivity()).token);
            /***
             * 我的留言端口：Member/mymessage userId 用户标识 pageNumber 页码 offset 偏移量 默认为0
             * type 信息类型
             */
            JsonObjectPostRequest myleavemsg = new JsonObjectPostRequest(
                    "https://api.sample-app.example/Api/Member/mymessage",
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("response", response.toString());
                            try {
                                if (Integer.parseInt(response.getString("status")) == 200) {
                                    if (!"".equals(response.getString("data"))) {
                                        // Clears rows left by an earlier load, so a repeated call
                                        // shows only fresh page-1 content.
                                        if (leavemsglist != null
                                                && leavemsglist
                                                .size() >= 0) {
                                            leavemsglist.clear();
                                        }
                                        JSONArray jsonData = response
                                                .getJSONArray("data");
                                        for (int i = 0; i < jsonData.length(); i++) {
                                            MyleaveMsgData entify = JsonUtil
                                                    .toObject(
                                                            jsonData.get(i)
                                                                    .toString(),
                                                            MyleaveMsgData.class);
                                            leavemsglist.add(entify);
                                        }
                                        Message msg = mHandler.obtainMessage();
                                        msg.what = SUCCESS_INIT_DATA;
                                        msg.obj = leavemsglist;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        Message msg = mHandler.obtainMessage();
                                        msg.what = SUCCESS_NO_DATA_RETURN;
                                        mHandler.sendMessage(msg);
                                    }
                                } else if (Integer.parseInt(response
                                        .getString("status")) == 10003) {
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = SUCCESS_NO_DATA_RETURN;
                                    mHandler.sendMessage(msg);
                                } else if (Integer.parseInt(response
                                        .getString("status")) == 202) {
                                    progressDialog.dismiss();
                                    ConnectivityUtil.checkToken(getActivity());
                                } else {
                                    progressDialog.dismiss();
                                    ToastUtil.showToast(
                                            getActivity(),
                                            response.getString("message"));// 提示用户其他错误
                                }
                            } catch (JSONException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            } catch (Exception e) {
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
            /* 加到队列 */
            Httphelper.getQueue().add(myleavemsg);

        }
    }

    /**
     * 滑动监听类
     */
    class MyScrollerListener implements AbsListView.OnScrollListener {

        // 滚动状态改变时调用
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Log.i("i", "  scrollState   " + scrollState);
            // Every state change shows the loading row, so the no-more row disappears as soon as
            // the user scrolls again.
            rlprogress.setVisibility(View.VISIBLE);
            no_rlprogress.setVisibility(View.GONE);
            // A request fires only when the list has come to rest with the last row visible;
            // clearing isLastRow right after stops further idle events from starting more threads
            // until onScroll sets it again.
            if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                new Thread() {
                    @Override
                    public void run() {
                        // 必须停留一定时间, 才能看见底部subView.
                        SystemClock.sleep(3000);
                        // getData runs on this worker thread after the 3-second pause and reads
                        // currentPage at that moment, not at the moment scrolling stopped.
                        getData(currentPage);
                    }
                }.start();
                isLastRow = false;
            }
        }

        // 回调方法, 第一个可见Item的下标, 可见Item的数量, Item总数.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            rlprogress.setVisibility(View.VISIBLE);
            no_rlprogress.setVisibility(View.GONE);
            // totalItemCount includes the footer, so 5 first visible plus 8 visible equals 13 for
            // 12 rows and the footer, which marks the last row; the > 0 check skips an empty list.
            if (firstVisibleItem + visibleItemCount == totalItemCount
                    && totalItemCount > 0) {
                isLastRow = true;
            }
        }
    }

    /**
     * Set by onScroll when the bottom is visible and by SUCCESS_GET_DATA after a page is appended;
     * read and cleared in onScrollStateChanged.
     */
    boolean isLastRow = false;
}
