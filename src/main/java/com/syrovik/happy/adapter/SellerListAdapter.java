/*
 * Feeds a ListView with seller rows built from a list of SellerListNearEntify items, which the
 * constructor sorts in place with CompareUtil2. getView inflates or reuses a row, fills its image
 * and text fields, and attaches a fresh MyListener carrying the row position to each of the three
 * buttons. MyListener dispatches on the clicked view id. The history button loads
 * HistroyReimbursementFragment into the sellerlist container, the get-code button calls
 * goToGetCodePage, and the collection button posts an add-collect request when HappyApp.loginFlag
 * is set or opens LoginActivity otherwise. Both network paths post form maps through Httphelper's
 * queue and treat a status string of 200 in the JSON reply as success.
 */
package com.syrovik.happy.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.syrovik.happy.R;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.data.RequestManager;
import com.syrovik.happy.interfaces.ColletionChangeEvent;
import com.syrovik.happy.model.SellerListNearEntify;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.ui.fragment.GetCodeFragment;
import com.syrovik.happy.ui.fragment.HistroyReimbursementFragment;
import com.syrovik.happy.util.CompareUtil2;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 商家列表适配器
 */
public class SellerListAdapter extends BaseAdapter {

	/**
	 * Host activity, used to inflate rows, show toasts, start LoginActivity and host the fragments
	 * that ViewHelper loads.
	 */
	private FragmentActivity context;

	/**
	 * The caller's own list object, reordered in place by the constructor, so the caller sees the
	 * sorted order too; positions stored in listeners index into it.
	 */
	private ArrayList<SellerListNearEntify> sellerList;

	public SellerListAdapter(FragmentActivity context,
			ArrayList<SellerListNearEntify> sellerList) {
		super();
		this.context = context;
		this.sellerList = sellerList;
		// The sort runs only here, so items added or reordered later keep whatever order they end
		// up in until a new adapter is built.
		Collections.sort(sellerList, new CompareUtil2());

	}

	@Override
	public int getCount() {
		return sellerList.size();
	}

	@Override
	public SellerListNearEntify getItem(int position) {
		return sellerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id changes whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final ViewHolder viewHolder;
		// Children are looked up by id only when a row is first inflated; the holder is kept in
		// the row's tag so reused rows skip findViewById.
		if (convertView == null) {
			// Inflating with a null parent means the root layout params are not resolved against
			// the ListView.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_seller_lv_item, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.sellerpic = (NetworkImageView) convertView
					.findViewById(R.id.sellerpic);
			viewHolder.bx_rate = (TextView) convertView
					.findViewById(R.id.bx_rate);
			viewHolder.bx_rate_num = (TextView) convertView
					.findViewById(R.id.bx_rate_num);
			viewHolder.sellerName = (TextView) convertView
					.findViewById(R.id.sellerName);
			viewHolder.service_area_name = (TextView) convertView
					.findViewById(R.id.service_area_name);
			viewHolder.bx_num_person = (TextView) convertView
					.findViewById(R.id.bx_num_person);
			viewHolder.address = (TextView) convertView
					.findViewById(R.id.address);
			viewHolder.rb_histroybtn = (RadioButton) convertView
					.findViewById(R.id.rb_histroybtn);
			viewHolder.getcodeRbtn = (RadioButton) convertView
					.findViewById(R.id.getcodeRbtn);
			viewHolder.addcolletion = (RadioButton) convertView
					.findViewById(R.id.addcolletion);
			viewHolder.tv_juli = (TextView) convertView
					.findViewById(R.id.tv_juli);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.sellerpic.setImageUrl(
				"http://" + sellerList.get(position).sellerPictrue,
				RequestManager.getImageLoader());
		// The same reimburseRate string fills both rate views.
		viewHolder.bx_rate.setText(sellerList.get(position).reimburseRate);
		viewHolder.bx_rate_num.setText(sellerList.get(position).reimburseRate);
		viewHolder.sellerName.setText(sellerList.get(position).sellerName);
		viewHolder.bx_num_person.setText(sellerList.get(position).reimbursedNum);
		viewHolder.service_area_name
				.setText(sellerList.get(position).serviceArea);
		viewHolder.address.setText(sellerList.get(position).sellerAddress);
		// Distance text is set only when sellerLocation is non-null and non-empty, with an m
		// suffix added, e.g. 350 becomes "350m".
		if(sellerList.get(position).sellerLocation!=null&&!"".equals(sellerList.get(position).sellerLocation))
		{
			viewHolder.tv_juli
			.setText(sellerList.get(position).sellerLocation + "m");
		}
		
		
		// Buttons are tagged with the position, but MyListener reads the position it stored
		// itself, not the tag.
		viewHolder.rb_histroybtn.setTag(position);
		viewHolder.getcodeRbtn.setTag(position);
		viewHolder.addcolletion.setTag(position);
		// A new listener is built on every bind, so a recycled row always acts on the seller it
		// currently shows.
		viewHolder.rb_histroybtn.setOnClickListener(new MyListener(position));
		viewHolder.getcodeRbtn.setOnClickListener(new MyListener(position));
		viewHolder.addcolletion.setOnClickListener(new MyListener(position));
		// categoryName must be an integer string, or parseInt throws. Codes 1 and 2 each get their
		// own button label, and 3 and 4 share one. Any other value leaves whatever label the row
		// already had.
		switch (Integer.parseInt(sellerList.get(position).categoryName)) {
		case 1:
			viewHolder.getcodeRbtn.setText("预约挂号");
			break;
		case 2:
			viewHolder.getcodeRbtn.setText("在线报名");
			break;
		case 3:
			viewHolder.getcodeRbtn.setText("在线预约");
			break;
		case 4:
			viewHolder.getcodeRbtn.setText("在线预约");
			break;
		default:
			break;
		}
		
		return convertView;
	}

	/**
	 * Caches one row's child views so getView avoids repeated findViewById calls on reuse.
	 */
	class ViewHolder {
		NetworkImageView sellerpic;
		TextView bx_rate;
		TextView bx_rate_num;
		TextView sellerName;
		TextView bx_num_person;
		TextView service_area_name;
		TextView address;
		TextView tv_juli;
		RadioButton rb_histroybtn;
		RadioButton getcodeRbtn;
		RadioButton addcolletion;
	}

	/**
	 * One instance exists per button per bind. mPosition fixes which seller the click acts on, and
	 * the switch on the clicked view's id chooses the action.
	 */
	class MyListener implements View.OnClickListener {
		int mPosition = 0;

		public MyListener(int inPosition) {
			mPosition = inPosition;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_histroybtn:
				// Opens the history fragment inside the sellerlist container, with the seller id
				// passed as a string argument.
				ViewHelper.loadFragmentwithString(R.id.sellerlist,
						new HistroyReimbursementFragment(), context, "sellerId", sellerList.get(mPosition).sellerId);
				break;
			case R.id.getcodeRbtn:
				goToGetCodePage(sellerList.get(mPosition).sellerId, mPosition);
				break;
			case R.id.addcolletion:
				// Adding a collection needs a logged-in user, because the request carries the
				// stored userId and token.
				if (HappyApp.loginFlag) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("sellerId", sellerList.get(mPosition).sellerId);
					map.put("userId", SharePreferencesUtil.getUser(context).userId);
					map.put("token", SharePreferencesUtil.getUser(context).token);
					final JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
							"https://api.happyapp.example/Api/Merchan/addcollect", new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									try {
										// status arrives as a string and is parsed to an int. 200
										// shows a success toast and posts a ColletionChangeEvent
										// on the default EventBus so subscribers can refresh.
										// 10002 means the seller is already collected, and any
										// other code shows nothing.
										if (Integer.parseInt(response
												.getString("status")) == 200) {
											ToastUtil.showToast(context, "添加收藏成功");
											EventBus.getDefault().post(
													new ColletionChangeEvent(
															"colletionok"));
										} else if (Integer.parseInt(response
												.getString("status")) == 10002) {
											ToastUtil.showToast(context, "已添加过收藏");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {

								}
							}, map);
					Httphelper.getQueue().add(postRequest);
					break;
				} else {
					// Without login the click only opens LoginActivity; the collect request is not
					// sent afterwards.
					context.startActivity(new Intent(context,
							LoginActivity.class));
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Queries the server before opening GetCodeFragment, adding token and userId to the request
	 * only when logged in; the request is sent either way. The fragment gets sellerId, plus
	 * reimburseRate and sellerName from the item at mPosition. When logged in it also gets
	 * userName and userTel from the reply, and empty strings otherwise.
	 */
	private void goToGetCodePage(final String sellerId,final int mPosition) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (HappyApp.loginFlag) {
			map.put("token", SharePreferencesUtil.getUser(context).token);
			map.put("userId", SharePreferencesUtil.getUser(context).userId);
		}
		map.put("sellerId", sellerId);
		final JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
				"https://api.happyapp.example/Api/Merchan/getcodeindex", new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("fr", response.toString());
							// The data field is itself a JSON string, so it is parsed again for
							// each of the two fields read from it.
							if (Integer.parseInt(response.getString("status")) == 200) {
								// 如果已经登陆则把原始数据传过去,否则将这些项置为空
								if (HappyApp.loginFlag) {
									ViewHelper
											.loadFragmentwithString(
													R.id.sellerlist,
													new GetCodeFragment(),
													context,
													"sellerId",
													sellerId,
													"reimburseRate",
													sellerList
															.get(mPosition).reimburseRate,
													"sellerName",
													sellerList
															.get(mPosition).sellerName,
													"userName",
													new JSONObject(
															response.getString("data"))
															.getString("userName"),
													"userTel",
													new JSONObject(
															response.getString("data"))
															.getString("userTel"));
								} else {
									ViewHelper.loadFragmentwithString(
											R.id.sellerlist,
											new GetCodeFragment(), context,
											"sellerId", sellerId,
											"reimburseRate", sellerList
													.get(mPosition).reimburseRate,
											"sellerName", sellerList
													.get(mPosition).sellerName,
											"userName", "", "userTel", "");
								}
							} else {
								// Any status other than 200 shows the server's message as a toast
								// and opens no fragment.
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

					}
				}, map);
		Httphelper.getQueue().add(postRequest);
	}

}
