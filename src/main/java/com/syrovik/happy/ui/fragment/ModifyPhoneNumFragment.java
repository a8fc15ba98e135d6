/*
 * Lets the user replace their phone number. The submit button checks that the old number, the new
 * number and its repeat are all filled in and that both new entries match, then subModifyphone
 * posts the old and new numbers with the stored user id and token through the shared Volley queue.
 * A 200 status pops the back stack, 202 goes to the token check, and any other status shows the
 * server's message. Touches on the root view are consumed so they don't reach screens underneath.
 */
package com.syrovik.happy.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneNumFragment extends BackHandledFragment
{
	/**
	 * Filled by ViewUtils.inject in onCreateView, and null before that call.
	 */
	@ViewInject(R.id.et_oldphone)
	private EditText et_oldphone;
	@ViewInject(R.id.et_newphone)
	private EditText et_newphone;
	@ViewInject(R.id.et_newphone2)
	private EditText et_newphone2;
	@ViewInject(R.id.rb_modifyphone)
	private RadioButton rb_modifyphone;

	/**
	 * Returns false, so the back press is not consumed here.
	 */
	@Override
	public boolean onBackPressed()
	{
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_modifyphonenumber, null);

		ViewHelper.setNavigationViewNoButton(view, "修改手机号码", getActivity(), 0);
		// Must run before the click listener is attached, because rb_modifyphone only exists after
		// injection.
		ViewUtils.inject(this, view);
		rb_modifyphone.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Checks run in order and stop at the first failure, so one tap shows at most one
				// toast; an empty old number, for example, hides every later check.
				if ("".equals(et_oldphone.getText().toString()))
				{
					ToastUtil.showToast(getActivity(), "请输入旧手机号码");
				} else if ("".equals(et_newphone.getText().toString()))
				{
					ToastUtil.showToast(getActivity(), "请输入新手机号码");
				} else if ("".equals(et_newphone2.getText().toString()))
				{
					ToastUtil.showToast(getActivity(), "请重复输入新手机号码");
				} else if (!et_newphone.getText().toString().equals(et_newphone2.getText().toString()))
				{
					ToastUtil.showToast(getActivity(), "两次输入的手机号码不一致");
				} else
				{
					// Reached only when all three fields are non-empty and both new entries match
					// exactly as typed; the request then sends trimmed values.
					subModifyphone();
				}
			}
		});

		// 对界面以外的东栈焦点，防止数据错乱以及穿透到其他界面

		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true consumes every touch on the root view.
				return true;
			}
		});
		return view;
	}

	private void subModifyphone()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("oldPhoneNumber", et_oldphone.getText().toString().trim());
		// Either new field would give the same value, since the click handler calls this only
		// after both are equal.
		map.put("newPhoneNumber", et_newphone2.getText().toString().trim());
		// The user id and token come from the user saved through SharePreferencesUtil.
		map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
		map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
		JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.service.example/Api/Member/changephone", new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					if (Integer.parseInt(response.getString("status")) == 200)
					{
						getFragmentManager().popBackStack();
						ToastUtil.showToast(getActivity(), "修改手机号成功");
						getFragmentManager().popBackStack();
					} else if (Integer.parseInt(response.getString("status")) == 202)
					{
						// A 202 status skips the toast and hands the response to
						// ConnectivityUtil.checkToken.
						ConnectivityUtil.checkToken(getActivity());
					} else
					{
						ToastUtil.showToast(getActivity(), response.getString("message"));
					}
				} catch (JSONException e)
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

		// The call returns at once, and the listener runs later, when Volley delivers the
		// response.
		Httphelper.getQueue().add(postRequest);
	}
}
