/*
 * Wraps one message string fixed at construction and returned by getMsg.
 */
package com.syrovik.happy.interfaces;

/**
 * 点赞/取消点赞事件
 */

public class DianzanEvent {

    private String mMsg;

    public DianzanEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
