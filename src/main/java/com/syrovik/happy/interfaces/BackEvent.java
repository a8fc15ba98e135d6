/*
 * Wraps one string fixed at construction and exposed only through getMsg.
 */
package com.syrovik.happy.interfaces;

/**
 * 返回键到监听
 */
public class BackEvent {

    private String mMsg;

    public BackEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
