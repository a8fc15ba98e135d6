/*
 * Shows a paged list of shares fetched with the stored user's id and token. initShareList loads
 * page one behind a progress dialog, and MyOnScrollListener loads later pages through getData once
 * scrolling stops on the last row. Every network callback only parses JSON into ShareListEntify
 * objects and posts a what-code to mHandler. mHandler then rebuilds or extends the adapter and
 * toggles the footer's loading and no-more-data views. The rows in shareList, the static
 * currentPage and the isLastRow flag tie these paths together. Row taps and the adapter's comment,
 * reply and like buttons open ShareDetailFragment or redraw one row's like count.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.SharePictrueAdapter;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.interfaces.ShareEvent;
import com.syrovik.happy.model.ShareListEntify;
import com.syrovik.happy.ui.SpaceImageDetailActivity2;
import com.syrovik.happy.util.CompareUtil4;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.CustomCirecleUserPicView;
import com.syrovik.happy.view.CustomTopNavigationBarView;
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
 * Receives the top bar's button callbacks through requestBtnListener; its own onClick does
 * nothing.
 */
public class MyShareFragment extends BackHandledFragment implements
        CustomTopNavigationBarView.TopNavitionButtonClickListener, View.OnClickListener {

    View view;
    String msg = "";
    @ViewInject(R.id.comonlistview)
    ListView sharelistview;
    private MyShareFragmentAdapter shareAdapter;
    /**
     * What-codes for mHandler: 0 replaces the list with page one, 1 appends a later page, 4 and 50
     * are the two empty-result paths, and 45 redraws one liked row.
     */
    private static final int SUCCESS_GET_DATA = 1;
    protected static final int SUCCESS_GET_SHARE_DATA = 0;
    protected static final int SUCCESS_GET_DETAIL_DATA = 9;
    protected static final int SUCCESS_NO_DATA = 4;
    protected static final int SUCCESS_NO_DATA_RETURN = 50;
    protected static final int SUCCESS_ZAN = 45;
    private ProgressDialog progressDialog;
    private ArrayList<ShareListEntify> shareList;
    private static String type = "1";
    private ArrayList<ShareListEntify> newShareList;
    private ArrayList<ShareListEntify> result2;
    private ArrayList<ShareListEntify> result3;
    private RelativeLayout rlprogress;
    private View footer;
    private View nofooter;
    private RelativeLayout no_rlprogress;
    static int goodCount = 0;
    public static MyShareFragment fragment;

    @Override
    public void onStart() {
        super.onStart();
        // Recomputes the page counter from the rows already held, five per page rounded up: 12
        // rows give (12+4)/5 = 3, and an empty list gives 0, which max raises to 1. shareList is
        // created in onCreateView, which runs before onStart.
        currentPage = Math.max(1, (shareList.size() + 4) / 5);
    }

    private  void show() {
        ConnectivityUtil.showDailog(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume, so onEventMainThread receives events only while the
        // fragment is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myshare, null);
        ViewUtils.inject(this, view);
        fragment = this;
        // The footer holds two areas: rlprogress while a page loads and no_rlprogress once no more
        // rows arrive. It is attached to the list only once, in the SUCCESS_GET_SHARE_DATA case.
        footer = View.inflate(getActivity().getApplicationContext(),
                R.layout.foot, null);

        rlprogress = (RelativeLayout) footer.findViewById(R.id.rlprogress);
        no_rlprogress = (RelativeLayout) footer.findViewById(R.id.no_rlprogress);

        // Returning true consumes every touch that reaches the root view itself, so the event goes
        // no further.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });

        // Both lists must exist before initShareList's callback fills shareList and before onStart
        // reads its size.
        shareList = new ArrayList<ShareListEntify>();
        newShareList = new ArrayList<ShareListEntify>();
        setcListener();
        initShareList("1", "1");
        // The top bar's button with id editebtn reports back through requestBtnListener.
        ViewHelper.setNavigationView(this, view, "我的求助", getActivity(), R.id.editebtn);
        return view;
    }

    private void setcListener() {
        sharelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    int position, long id) {                
                // Ignores taps on header or footer rows. With five data rows plus the footer,
                // getCount is 6, so the footer at position 5 fails 5 < 6 - 1.
                if (position < (sharelistview.getCount()-(sharelistview.getHeaderViewsCount()+sharelistview.getFooterViewsCount()))) {
                    requestDetail(position);
                }               
            }
        });
    }

    /**
     * Fetches one share's detail by its shareContentID. On status 200 with a data object, it hands
     * the JSON text to a new ShareDetailFragment placed in mysharelayout. An empty data string
     * goes to mHandler as SUCCESS_NO_DATA, other statuses toast the server's message, and network
     * errors are ignored.
     */
    void requestDetail(int position){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", currentPage+"");
        map.put("offset", "0");
        // The ListView position is used directly as the shareList index, which holds because no
        // header views are added. The adapter sorted shareList in place, so the index follows that
        // sorted order.
        map.put("shareContentID", shareList.get(position).shareContentID);
        map.put("limit", "12");
        JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.sample-host.example/Api/Share/detail", new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    if (Integer.parseInt(response.getString("status")) == 200) {
                        if ("".equals(response.getString("data"))) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = SUCCESS_NO_DATA;
                            mHandler.sendMessage(msg);

                        } else {
                            JSONObject jsonData = response
                                    .getJSONObject("data");
                            ViewHelper.loadFragmentwithString(R.id.mysharelayout, new ShareDetailFragment(), getActivity(), "shareDetail", jsonData.toString());
                        }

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
            public void onErrorResponse(VolleyError error) {
            }
        }, map);

        Httphelper.getQueue().add(postRequest);
    }
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void requestBtnListener(String btnTag) {
        if ("editebtn".equals(btnTag)) {
            ViewHelper.loadFragmentNotWithString(R.id.mysharelayout, new SubmitShareFragment(),
                    getActivity());
        }
    }

    /**
     * A static page counter shared by every instance. initShareList resets it to 1, the scroll
     * listener raises it before getData, and getData's error listener steps it back.
     */
    static int currentPage = 1;

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // This flag is read but not cleared here, so while it stays true every resume reloads page
        // one.
        if (HappyApp.getIsDetailZanflag()) {
            initShareList("1", "1");
        }
        // subOK is cleared after use, so the reload after a submission happens only on the first
        // resume.
        if (HappyApp.subOK) {
            initShareList("1", "1");
            HappyApp.subOK = false;
        }
    }
    /**
     * Fetches page curentPage, five rows at a time. On success, the rows go to mHandler as
     * SUCCESS_GET_DATA so they are appended to shareList rather than replacing it. It is called
     * from the scroll listener's background thread.
     */
    private void getData(final int curentPage) {
        if (ConnectivityUtil.checkNetwork(getActivity())) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("pageNumber", curentPage + "");
            map.put("offset", "0");
            map.put("limit", "5");
            map.put("type", "1");
            Log.e("curentPage", curentPage + "");
            map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
            map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
            JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.sample-host.example/Api/Member/share", new Response.Listener<JSONObject>() {
                public void onResponse(final JSONObject response) {
                    Log.e("response", response.toString());
                    try {
                        if (Integer.parseInt(response.getString("status")) == 200) {
                            if ("".equals(response.getString("data"))) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = SUCCESS_NO_DATA;
                                mHandler.sendMessage(msg);
                            } else {
                                JSONArray jsonData = response.getJSONArray("data");
                                // newShareList is reused for every page and cleared first. The
                                // handler copies its items into shareList with addAll, so clearing
                                // it for the next page leaves earlier rows intact.
                                if (newShareList != null && newShareList.size() >= 0) {
                                    newShareList.clear();
                                }
                                for (int i = 0; i < jsonData.length(); i++) {
                                    ShareListEntify share = JsonUtil.toObject(jsonData.get(i).toString(), ShareListEntify.class);
                                    newShareList.add(share);
                                }

                                Log.e("newShareList", newShareList.size() + "");
                                Message msg = mHandler.obtainMessage();
                                msg.what = SUCCESS_GET_DATA;
                                msg.obj = newShareList;
                                mHandler.sendMessage(msg);
                            }
                        } else if (Integer.parseInt(response.getString("status")) == 10003) {
                            ToastUtil.showToast(getActivity(), "没有更多数据");
                            Message msg = mHandler.obtainMessage();
                            msg.what = SUCCESS_NO_DATA;
                            mHandler.sendMessage(msg);
                        } else if (Integer.parseInt(response.getString("status")) == 202) {
                            // Status 202 is handed to ConnectivityUtil.checkToken with no list
                            // update.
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
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    // Undoes the scroll listener's increment so the next load asks for the same
                    // page again. If page 3 fails, the counter returns to 2, and the next idle
                    // scroll requests 3 again.
                    currentPage--;
                    rlprogress.setVisibility(View.GONE);
                    ToastUtil.showToast(getActivity(), "数据加载失败");
                }
            }, map);
            Httphelper.getQueue().add(postRequest);
        }
    }

    /**
     * Reloads from the given page (always "1" at the call sites here) behind a modal progress
     * dialog; the type parameter shadows the static field. Success refills shareList and posts
     * SUCCESS_GET_SHARE_DATA. An empty data string or status 10003 posts SUCCESS_NO_DATA_RETURN.
     */
    private void initShareList(String currentPagenum, String type) {
        // Resets paging so the next scroll-triggered load continues from page two.
        currentPage = 1;
        if (ConnectivityUtil.checkNetwork(getActivity())) {
            // Dismisses any earlier dialog before the reference is replaced. This way,
            // back-to-back reloads from onResume and the submit event leave no dialog showing that
            // nothing can dismiss.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("正在加载");
            progressDialog.show();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("pageNumber", currentPagenum + "");
            map.put("offset", "0");
            map.put("limit", "5");
            map.put("type", type);
            map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
            map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
            JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.sample-host.example/Api/Member/share", new Response.Listener<JSONObject>() {
                public void onResponse(JSONObject response) {
                    Log.e("re", response.toString());
                    try {
                        if (Integer.parseInt(response.getString("status")) == 200) {
                            if ("".equals(response.getString("data"))) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = SUCCESS_NO_DATA_RETURN;
                                mHandler.sendMessage(msg);

                            } else {
                                JSONArray jsonData = response.getJSONArray("data");
                                // shareList is cleared in place because the current adapter holds
                                // this same list object.
                                if (shareList != null && shareList.size() >= 0) {
                                    shareList.clear();
                                }
                                for (int i = 0; i < jsonData.length(); i++) {
                                    ShareListEntify share = JsonUtil.toObject(jsonData.get(i).toString(), ShareListEntify.class);
                                    shareList.add(share);
                                }
                                Message msg = mHandler.obtainMessage();
                                msg.what = SUCCESS_GET_SHARE_DATA;
                                msg.obj = shareList;
                                mHandler.sendMessage(msg);
                            }
                        } else if (Integer.parseInt(response.getString("status")) == 10003) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = SUCCESS_NO_DATA_RETURN;
                            mHandler.sendMessage(msg);
                        } else if (Integer.parseInt(response.getString("status")) == 202) {
                            ConnectivityUtil.checkToken(getActivity());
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
                public void onErrorResponse(VolleyError error) {
                    // On network failure the dialog is dismissed at once; the success paths
                    // dismiss it from mHandler after 1.5 seconds.
                    progressDialog.dismiss();
                    ToastUtil.showToast(getActivity(), "数据加载失败");
                }
            }, map);
            Httphelper.getQueue().add(postRequest);
        }
    }
    private boolean finish = true;
    /**
     * Created on the main thread with the no-argument constructor, so handleMessage runs there.
     * Every ListView and adapter change that follows a network result passes through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case SUCCESS_GET_SHARE_DATA:
                    Log.e("progressDialog", "progressfsddsDialog");
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            Log.e("progressDialog", "progressDialog");
                            progressDialog.dismiss();
                        }
                    }, 1500);
                    // A fresh adapter is built around the refilled list; its constructor sorts
                    // shareList before the first draw.
                    currentPage = 1;
                    shareList = (ArrayList<ShareListEntify>) msg.obj;
                    shareAdapter = null;
                    shareAdapter = new MyShareFragmentAdapter(getActivity(), shareList);
                    // flag stops the footer from being added again when page one is reloaded
                    // later.
                    if (flag) {
                        sharelistview.addFooterView(footer);
                        flag = false;
                    }
                    sharelistview.setAdapter(shareAdapter);
                    rlprogress.setVisibility(View.GONE);
                    no_rlprogress.setVisibility(View.GONE);
                    // The scroll listener is installed only after page one arrives, so paging
                    // cannot start before shareList and shareAdapter exist.
                    sharelistview.setOnScrollListener(new MyOnScrollListener());
                    break;
                case SUCCESS_NO_DATA_RETURN:
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 1500);
                    // An empty first page only calls ConnectivityUtil.showDailog; the list keeps
                    // whatever it showed before.
                    show();
                    break;
                case SUCCESS_GET_DATA:
                    ArrayList<ShareListEntify> result = (ArrayList<ShareListEntify>) msg.obj;
                    // Appends to the list object the adapter already holds, so
                    // notifyDataSetChanged is enough. Appended rows are not re-sorted.
                    shareList.addAll(result);
                    // Scrolls to the first new row: with 5 old rows and 5 new ones, the size is
                    // 10, so index 10 - 5 = 5 is selected.
                    sharelistview.setSelection(shareList.size() - result.size());
                    shareAdapter.notifyDataSetChanged();
                    // Re-arms paging so the next idle scroll state loads another page.
                    isLastRow = true;
                    rlprogress.setVisibility(View.GONE);
                    no_rlprogress.setVisibility(View.GONE);
                    break;
                case SUCCESS_NO_DATA:
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 1500);
                    ToastUtil.showToast(getActivity(), "没有更多数据");
                    rlprogress.setVisibility(View.GONE);
                    no_rlprogress.setVisibility(View.VISIBLE);

                    break;
                // arg1 carries the liked row's position from the adapter's like callback.
                case SUCCESS_ZAN:
                    if (shareAdapter != null) {
                        int position = msg.arg1;
                        shareAdapter.updateView(position);
                    }
                    break;
            }
        }

    };

    /**
     * Set by onScroll when the last row is visible and by SUCCESS_GET_DATA, and cleared as soon as
     * a load starts.
     */
    private boolean isLastRow = false;
    private boolean flag = true;
    int totalCount;


    /**
     * onScroll notes when the list's last row is on screen, and onScrollStateChanged starts the
     * next page load when scrolling then stops.
     */
    class MyOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Shows the loading footer on every scroll state change; mHandler hides it again when
            // a page or a no-data result arrives.
            rlprogress.setVisibility(View.VISIBLE);
            no_rlprogress.setVisibility(View.GONE);
            if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Load the next page after a short delay once scrolling stops at the last row
                new Thread() {
                    public void run() {
                        // Both branches raise the counter by one for any value from 1 up: 1
                        // becomes 2 and 3 becomes 4. A value below 1 stays unchanged.
                        if (currentPage == 1) {
                            currentPage = 2;
                        } else if (currentPage >= 2) {
                            currentPage = currentPage + 1;
                        }
                        // The sleep runs on this background thread, not the UI thread, delaying
                        // the request by three seconds.
                        SystemClock.sleep(3000);
                        getData(currentPage);
                    }
                }.start();
                // Cleared at once so further idle events before the result arrives do not start
                // more loads.
                isLastRow = false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // The last row is visible when first plus visible count reaches the total, counting
            // the footer. For example, 3 + 4 = 7 with 7 items. The zero check skips an empty list,
            // where 0 + 0 = 0 would match.
            if (firstVisibleItem + visibleItemCount == totalItemCount
                    && totalItemCount > 0) {


                isLastRow = true;

                totalCount = totalItemCount;
            }
        }
    }

    /**
     * Binds ShareListEntify rows to share_list_view_item views. It works on the same list object
     * the fragment passes in, so the fragment's appends show up after notifyDataSetChanged.
     */
    public class MyShareFragmentAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private FragmentActivity context;
        String[] array;
        private ArrayList<String> list;
        private ArrayList<ShareListEntify> shareListEntify;
        private PopupWindow popWindow;
        /**
         * Reassigned on every getView call to the holder of the row being bound.
         */
        ViewHolder holder;

        public MyShareFragmentAdapter(FragmentActivity context,
                                      ArrayList<ShareListEntify> shareListEntify) {
            this.context = context;
            this.shareListEntify = shareListEntify;
            mInflater = LayoutInflater.from(getActivity());

            // Sorts the passed list in place with CompareUtil4, so the fragment's shareList takes
            // the same order.
            Collections.sort(shareListEntify, new CompareUtil4());
        }

        public int getCount() {
            return shareListEntify.size();
        }

        public ShareListEntify getItem(int position) {
            return shareListEntify.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Redraws only the like state of one row, and only if it is on screen. With the first
         * visible position at 3 and position 5, the row is child 5 - 3 = 2 of the ListView.
         */
        public void updateView(int position) {
            int firstVisiblePosition = sharelistview.getFirstVisiblePosition();
            int lastVisiblePosition = sharelistview.getLastVisiblePosition();
            if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                View view = sharelistview.getChildAt(position - firstVisiblePosition);
                // Only views built by getView carry a ViewHolder tag; other children are skipped.
                if (view.getTag() instanceof ViewHolder) {
                    ViewHolder vh = (ViewHolder) view.getTag();
                    // The entity's goodNumber is not changed, so the row shows it plus one: a
                    // goodNumber of "7" is shown as 8.
                    goodCount = Integer.parseInt(shareListEntify.get(position).goodNumber);
                    goodCount = goodCount + 1;
                    vh.tv_good.setText("已有" + (goodCount) + "人点赞");
                    vh.rb_zan.setBackgroundResource(R.drawable.zan);
                    goodCount = 0;
                }
            }
            // Recording toptin as "1" makes getView draw the liked state whenever this row is
            // bound again, even if it is off screen now.
            shareListEntify.get(position).toptin = "1";
            Log.e("position", position + "");
        }

        /**
         * Reuses a recycled row's ViewHolder when there is one and rebinds every field from the
         * entity, so no value from the row's previous use survives.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.share_list_view_item, null);
                holder.gv_sharePic = (GridView) convertView.findViewById(R.id.gv_sharePic);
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
            // Only a toptin of "1" shows the zan drawable; null or any other value shows zanno.
            if (shareListEntify.get(position).toptin != null) {
                if ("1".equals(shareListEntify.get(position).toptin)) {
                    holder.rb_zan.setBackgroundResource(R.drawable.zan);
                } else {
                    holder.rb_zan.setBackgroundResource(R.drawable.zanno);
                }
            } else {
                holder.rb_zan.setBackgroundResource(R.drawable.zanno);
            }
            holder.commentBtn.setTag(position);
            holder.replyBtn.setTag(position);
            // A new listener is attached on each bind, so a recycled row's buttons act on the
            // position being bound now.
            holder.commentBtn.setOnClickListener(new MyListener(position));
            holder.replyBtn.setOnClickListener(new MyListener(position));
            holder.rb_zan.setOnClickListener(new MyListener(position));
            final ShareListEntify entify = shareListEntify.get(position);
            Log.e("entify", entify.toString());
            // The picture grid is shown only for a non-null, non-empty sharePicture; otherwise it
            // is hidden so a recycled row shows no old pictures.
            if (!"".equals(shareListEntify.get(position).sharePicture) && shareListEntify.get(position).sharePicture != null) {
                holder.gv_sharePic.setVisibility(View.VISIBLE);
                final SharePictrueAdapter adapter = new SharePictrueAdapter(context, entify.sharePicture);
                holder.gv_sharePic.setAdapter(adapter);
                holder.gv_sharePic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {
                        if (ConnectivityUtil.checkNetwork(getActivity())) {
                            Intent intent = new Intent();
                            // Inside this callback, position is the index of the tapped picture in
                            // the grid, which shadows the row position. The whole sharePicture
                            // value is passed along with it.
                            intent.putExtra("gallryUrl2",entify.sharePicture);
                            intent.putExtra("index",position);
                            intent.setClass(getActivity(), SpaceImageDetailActivity2.class);
                            getActivity().startActivity(intent);
                        }
                    }
                });
            } else {
                holder.gv_sharePic.setVisibility(View.GONE);
            }
            holder.tv_usernames.setText(shareListEntify.get(position).socialUserShortName);
            holder.tv_contents.setText(shareListEntify.get(position).shareContent);
            String dateText = shareListEntify.get(position).shareDate;
            Log.e("dateText", dateText + "");
            if (dateText != null && !"".equals(dateText)) {
                // Cuts the text at its last colon to drop the final field: "10:20:30" becomes
                // "10:20". Text with no colon is shown unchanged.
                String shortDate = dateText.lastIndexOf(":") < 0 ? dateText : shareListEntify.get(position).shareDate.substring(0, shareListEntify.get(position).shareDate.lastIndexOf(":"));
                holder.tv_dates.setText(shortDate);
                Log.e("shortDate", shortDate);
            } else {
                holder.tv_dates.setText("");
            }
            holder.tv_scannum.setText("浏览(" + shareListEntify.get(position).scanNumber + ")");
            holder.tv_good.setText("已有" + shareListEntify.get(position).goodNumber + "人点赞");
            goodCount = Integer.parseInt(shareListEntify.get(position).goodNumber);
            goodCount = goodCount + 1;
            return convertView;
        }

        /**
         * Detail request for the comment and reply buttons. It always asks for page 1 with limit
         * 10 and opens ShareDetailFragment in mine_layout on status 200; every other status and
         * any network error does nothing.
         */
        void requestDetail(final int position) {
            if (ConnectivityUtil
                    .checkNetwork(MyShareFragment.this.getActivity())) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("pageNumber", 1 + "");
                map.put("offset", "0");
                map.put("shareContentID",
                        shareListEntify.get(position).shareContentID);
                map.put("limit", "10");
                JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
                        "https://api.sample-host.example/Api/Share/detail",
                        new Response.Listener<JSONObject>() {
                            public void onResponse(JSONObject response) {
                                try {
                                    if (Integer.parseInt(response
                                            .getString("status")) == 200) {
                                        JSONObject jsonData = response
                                                .getJSONObject("data");
                                        ViewHelper.loadFragmentwithString(
                                                R.id.mine_layout,
                                                new ShareDetailFragment(),
                                                MyShareFragmentAdapter.this.context,
                                                "shareDetail", jsonData.toString());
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
                    public void onErrorResponse(VolleyError error) {
                    }
                }, map);

                Httphelper.getQueue().add(postRequest);
            }
        }

        /**
         * Holds the row position captured when the row was bound; one instance serves the comment,
         * reply and like buttons, told apart by view id.
         */
        class MyListener implements View.OnClickListener {
            int mPosition;

            public MyListener(int inPosition) {
                mPosition = inPosition;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Comment and reply share one path: both open the share's detail.
                    case R.id.rb_pinglun:
                    case R.id.rb_huifu:
                        requestDetail(mPosition);
                        break;
                    case R.id.rb_zan:
                        // Sends a like for this row's share with the stored user id and token.
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("shareContentID", shareListEntify.get(mPosition).shareContentID);
                        map.put("userId", SharePreferencesUtil.getUser(context).userId);
                        map.put("token", SharePreferencesUtil.getUser(context).token);
                        JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.sample-host.example/Api/Share/optin", new Response.Listener<JSONObject>() {
                            public void onResponse(JSONObject response) {

                                try {
                                    if (Integer.parseInt(response.getString("status")) == 200) {
                                        ToastUtil.showToast(context, "点赞成功");
                                        // Posting to mHandler runs updateView on the main thread;
                                        // arg1 tells it which row to redraw.
                                        Message msg = mHandler.obtainMessage();
                                        msg.what = SUCCESS_ZAN;
                                        msg.arg1 = mPosition;
                                        msg.obj = shareListEntify;
                                        mHandler.sendMessage(msg);
                                    } else if (Integer.parseInt(response.getString("status")) == 202) {
                                        ConnectivityUtil.checkToken(getActivity());
                                    } else if (Integer.parseInt(response.getString("status")) == 10018) {
                                        ToastUtil.showToast(context, "已点赞过");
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
                            public void onErrorResponse(VolleyError error) {
                                // Any network error shows the same toast, whatever the cause.
                                ToastUtil.showToast(context, "已经点过赞，无法再点赞了");
                            }
                        }, map);
                        Httphelper.getQueue().add(postRequest);
                        break;
                }
            }
        }

        /**
         * Caches one row's child views so recycled rows skip the findViewById lookups.
         */
        public class ViewHolder {
            public TextView tv_contents;
            public TextView tv_dates;
            public TextView tv_usernames;
            public TextView tv_good;
            public TextView tv_scannum;
            public GridView gv_sharePic;
            public RadioButton commentBtn;
            public RadioButton replyBtn;
            public CustomCirecleUserPicView circleview_usesrpic;
            public Button rb_zan;

        }

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * EventBus delivers ShareEvent here on the main thread while the fragment is registered. A
     * "submitShare" message reloads page one.
     */
    @SuppressWarnings("static-access")
    public void onEventMainThread(ShareEvent event) {
        if ("submitShare".equals(event.getMsg())) {
            initShareList("1", "1");
        }
    }
}
