/*
 * Wraps one message string fixed at construction and returned by getMsg.
 */
package com.syrovik.happy.interfaces;

/**
 * 退出登录时结束界面到事件
 */

public class LogoutEvent {

    private String mMsg;

    public LogoutEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
