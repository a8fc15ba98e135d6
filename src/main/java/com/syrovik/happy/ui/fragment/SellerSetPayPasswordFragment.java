/*
 * Lets a seller set a pay password by typing it twice and pressing a button that posts both values
 * with the stored user id and token. The click handler trims both fields, rejects an empty one,
 * and calls setPassword only when the trimmed values match. The top navigation bar is given this
 * fragment as its button listener, and its request button opens LoginActivity. A 200 reply closes
 * the screen, 202 goes to the token check, and any other status shows a failure toast with the
 * server's message appended.
 */
package com.syrovik.happy.ui.fragment;

import android.content.Intent;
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
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.TextUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.CustomTopNavigationBarView;
import com.syrovik.happy.view.LengthWatcher;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码
 */
public class SellerSetPayPasswordFragment extends BackHandledFragment implements CustomTopNavigationBarView.TopNavitionButtonClickListener {

    @ViewInject(R.id.et_psw1)
    private EditText et_psw1;

    @ViewInject(R.id.et_psw2)
    private EditText et_psw2;

    @ViewInject(R.id.rb_setpwsbtn)
    private RadioButton rb_setpwsbtn;

    @ViewInject(R.id.sellersetpass)
    private RelativeLayout sellersetpass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seller_setpassword, null);
        // Injection runs first, so the listeners below find the EditText, button and layout fields
        // set.
        ViewUtils.inject(this, view);

        // Both fields get a LengthWatcher with the same arguments, each bound to its own field.
        et_psw1.addTextChangedListener(new LengthWatcher(22, 6, et_psw1, getActivity()));
        et_psw2.addTextChangedListener(new LengthWatcher(22, 6, et_psw2, getActivity()));
        // Passing this lets the navigation bar call back into requestBtnListener.
        ViewHelper.setNavigationView(this,view, "设置支付密码", getActivity(), 0);
        rb_setpwsbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed before testing, so a field of only spaces counts as empty and
                // shows the prompt; the return keeps setPassword from running.
                if (TextUtil.isEmptyString(et_psw1.getText().toString().trim()) || TextUtil.isEmptyString(et_psw2.getText().toString().trim())) {
                    ToastUtil.showToast(getActivity(), "请输入密码");
                    return;
                }
                // The comparison uses trimmed text, so "123456 " and "123456" match and go on to
                // setPassword.
                if (et_psw1.getText().toString().trim().equals(et_psw2.getText().toString().trim())) {
                    setPassword();
                } else {
                    ToastUtil.showToast(getActivity(), "两次密码输入不一致");
                }
            }
        });

        // Consumes every touch on the root layout so touches do not fall through to views behind
        // this screen.
        sellersetpass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    private void setPassword() {
        // When checkNetwork returns false, no request is created or queued.
        if (ConnectivityUtil.checkNetwork(getActivity())) {
            Map<String, String> params = new HashMap<String, String>();
            JsonObjectPostRequest jsonObjectPostRequest = null;
            // The same trimmed values checked on click are sent: password from the first field and
            // confirmPassword from the second.
            params.put("confirmPassword", et_psw2.getText().toString().trim());
            params.put("password", et_psw1.getText().toString().trim());
            params.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
            params.put("token", SharePreferencesUtil.getUser(getActivity()).token);
            jsonObjectPostRequest = new JsonObjectPostRequest("https://api.shopapp.example/Api/Member/paypasswordinsert", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // The string status is parsed at each check. "200" takes this branch, and
                        // a non-numeric value throws NumberFormatException, which the final catch
                        // absorbs.
                        if (Integer.parseInt(jsonObject.getString("status")) == 200) {
                            ToastUtil.showToast(getActivity(), "设置成功");
                            // Pops the back stack to leave the screen after a successful set.
                            getFragmentManager().popBackStack();
                        } else if (Integer.parseInt(jsonObject.getString("status")) == 202) {
                            // Status 202 is handed to ConnectivityUtil.checkToken with no toast.
                            ConnectivityUtil.checkToken(getActivity());
                        } else {
                            // The server's message is appended directly after the fixed failure
                            // text, with no separator.
                            ToastUtil.showToast(getActivity(), "设置失败，请重新尝试" + jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        // Parse failures and missing keys end here, and only the stack trace is
                        // printed.
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            }, params);

            // Queueing on the shared Httphelper queue sends the request.
            Httphelper.getQueue().add(jsonObjectPostRequest);
        }
    }

    @Override
    public void requestBtnListener(String requestBtnText) {
        // Starts LoginActivity on top without finishing this screen; requestBtnText is not used.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false; this fragment adds no back-press handling of its own.
        return false;
    }
}
