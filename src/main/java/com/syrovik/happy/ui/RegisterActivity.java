/*
 * Runs the first registration step: once the agreement box is ticked, the user enters a phone
 * number and asks for a verification code, which is posted to the server through a Volley queue. A
 * successful reply starts a 150-second countdown and loads RegisterInputVertifyCodeFragment with
 * the phone number, and repeat clicks during the countdown only show the seconds left. The click
 * handler, the response callbacks and the timer ticks share the countdown state in recLen,
 * clickFlag and timer. Back presses go first to the fragment registered through
 * setSelectedFragment, then to the fragment back stack, and a RegisterFinishEvent carrying
 * "registerfinish" closes the screen.
 */
package com.syrovik.happy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syrovik.happy.R;
import com.syrovik.happy.data.JsonObjectPostRequest;
import com.syrovik.happy.interfaces.BackHandledListener;
import com.syrovik.happy.interfaces.RegisterFinishEvent;
import com.syrovik.happy.ui.fragment.BackHandledFragment;
import com.syrovik.happy.ui.fragment.RegisterInputVertifyCodeFragment;
import com.syrovik.happy.util.Httphelper;
import com.syrovik.happy.util.ToastUtil;
import com.syrovik.happy.util.ViewHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends FragmentActivity implements
        BackHandledListener {
    @ViewInject(R.id.registerlayout)
    RelativeLayout registerlayout;
    @ViewInject(R.id.rb_login)
    RadioButton rb_login;
    @ViewInject(R.id.agreebtn)
    private CheckBox agreebtn;
    @ViewInject(R.id.vertifybtn)
    private Button getcode_submitbtn;
    @ViewInject(R.id.phone_editext)
    private EditText phone_editext;
    @ViewInject(R.id.rl_customBackview)
    RelativeLayout rl_customBackview;
    /**
     * Sent as the isAgree field of every code request; nothing in this class reassigns it, so it
     * stays "true" whatever the checkbox shows.
     */
    private String isAgrees = "true";

    /**
     * Seconds left before another code may be requested; static, so all instances of this activity
     * share it. It counts down only after startCountdown resets it, and the click handler reads it
     * only once clickFlag is true.
     */
    private static int recLen = 150;
    /**
     * Replaced by startCountdown for each countdown; this first instance is never given a task and
     * is only cancelled there.
     */
    Timer timer = new Timer();
    /**
     * False until a code request succeeds; while true, clicks are gated on recLen, and it drops
     * back to false when a click finds the countdown at zero.
     */
    private boolean clickFlag;

    /**
     * One countdown tick; it is never scheduled itself but is called once per second from the
     * wrapper task in startCountdown.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Posts the decrement to the UI thread, so recLen changes on the same thread that
            // reads it in the click handler.
            runOnUiThread(new Runnable() { // UI thread
                @Override
                public void run() {
                    recLen--;
                    // Cancelling at zero ends the schedule, so after 150 one-second ticks recLen
                    // rests at 0 and the next click may request again.
                    if (recLen == 0) {
                        timer.cancel();
                    }
                }
            });
        }
    };

    /**
     * Counts down from 150 on a new timer: a cancelled Timer, or a TimerTask once scheduled,
     * can't be scheduled again, so each countdown runs task's ticks through a task of its own.
     */
    private void startCountdown() {
        // Resetting first means a click between two countdowns sees the full 150 seconds, and
        // cancelling the old timer stops ticks left over from an earlier countdown.
        recLen = 150;
        timer.cancel();
        timer = new Timer();
        // The first tick comes after one second and then every second, so 150 reaches 0 about 150
        // seconds after the successful reply.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, 1000, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register);
        // Fills every @ViewInject field from the layout just set; the listeners below use those
        // fields, so this must follow setContentView.
        ViewUtils.inject(this);
        // Enables delivery to onEventBackgroundThread; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        rb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen without finishing this one, so back returns here.
                startActivity(new Intent(RegisterActivity.this,
                        LoginActivity.class));
            }
        });

        // Returning true consumes every touch that reaches the layout itself, so the event goes no
        // further.
        registerlayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rl_customBackview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 判断checkbox是否被选中，如果checkbox没有被选中，注册按钮没有点击事件
        agreebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Unchecking swaps in the greyed drawable as well as disabling the button and
                // dropping its listener, so no request can start until the box is checked again.
                if (!isChecked) {
                    getcode_submitbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.getvetifycodeno));
                    getcode_submitbtn.setEnabled(false);
                    getcode_submitbtn.setOnClickListener(null);
                } else if (isChecked) {
                    // The click listener is attached only here, so the button has no handler from
                    // this class until the box has been checked at least once; each check installs
                    // a fresh listener.
                    getcode_submitbtn.setEnabled(true);
                    getcode_submitbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.getvetifycode));
                    // 给注册按钮设置监听
                    getcode_submitbtn.setOnClickListener(new View.OnClickListener() {



                        @Override
                        public void onClick(View v) {
                            // 调用验证码的接口
                            // 如果间隔不正常，就提示当前正在倒计时
                            if (clickFlag) {
                                // During a countdown a click only reports the seconds left: for
                                // example, 40 ticks after a successful reply recLen is 110 and the
                                // toast names 110 seconds.
                                if (recLen > 0) {
                                    ToastUtil.showToast(RegisterActivity.this,
                                            "已点击获取验证码，请在" + recLen + "秒后重试!");
                                } else {
                                    // The countdown is over, so the flag is cleared and a new
                                    // request is sent; the flag is set again only if this reply
                                    // reports success.
                                    clickFlag = false;
                                    // POST form fields: clientOs and type are fixed at "0",
                                    // isAgree comes from isAgrees, and phoneNumber is the trimmed
                                    // input, which is not checked here.
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("clientOs", "0");
                                    map.put("isAgree", isAgrees);
                                    map.put("type", "0");
                                    map.put("phoneNumber",
                                            phone_editext.getText().toString().trim());
                                    JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
                                            "https://api.appserver.example/Api/Public/getcode", new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                Log.e("getcode",
                                                        response.getString("status"));
                                                // status arrives as a string and is parsed to an
                                                // int; only 200 counts as success, and any other
                                                // value shows the server's message field instead.
                                                if (Integer.parseInt(response
                                                        .getString("status")) == 200) {
                                                    ToastUtil.showToast(
                                                            RegisterActivity.this,
                                                            "获取注册验证码成功");
                                                    clickFlag = true;
                                                    // clickFlag is set before the countdown starts, so
                                                    // the next click is gated by recLen; the fragment
                                                    // load then passes registerlayout's id, the key
                                                    // "phoneNumber" and the same trimmed number.
                                                    startCountdown();
                                                    // 获取验证码成功后，将手机号传到下一个fragment
                                                    ViewHelper
                                                            .loadFragmentwithString(
                                                                    R.id.registerlayout,
                                                                    new RegisterInputVertifyCodeFragment(),
                                                                    RegisterActivity.this,
                                                                    "phoneNumber",
                                                                    phone_editext
                                                                            .getText()
                                                                            .toString()
                                                                            .trim());
                                                } else {
                                                    ToastUtil.showToast(
                                                            RegisterActivity.this,
                                                            response.getString("message"));
                                                }

                                            } catch (JSONException e) {
                                                // A reply missing status or message ends here with
                                                // only a stack trace, and the user sees no toast.
                                                e.printStackTrace();
                                            }

                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(
                                                VolleyError error) {
                                            // Network or HTTP failures show Volley's error
                                            // message; clickFlag and recLen are left as they were,
                                            // so the next click retries under the same rules.
                                            ToastUtil.showToast(RegisterActivity.this,
                                                    error.getMessage());

                                        }
                                    }, map);
                                    // Queued on the shared request queue; the listeners above run
                                    // later, after this click handler has returned.
                                    Httphelper.getQueue().add(postRequest);

                                }

                            } else {
                                // First request, with clickFlag false: the fields and success
                                // handling match the retry branch, and nothing checks the
                                // countdown first.
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("clientOs", "0");
                                map.put("isAgree", isAgrees);
                                map.put("type", "0");
                                map.put("phoneNumber",
                                        phone_editext.getText().toString().trim());
                                JsonObjectPostRequest postRequest = new JsonObjectPostRequest(
                                        "https://api.appserver.example/Api/Public/getcode", new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            Log.e("getcode",
                                                    response.getString("status"));
                                            if (Integer.parseInt(response
                                                    .getString("status")) == 200) {
                                                ToastUtil.showToast(
                                                        RegisterActivity.this,
                                                        "获取注册验证码成功");
                                                clickFlag = true;
                                                startCountdown();
                                                // 获取验证码成功后，将手机号传到下一个fragment
                                                ViewHelper
                                                        .loadFragmentwithString(
                                                                R.id.registerlayout,
                                                                new RegisterInputVertifyCodeFragment(),
                                                                RegisterActivity.this,
                                                                "phoneNumber",
                                                                phone_editext
                                                                        .getText()
                                                                        .toString()
                                                                        .trim());
                                            } else {
                                                ToastUtil.showToast(
                                                        RegisterActivity.this,
                                                        response.getString("message"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            // Any other failure while handling the reply, such as
                                            // a status that parseInt rejects, is only printed; no
                                            // toast is shown and clickFlag stays false.
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        ToastUtil.showToast(RegisterActivity.this,
                                                error.getMessage());
                                    }
                                }, map);
                                Httphelper.getQueue().add(postRequest);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The fragment currently allowed to consume back presses; null until one registers through
     * setSelectedFragment.
     */
    private BackHandledFragment mBackHandedFragment;

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The selected fragment may handle back itself. Otherwise one back-stack entry is popped,
        // and only when the stack is empty does the default behaviour finish the activity.
        if (mBackHandedFragment == null
                || !mBackHandedFragment.onBackPressed()) {

            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends delivery of RegisterFinishEvent to this instance once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The name selects EventBus's background-thread delivery, so this runs off the UI thread; only
     * the message "registerfinish" finishes the activity, other messages are ignored, and a null
     * message simply fails the equals test.
     */
    public void onEventBackgroundThread(RegisterFinishEvent event) {
        if ("registerfinish".equals(event.getMsg())) {
            finish();
        }
    }
}
