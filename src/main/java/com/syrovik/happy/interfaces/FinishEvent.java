/*
 * Holds one message string given at construction, readable only through getMsg.
 */
package com.syrovik.happy.interfaces;

/**
 * 退出登录时结束界面到事件
 */

public class FinishEvent {
    private String mMsg;

    public FinishEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
