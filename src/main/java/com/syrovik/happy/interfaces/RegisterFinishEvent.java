/*
 * Holds one message string given at construction, readable only through getMsg.
 */
package com.syrovik.happy.interfaces;

/**
 * 注册完成登录事件
 */

public class RegisterFinishEvent {

    private String mMsg;

    public RegisterFinishEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
