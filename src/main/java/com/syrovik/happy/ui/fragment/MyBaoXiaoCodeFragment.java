/*
 * Shows the user's list of codes, fetched in pages of 12. initViewData fetches page 1 behind a
 * progress dialog, fills mycodelist and posts SUCCESS_INIT_DATA to mHandler, which builds the
 * adapter, adds the loading footer and starts listening to scrolls. When scrolling stops at the
 * last row, a background thread waits three seconds and calls getData for currentPage. Parsed
 * items travel through entifies as SUCCESS_GET_DATA, which appends them to mycodelist and advances
 * the page. Tapping a row fetches that seller's details and hands them to the host activity
 * through JumpToHomeListner2.
 */
package com.syrovik.happy.ui.fragment;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.adapter.MyBaoxiaoCodeAdapter;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.MyCodeData;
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

public class MyBaoXiaoCodeFragment extends BackHandledFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	@ViewInject(R.id.comonlistview)
	private ListView comonlistview;
	/**
	 * Created on SUCCESS_INIT_DATA with mycodelist itself as its data, and refreshed with
	 * notifyDataSetChanged after each appended page.
	 */
	private MyBaoxiaoCodeAdapter adapter;
	private boolean finish = true;
	/**
	 * Footer holding two states: rlprogress, shown while a page loads, and no_rlprogress, shown
	 * when there are no more rows.
	 */
	private View footer;
	private RelativeLayout rlprogress;
	private RelativeLayout no_rlprogress;
	/**
	 * Holds every row shown; onItemClick looks up the tapped row here by its list index.
	 */
	private ArrayList<MyCodeData> mycodelist;
	private JumpToHomeListner2 homeListner2;
	/**
	 * Scratch list for one page from getData; it is cleared at the start of each parse and then
	 * sent to mHandler.
	 */
	protected ArrayList<MyCodeData> entifies;
	private View nofooter;
	int totalCount;
	/**
	 * Static, so its value is shared across instances. It is the next page to request: it becomes
	 * 2 after the first page loads, and each appended page then adds one (2 → 3 → 4).
	 */
	static int currentPage = 1;
	private ProgressDialog progressDialog;
	protected static final int SUCCESS_INIT_DATA = 1;
	private static final int SUCCESS_GET_DATA = 0;
	/**
	 * Carries out the view updates for the message codes below, so the request callbacks post
	 * messages here instead of changing the list themselves.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case SUCCESS_INIT_DATA:
				// The dialog is closed 1.5 seconds later rather than at once.
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						progressDialog.dismiss();
					}
				}, 1500);
				// Sets up the next scroll load to ask for page 2.
				if (currentPage == 1)
				{
					currentPage = 2;
				}

				ArrayList<MyCodeData> initResult = (ArrayList<MyCodeData>) msg.obj;
				adapter = new MyBaoxiaoCodeAdapter(getActivity(), initResult);
				// addFooterView comes before setAdapter, which older Android versions require.
				comonlistview.addFooterView(footer);
				comonlistview.setAdapter(adapter);
				rlprogress.setVisibility(View.GONE);
				no_rlprogress.setVisibility(View.GONE);
				// Scroll listening starts only now, so no page load can begin before the first
				// page is shown.
				comonlistview.setOnScrollListener(MyBaoXiaoCodeFragment.this);
				break;
			case SUCCESS_GET_DATA:
				ArrayList<MyCodeData> result = (ArrayList<MyCodeData>) msg.obj;

				// addAll copies the elements into mycodelist, so clearing entifies for the next
				// page leaves these rows in place.
				mycodelist.addAll(result);
				// The page advances only once initialisation has set it to 2.
				if (currentPage >= 2)
				{
					currentPage++;
				}

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
					isLastRow = true;

					// Moves to the first new row. With 12 rows plus 12 new ones, the size is 24
					// and the selection is 12.
					comonlistview.setSelection(mycodelist.size() - result.size());
					rlprogress.setVisibility(View.GONE);
					no_rlprogress.setVisibility(View.GONE);
				}
				break;
			case SUCCESS_NO_DATA:
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						progressDialog.dismiss();
					}
				}, 1500);
				ToastUtil.showToast(getActivity(), "没有更多数据");
				rlprogress.setVisibility(View.GONE);
				// Switches the footer from the spinner to the no-more-data banner.
				no_rlprogress.setVisibility(View.VISIBLE);
				break;
			case SUCCESS_NO_DATA_RETURN:
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						progressDialog.dismiss();
					}
				}, 1500);
				// The first page came back empty, so the ConnectivityUtil dialog is shown in place
				// of a list.
				show();
				break;
			default:
				break;
			}
		};
	};
	protected static final int SUCCESS_NO_DATA = 2;
	boolean isLastRow = false;
	protected static final int SUCCESS_NO_DATA_RETURN = 50;

	@Override
	public void onStart()
	{
		super.onStart();
		// If no rows are loaded, paging restarts from page 1. onCreateView has already created
		// mycodelist before onStart runs.
		if (mycodelist.isEmpty())
		{
			currentPage = 1;
		}
	}

	private void show()
	{
		ConnectivityUtil.showDailog(getActivity());
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// The host activity must implement JumpToHomeListner2; otherwise the cast fails and is
			// rethrown with a readable message.
			homeListner2 = (JumpToHomeListner2) activity;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + "must implement JumpToHomeListner2");
		}
	}

	public interface JumpToHomeListner2
	{
		public void jumpToHome2(String Json, String sellerId, String cataId);
	}

	@Override
	public boolean onBackPressed()
	{
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_common_listview, null);
		ViewHelper.setNavigationViewNoButton(view, "我的报销码", getActivity(), 0);
		ViewUtils.inject(this, view);
		footer = (RelativeLayout) View.inflate(getActivity().getApplicationContext(), R.layout.foot, null);
		rlprogress = (RelativeLayout) footer.findViewById(R.id.rlprogress);
		no_rlprogress = (RelativeLayout) footer.findViewById(R.id.no_rlprogress);
		mycodelist = new ArrayList<MyCodeData>();
		entifies = new ArrayList<MyCodeData>();
		// Called after injection and after both lists exist, because its callbacks use them.
		initViewData();

		// 设置listview点击监听事件
		comonlistview.setOnItemClickListener(this);

		// 对界面以外的东栈焦点，防止数据错乱以及穿透到其他界面

		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Every scroll state change shows the footer spinner and hides the no-more-data banner.
		rlprogress.setVisibility(View.VISIBLE);
		no_rlprogress.setVisibility(View.GONE);
		// 当滑到底部时自动加载
		if (isLastRow && scrollState == SCROLL_STATE_IDLE)
		{
			// The wait and the request start run off the main thread. Clearing isLastRow right
			// after means one arrival at the bottom starts at most one load.
			new Thread()
			{
				public void run()
				{
					SystemClock.sleep(3000);
					getData(currentPage);
				}
			}.start();
			isLastRow = false;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Example: first visible 10 and 8 visible with 18 total gives 18, so the last row, here
		// the footer, is on screen.
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0)
		{
			isLastRow = true;
		}
	}

	private void getData(int curentPage)
	{
		if (ConnectivityUtil.checkNetwork(getActivity()))
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			// Only pageNumber changes between calls; offset stays 0 and limit stays 12.
			map.put("pageNumber", curentPage + "");
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("type", "code");
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			Log.e("curentPage", curentPage + "");
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.service.example/Api/Member/myrecode", new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					Log.e("response2", response.toString());
					try
					{
						if (Integer.parseInt(response.getString("status")) == 200)
						{
							// An empty data string means the page has no rows, which is handled
							// the same as "no more data".
							if (!"".equals(response.getString("data")))
							{
								if (entifies != null && entifies.size() >= 0)
								{
									entifies.clear();
								}
								JSONArray jsonData = response.getJSONArray("data");
								for (int i = 0; i < jsonData.length(); i++)
								{
									MyCodeData entify = JsonUtil.toObject(jsonData.get(i).toString(), MyCodeData.class);
									entifies.add(entify);
								}
								Message msg = mHandler.obtainMessage();
								msg.what = SUCCESS_GET_DATA;
								msg.obj = entifies;
								mHandler.sendMessage(msg);
							} else
							{
								Message msg = mHandler.obtainMessage();
								msg.what = SUCCESS_NO_DATA;
								mHandler.sendMessage(msg);
							}

						} else if (Integer.parseInt(response.getString("status")) == 10003)
						{
							// Status 10003 also means no more rows.
							ToastUtil.showToast(getActivity(), "没有更多数据");
							Message msg = mHandler.obtainMessage();
							msg.what = SUCCESS_NO_DATA;
							mHandler.sendMessage(msg);
						} else if (Integer.parseInt(response.getString("status")) == 202)
						{
							ConnectivityUtil.checkToken(getActivity());
						} else
						{
							ToastUtil.showToast(getActivity(), response.getString("message"));
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					} catch (NullPointerException e)
					{
						e.printStackTrace();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
				}
			}, map);

			Httphelper.getQueue().add(postRequest);
		}
	}

	private void initViewData()
	{
		// A fresh view always starts from page 1.
		currentPage = 1;
		if (ConnectivityUtil.checkNetwork(getActivity()))
		{
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("正在加载");
			progressDialog.show();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
			map.put("pageNumber", "1");
			map.put("offset", "0");
			map.put("limit", "12");
			map.put("type", "code");
			map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.service.example/Api/Member/myrecode", new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					try
					{
						if (Integer.parseInt(response.getString("status")) == 200)
						{
							if (!"".equals(response.getString("data")))
							{
								JSONArray jsonData = response.getJSONArray("data");
								// Clears before refilling so that running the first-page load
								// again doesn't duplicate rows.
								if (mycodelist != null && mycodelist.size() >= 0)
								{
									mycodelist.clear();
								}
								for (int i = 0; i < jsonData.length(); i++)
								{
									MyCodeData entify = JsonUtil.toObject(jsonData.get(i).toString(), MyCodeData.class);
									mycodelist.add(entify);
								}

								Message msg = mHandler.obtainMessage();
								msg.what = SUCCESS_INIT_DATA;
								msg.obj = mycodelist;
								mHandler.sendMessage(msg);
							} else
							{
								Message msg = mHandler.obtainMessage();
								msg.what = SUCCESS_NO_DATA_RETURN;
								mHandler.sendMessage(msg);
							}

						} else if (Integer.parseInt(response.getString("status")) == 10003)
						{
							Message msg = mHandler.obtainMessage();
							msg.what = SUCCESS_NO_DATA_RETURN;
							mHandler.sendMessage(msg);
						} else if (Integer.parseInt(response.getString("status")) == 202)
						{
							// No handler message is sent in this branch, so the dialog is closed
							// here directly.
							progressDialog.dismiss();
							ConnectivityUtil.checkToken(getActivity());
						} else
						{
							progressDialog.dismiss();
							ToastUtil.showToast(getActivity(), response.getString("message"));
						}
					} catch (JSONException e)
					{
						progressDialog.dismiss();
						e.printStackTrace();
					} catch (NullPointerException e)
					{
						progressDialog.dismiss();
						e.printStackTrace();
					} catch (Exception e)
					{
						progressDialog.dismiss();
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
					progressDialog.dismiss();
					ToastUtil.showToast(getActivity(), "数据加载失败");
				}
			}, map);

			Httphelper.getQueue().add(postRequest);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int index, long id)
	{
		Log.e("index", index + "");
		Log.e("getCount()", comonlistview.getCount() + "");
		Log.e("getHeaderViewsCount()", comonlistview.getHeaderViewsCount() + "");
		Log.e("getFooterViewsCount()", comonlistview.getFooterViewsCount() + "");
		// Counts only data rows. With 12 rows, no header and one footer, getCount is 13, so
		// indexes 0–11 pass and a tap on the footer (12) does nothing.
		if (index < comonlistview.getCount() - comonlistview.getHeaderViewsCount() - comonlistview.getFooterViewsCount() && ConnectivityUtil.checkNetwork(getActivity()))
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("sellerId", mycodelist.get(index).sellerId);
			JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.service.example/Api/Merchan/detail", new Response.Listener<JSONObject>()
			{
				@Override
				public void onResponse(JSONObject response)
				{
					try
					{
						if (Integer.parseInt(response.getString("status")) == 200)
						{
							JSONObject jsonData = response.getJSONObject("data");
							// Passes the detail JSON and the tapped row's seller and category ids
							// to the host activity.
							homeListner2.jumpToHome2(jsonData.toString(), mycodelist.get(index).sellerId, mycodelist.get(index).cataId);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					} catch (NullPointerException e)
					{
						e.printStackTrace();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
				}
			}, map);

			Httphelper.getQueue().add(postRequest);
		}

	}

}
