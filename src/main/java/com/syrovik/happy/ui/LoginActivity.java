/*
 * Login screen that checks a phone number and password and posts them to the login endpoint.
 * onCreate clears any stored user and fills in the remembered phone number. onStart then logs in
 * again automatically with the remembered credentials unless the user's logout flag is set. A
 * manual login validates the fields, remembers them and goes through the same LoginTask. A success
 * reply stores the user and token in preferences and closes the screen, and a LoginFinishEvent
 * posted on EventBus also closes it.
 */
package com.syrovik.happy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.application.HappyApp;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.interfaces.BackHandledListener;
import com.syrovik.happy.interfaces.LoginFinishEvent;
import com.syrovik.happy.model.User;
import com.syrovik.happy.ui.fragment.BackHandledFragment;
import com.syrovik.happy.ui.fragment.ForgetPasswordAndVertifyFragment;
import com.syrovik.happy.ui.fragment.MineFragment;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.JsonUtil;
import com.syrovik.happy.util.SharePreferencesUtil;
import com.syrovik.happy.util.TextUtil;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.lidroid.xutils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements
        View.OnClickListener, BackHandledListener {
    /**
     * Static reference set in onCreate and never cleared here; onClick and onDestroy test it for
     * null.
     */
    public static LoginActivity loginActivity;
    RadioButton rb_login;
    EditText et_userPhonenumber;
    EditText et_password;
    TextView tv_forgetpsw;
    private RelativeLayout fragment_login;
    RadioButton registerbtn;
    RelativeLayout rl_customBackview;
    private static boolean logOutFlag = false;


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs every time the screen becomes visible, including on return from
        // RegisterActivity, so a remembered login is retried each time. The user's logout flag
        // suppresses the retry.
        if (!HappyApp.getUserClickLogoutflag()) {
            if (SharePreferencesUtil.getLoginInfo(LoginActivity.this) != null) {
                // Credentials come from the same preferences that varifyFromServer writes before
                // it calls LoginTask.
                LoginTask(SharePreferencesUtil.getLoginInfo(LoginActivity.this).phoneNumber, SharePreferencesUtil.getLoginInfo(LoginActivity.this).password);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        ViewUtils.inject(this);
        // Registration is needed for onEventBackgroundThread to receive LoginFinishEvent;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        // The stored user is dropped as soon as the screen is created, so the app holds no
        // logged-in user until a login succeeds.
        SharePreferencesUtil.clearUser(this);
        loginActivity = this;
        et_userPhonenumber = (EditText) findViewById(R.id.et_userPhonenumber);
        fragment_login = (RelativeLayout) findViewById(R.id.fragment_login);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_forgetpsw = (TextView) findViewById(R.id.tv_forgetpsw);
        rb_login = (RadioButton) findViewById(R.id.rb_login);
        registerbtn = (RadioButton) findViewById(R.id.registerbtn);
        rl_customBackview = (RelativeLayout) findViewById(R.id.rl_customBackview);

        rb_login.setOnClickListener(this);
        registerbtn.setOnClickListener(this);
        tv_forgetpsw.setOnClickListener(this);
        rl_customBackview.setOnClickListener(this);

        // Returning true consumes touches that reach the container, so they never pass through to
        // views beneath it, including while the forgot-password fragment is loaded into it.
        fragment_login.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (SharePreferencesUtil.getLoginInfo(this) != null) {
            // 显示记住的手机号
            et_userPhonenumber.setText(SharePreferencesUtil.getLoginInfo(this).phoneNumber);
            // 点击退出之后，重置password的值
            if (SharePreferencesUtil.getOutClickFlag(this) != null && "true".equals(SharePreferencesUtil.getOutClickFlag(this))) {
                // The flag is compared with the string "true", so a missing or different value
                // leaves the field as it is.
                et_password.setText("");
            }
        }

    }

    private void varifyFromServer() {
        // Both fields are trimmed, so input made only of spaces counts as empty.
        String _userName = et_userPhonenumber.getText().toString().trim();
        String _passWord = et_password.getText().toString().trim();
        if (TextUtil.isEmptyString(_userName)
                || TextUtil.isEmptyString(_passWord)) {
            ToastUtil.showToast(this, "您输入的用户名或密码为空，请正确输入");
        } else {
            et_userPhonenumber.setFocusable(true);
            et_password.setFocusable(true);

            // Empty fields are checked first and the phone format second. The credentials are
            // remembered only after both checks pass, but before the server answers, so they stay
            // stored even if the server rejects them.
            if (!TextUtil.isPhoneNumber(_userName)) {
                ToastUtil.showToast(this, "您输入的用户名必须是手机号码");
            } else {
                // 记住用户名和密码
                SharePreferencesUtil.RememberLoginInfo(LoginActivity.this, _userName, _passWord);
                LoginTask(_userName, _passWord);
            }
        }
    }

    /**
     * Called from the manual login and from onStart. The toast shows before the request is queued,
     * and the reply is handled on the main thread by the listener below.
     */
    private void LoginTask(String userName, String passWord) {
        ToastUtil.showToast(this, "登录中，请稍候");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("password", passWord);
        map.put("phoneNumber", userName);
        // 判断之前用户是否存在
        if (SharePreferencesUtil.getUser(this) != null) {
            // Any previous user is removed before the request is sent, so a failed login leaves no
            // stored user.
            SharePreferencesUtil.clearUser(LoginActivity.this);
        }
        JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
                "https://api.appserver.example/Api/Public/login", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // status arrives as a string and is parsed. A non-numeric value throws
                    // NumberFormatException, which the last catch swallows, so nothing is shown.
                    // 200 means success, 10006 means the password was changed, and any other value
                    // shows the server's message.
                    if (Integer.parseInt(response.getString("status")) == 200) {
                        ToastUtil.showToast(LoginActivity.this, "登录成功");
                        // 封装获转成bean
                        JSONObject jsonData = response.getJSONObject("data");
                        User user = JsonUtil.toObject(jsonData.toString(),
                                User.class);
                        // The in-memory flag is set before the user is saved to preferences.
                        HappyApp.loginFlag = true;
                        // 登录的时候，先判断原先的令牌是否存在
                        if (SharePreferencesUtil.getPresiousToken(LoginActivity.this) != null) {
                            // The old token is cleared before the new one is saved, so only this
                            // login's token remains.
                            SharePreferencesUtil.clearToken(LoginActivity.this);
                        }
                        // 登录成功之后保存用户信息
                        SharePreferencesUtil.RememberUser(
                                LoginActivity.this, user);
                        // 登录成功之后,保存一个token
                        SharePreferencesUtil.RemenberPresiousToken(
                                LoginActivity.this, user);
                        // finish only schedules the close, so the line after it still runs and the
                        // logout click flag is cleared.
                        finish();
                        // 清除退出点击标记
                        SharePreferencesUtil.clearClickFlag(LoginActivity.this);

                    } else if (Integer.parseInt(response.getString("status")) == 10006) {
                        // Clearing the logout flag lets onStart retry the remembered login the
                        // next time the screen becomes visible.
                        HappyApp.setUserClickLogoutflag(false);
                        onResume();
                        ToastUtil.showToast(LoginActivity.this,
                                "您已修改过密码，请核对后登陆");
                    } else {
                        ToastUtil.showToast(LoginActivity.this,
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
        Httphelper.getQueue().add(postRequest);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_customBackview:
                // loginActivity is assigned in onCreate, so this check passes whenever the screen
                // exists.
                if (loginActivity != null) {
                    finish();
                }
                break;

            case R.id.registerbtn://跳转到注册界面
                Intent intent = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                // The login screen stays underneath, so on return onStart runs again and may retry
                // the remembered login.
                startActivity(intent);
                break;
            case R.id.tv_forgetpsw:
                // The forgot-password fragment is loaded into the fragment_login container, over
                // the login form.
                ViewHelper.loadFragmentNotWithString(R.id.fragment_login,
                        new ForgetPasswordAndVertifyFragment(),
                        LoginActivity.this);
                break;

            case R.id.rb_login:
                varifyFromServer();
                break;

            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the register call in onCreate, so EventBus drops its reference to this
        // screen.
        EventBus.getDefault().unregister(this);
        if (loginActivity != null) {
            // MineFragment's onResume is called whenever the screen goes away, whatever the login
            // result; MineFragment.mineFragment must be non-null at that point.
            MineFragment.mineFragment.onResume();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the first back event finishes the screen; held-key repeats go to the superclass.
        // This closes the whole activity even while the forgot-password fragment is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {

    }

    /**
     * EventBus calls this on a background thread for every LoginFinishEvent; only the message
     * "loginfinish" closes the screen.
     */
    public void onEventBackgroundThread(LoginFinishEvent event) {
        if ("loginfinish".equals(event.getMsg())) {
            finish();
        }
    }


}
