/*
 * Lets a seller change the pay password. Three fields collect the old password, the new one and
 * its repeat, and a button validates them before posting them with the stored user id and token.
 * Validation runs on the click in a fixed order and stops at the first problem with a toast, so
 * submitModifyPsw only runs when all three fields are non-empty and the two new ones are equal.
 * The response listener handles the server's reply: status 200 closes the screen, 202 goes to the
 * token check, and any other status shows the server's message.
 */
package com.syrovik.happy.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.interfaces.LoginFinishEvent;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.LengthWatcher;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerModifyPayPasswordFragment extends BackHandledFragment {

    @ViewInject(R.id.et_newpsw)
    private EditText et_newpsw;

    @ViewInject(R.id.et_oldpsw)
    private EditText et_oldpsw;

    @ViewInject(R.id.et_newpsw2)
    private EditText et_newpsw2;

    @ViewInject(R.id.rb_modifypsw)
    private RadioButton rb_modifypsw;

    @ViewInject(R.id.sellermodifypass)
    private RelativeLayout sellermodifypass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root gets no layout params from container; the title is
        // set before injection because that call needs only the view.
        View view = inflater.inflate(R.layout.fragment_modifypassword, null);
        ViewHelper.setNavigationViewNoButton(view, "修改支付密码", getActivity(), 0);
        // Fills the @ViewInject fields from this view; every field use below depends on this call,
        // so listeners must be attached after it.
        ViewUtils.inject(this, view);
        // Each of the three password fields gets its own LengthWatcher with identical arguments,
        // bound to that field.
        et_oldpsw.addTextChangedListener(new LengthWatcher(22, 6, et_oldpsw, getActivity()));
        et_newpsw.addTextChangedListener(new LengthWatcher(22, 6, et_newpsw, getActivity()));
        et_newpsw2.addTextChangedListener(new LengthWatcher(22, 6, et_newpsw2, getActivity()));
        // Returning true consumes every touch on the root layout, so taps on empty parts of this
        // screen do not reach views stacked behind it.
        sellermodifypass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rb_modifypsw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order: old, new, repeat, then equality. With old "abc", new
                // "123456" and repeat "123457", the first three pass and the mismatch toast is
                // shown, with no request sent.
                if ("".equals(et_oldpsw.getText().toString())) {
                    ToastUtil.showToast(getActivity(), "请输入旧密码");
                } else if ("".equals(et_newpsw.getText().toString())) {
                    ToastUtil.showToast(getActivity(), "请输入新密码");
                } else if ("".equals(et_newpsw2.getText().toString())) {
                    ToastUtil.showToast(getActivity(), "请重复输入密码");
                } else if (!et_newpsw.getText().toString().equals(et_newpsw2.getText().toString())) {
                    ToastUtil.showToast(getActivity(), "两次输入的密码不一致");
                } else {
                    submitModifyPsw();
                }
            }
        });
        return view;
    }

    private void submitModifyPsw() {
        // When checkNetwork returns false, the method returns without building or queueing a
        // request.
        if (ConnectivityUtil.checkNetwork(getActivity())) {
            Map<String, String> params = new HashMap<String, String>();
            JsonObjectPostRequest jsonObjectPostRequest = null;
            // Values are trimmed here, so " 123456" and "123456" are sent the same.
            params.put("oldpassword", et_oldpsw.getText().toString().trim());
            params.put("newpassword", et_newpsw.getText().toString().trim());
            params.put("confirmPassword", et_newpsw2.getText().toString().trim());
            params.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
            params.put("token", SharePreferencesUtil.getUser(getActivity()).token);
            // The request carries both listeners and the params map; it is only sent once it is
            // added to the queue below.
            jsonObjectPostRequest = new JsonObjectPostRequest("https://api.shopapp.example/Api/Member/paypasswordinsert", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // The status arrives as a string and is parsed at each comparison. "200"
                        // parses to 200 and takes this branch, while a non-numeric status throws
                        // NumberFormatException and lands in the last catch.
                        if (Integer.parseInt(jsonObject.getString("status")) == 200) {
                            ToastUtil.showToast(getActivity(), "密码修改成功");
                            // Posts a LoginFinishEvent carrying "loginfinish" on the default
                            // EventBus before leaving, so subscribers to that event type run.
                            EventBus.getDefault().post(new LoginFinishEvent("loginfinish"));
                            // Pops the back stack to leave this screen once the change is
                            // accepted.
                            getFragmentManager().popBackStack();
                        } else if (Integer.parseInt(jsonObject.getString("status")) == 202) {
                            // Status 202 is passed to ConnectivityUtil.checkToken instead of
                            // showing a message.
                            ConnectivityUtil.checkToken(getActivity());
                        } else {
                            ToastUtil.showToast(getActivity(), jsonObject.getString("message"));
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
                // Network and server errors arrive here, and this listener does nothing with them.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }, params);

            // Adding the request to the shared Httphelper queue is what sends it.
            Httphelper.getQueue().add(jsonObjectPostRequest);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false; this fragment adds no back-press handling of its own.
        return false;
    }
}
