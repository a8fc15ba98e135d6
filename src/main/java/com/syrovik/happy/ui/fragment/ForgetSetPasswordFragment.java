/*
 * Final step of password recovery: the user enters a new password twice, and it is posted to the
 * server for the phone number passed in by the verification step. onCreateView hides the
 * yaoqincoderl row and attaches length watchers to both fields. On submit it checks that both
 * fields are non-empty and equal after trimming. setPassword sends the request. On status 200 it
 * posts a LoginFinishEvent on the default EventBus and pops this fragment off the back stack.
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
import com.syrovik.happy.interfaces.LoginFinishEvent;
import com.syrovik.happy.ui.LoginActivity;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.TextUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.syrovik.happy.view.CustomTopNavigationBarView;
import com.syrovik.happy.view.LengthWatcher;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetSetPasswordFragment extends BackHandledFragment implements
        CustomTopNavigationBarView.TopNavitionButtonClickListener {

    @ViewInject(R.id.editText1)
    private EditText et_passwordAgain;

    @ViewInject(R.id.rb_shareSubmitbtn)
    private RadioButton rb_shareSubmitbtn;

    @ViewInject(R.id.et_InputGetMoneyNumber)
    private EditText et_password;

    @ViewInject(R.id.yaoqincoderl)
    private RelativeLayout yaoqincoderl;

    /**
     * Set from the "phoneNumber" argument. It stays null if the fragment was created without
     * arguments and is sent as it stands.
     */
    String phoneNuber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_setpassword, null);
        ViewUtils.inject(this, view);
        // GONE removes the row from layout entirely, so it takes no space in this screen.
        yaoqincoderl.setVisibility(View.GONE);
        if (getArguments() != null) {
            phoneNuber = getArguments().getString("phoneNumber");
        }
        ViewHelper.setNavigationView(ForgetSetPasswordFragment.this, view, "忘记密码", getActivity(), R.id.loginbtn);
        // Both fields get identical LengthWatcher settings, so the two inputs are limited the same
        // way.
        et_passwordAgain.addTextChangedListener(new LengthWatcher(22, 6, et_passwordAgain, getActivity()));
        et_password.addTextChangedListener(new LengthWatcher(22, 6, et_password, getActivity()));
        rb_shareSubmitbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Either field empty after trimming stops the submit with one toast before the
                // comparison runs.
                if (TextUtil.isEmptyString(et_passwordAgain.getText().toString()
                        .trim())
                        || TextUtil.isEmptyString(et_password
                        .getText().toString().trim())) {

                    ToastUtil.showToast(getActivity(), "请输入密码");
                    return;
                }
                // Comparison uses trimmed text, so "abc123 " and "abc123" count as equal, and the
                // trimmed value is what setPassword sends.
                if (et_passwordAgain.getText().toString().trim()
                        .equals(et_password.getText().toString().trim())) {
                    setPassword();
                } else {
                    ToastUtil.showToast(getActivity(), "两次密码输入不一致");
                }
            }
        });

        // 这句是重点,空的触摸事件,实现拦截实现相对布局的穿透
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 修改密码
     */
    private void setPassword() {
        // With no network nothing is sent.
        if (!ConnectivityUtil.checkNetwork(getActivity())) {
            return;
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            // Only et_password is sent; et_passwordAgain serves just for the equality check.
            map.put("newPassword", et_password.getText().toString()
                    .trim());

            // Type "1" matches the value the verification step sends for the same phone number.
            map.put("type", "1");
            map.put("phoneNumber", phoneNuber);


            JsonObjectPostRequest request = new JsonObjectPostRequest(
                    "https://api.app-backend.example/Api/Public/setpassword",
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int status = Integer.parseInt(response
                                        .getString("status"));
                                if (status == 200) {
                                    ToastUtil.showToast(getActivity(), "密码设置成功");

                                    // Notifies every subscriber to LoginFinishEvent on the default
                                    // bus that the reset finished. The following popBackStack then
                                    // removes this fragment, returning to the previous back stack
                                    // entry.
                                    EventBus.getDefault().post( new LoginFinishEvent("loginfinish"));

                                    getFragmentManager().popBackStack();

                                } else {
                                    // On failure two toasts are shown in turn: a generic retry
                                    // message, then the server's message.
                                    ToastUtil.showToast(getActivity(), "设置失败，请重新尝试");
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
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, map);
            Httphelper.getQueue().add(request);
        }
    }


    @Override
    public void requestBtnListener(String Msg) {
        // Msg is ignored; any navigation bar button press opens LoginActivity.
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public boolean onBackPressed() {
        // Always returns false.
        return false;
    }

}
