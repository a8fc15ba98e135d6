/*
 * Lets the signed-in user send free-text feedback to the onlineback endpoint, then shows a
 * confirmation layout whose button leaves the screen. The submit button checks the text field, and
 * onlineBack posts the trimmed text with the user id and token from SharePreferencesUtil. A
 * successful reply reaches handler as message 0, so the confirmation is shown through the handler
 * rather than inside the network callback.
 */
package com.syrovik.happy.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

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

public class OnlineBackFragment extends BackHandledFragment {
    @ViewInject(R.id.rb_messgaeSubmitbtn)
    private RadioButton rb_messgaeSubmitbtn;
    @ViewInject(R.id.edt_backcontent)
    private EditText edt_backcontent;
    @ViewInject(R.id.btn_confirm)
    private Button btn_confirm;
    @ViewInject(R.id.dialoglayout)
    private RelativeLayout dialoglayout;
    @ViewInject(R.id.onlineback)
    private RelativeLayout onlineback;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onlineback, null);
        ViewUtils.inject(this, view);

        ViewHelper.setNavigationViewNoButton(view, "在线反馈", getActivity(), 0);
        rb_messgaeSubmitbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rejects only a completely empty field before any request is made.
                if ("".equals(edt_backcontent.getText().toString())) {
                    ToastUtil.showToast(getActivity(), "请输入内容");
                } else {
                    onlineBack();
                }
            }
        });
        //不允许穿透
        onlineback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // handler is created here, on the thread running onCreateView, and must exist before
        // onlineBack's callback uses it; submission is only reachable through the click listener
        // set above, so that order always holds.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    dialoglayout.setVisibility(View.VISIBLE);
                    // The confirm listener is attached each time message 0 arrives; pressing it
                    // hides the confirmation layout and pops the fragment back stack.
                    btn_confirm.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialoglayout.setVisibility(View.GONE);
                            getFragmentManager().popBackStack();
                        }
                    });

                }
            }
        };
        return view;
    }

    /***
     * 参数说明 feedbackContent String //内容 userId int 用户 token String token
     */
    private void onlineBack() {
        // Sends nothing unless ConnectivityUtil.checkNetwork reports a connection; the trimmed
        // text, user id and token go in the request's parameter map.
        if (ConnectivityUtil.checkNetwork(getActivity())) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("feedbackContent", edt_backcontent.getText().toString()
                    .trim());
            map.put("userId", SharePreferencesUtil.getUser(getActivity()).userId);
            map.put("token", SharePreferencesUtil.getUser(getActivity()).token);
            JsonObjectPostRequest onlineBackRequest = new JsonObjectPostRequest(
                    "https://api.sample-app.example/Api/Member/onlineback",
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only status 200 leads to the confirmation; 202 goes to
                                // ConnectivityUtil.checkToken, and any other status shows the
                                // server's own message.
                                if (Integer.parseInt(response.getString("status")) == 200) {
                                    ToastUtil.showToast(getActivity(), "提交成功");
                                    Message msg = handler.obtainMessage();
                                    msg.what = 0;
                                    handler.sendMessage(msg);

                                } else if (Integer.parseInt(response
                                        .getString("status")) == 202) {
                                    ConnectivityUtil.checkToken(getActivity());
                                } else {
                                    ToastUtil.showToast(
                                            getActivity(),
                                            response.getString("message"));// 提示用户其他错误
                                }
                            } catch (JSONException e) {
                                // Parse errors are only printed and network errors are ignored in
                                // the error listener below, so in both cases the user sees no
                                // response and the text stays in the field.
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
            /* 加到队列 */
            Httphelper.getQueue().add(onlineBackRequest);

        }
    }

    /**
     * Assigned in onCreateView and null until then.
     */
    private Handler handler;
}
