/*
 * Shows the app's about page. onCreateView injects the annotated views, sets the title bar and
 * calls request(). If the network check passes, request() posts a tabId to the about-us endpoint.
 * On status 200 it parses the data object into AboutUsData and passes it to mHandler as message 0,
 * which fills the URL, phone, qq and weixin labels and then the version label. Status 202 triggers
 * a token check, and any other status shows the server's message as a toast.
 */
package com.syrovik.happy.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.model.AboutUsData;
import com.syrovik.happy.util.ConnectivityUtil;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：应用相关信息
 */

public class AboutUsFragment extends BackHandledFragment{
    @ViewInject(R.id.rl_aboutus)
    private RelativeLayout rl_aboutus;
    @ViewInject(R.id.tv_versionName)
    private TextView tv_versionName;
    @ViewInject(R.id.tv_oururl)
    private TextView tv_oururl;
    @ViewInject(R.id.tv_phone_)
    private TextView tv_phone;
    @ViewInject(R.id.tv_qq)
    private TextView tv_qq;
    @ViewInject(R.id.tv_weixin)
    private TextView tv_weixin;
    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * the fragment, so the label updates below run on that thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // The cast runs before the switch, so every message sent here must carry an
            // AboutUsData or null in obj; request() only sends what 0.
            AboutUsData aboutUsData = (AboutUsData) msg.obj;
            switch (msg.what) {
                case 0:
                    tv_oururl.setText(aboutUsData.url);
                    tv_phone.setText(aboutUsData.phoneNum);
                    tv_qq.setText(aboutUsData.qq);
                    tv_weixin.setText(aboutUsData.weixin);
                    break;
            }
            // The version label is refreshed on every message, whatever its what. A detached
            // fragment skips it, and any exception from the package manager leaves the label as
            // the layout set it.
            try {
                if (getActivity() != null) {
                    tv_versionName.setText("软件版本 " + getActivity().getPackageManager()
                            .getPackageInfo(getActivity().getPackageName(), 0).versionName);
                }
            } catch (Exception e) {
            }
        };
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aboutus,null);
        ViewUtils.inject(this, view);
        // Returning true consumes every touch on the root layout, so taps do not pass through to
        // views lying beneath this fragment.
        rl_aboutus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        ViewHelper.setNavigationViewNoButton(view,"关于我们",getActivity(),0);
        // request() must run after inject, because the response handler writes into the injected
        // TextViews.
        request();
        return view;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
    private void request(){

        if (ConnectivityUtil.checkNetwork(getActivity())){
            HashMap<String ,String > map = new HashMap<>();
            map.put("tabId","3");
            JsonObjectPostRequest postRequest = new JsonObjectPostRequest("https://api.app.example/Api/Public/aboutus", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                    try {
                        // The status arrives as a string; a non-numeric value throws
                        // NumberFormatException, which the last catch absorbs, so no labels
                        // change.
                        int status = Integer.parseInt(jsonObject.getString("status"));

                        if (status == 200){
                            AboutUsData aboutUsData = JsonUtil.toObject(jsonObject.getJSONObject("data").toString(),AboutUsData.class);
                            // obtainMessage takes a pooled Message whose target is already
                            // mHandler.
                            Message message = mHandler.obtainMessage();

                            message.obj = aboutUsData;
                            message.what = 0;
                            mHandler.sendMessage(message);
                        }else if (status == 202){
                            ConnectivityUtil.checkToken(getActivity());
                        }else {
                            ToastUtil.showToast(getActivity(),jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            },map);
            Httphelper.getQueue().add(postRequest);
        }
    }
}
