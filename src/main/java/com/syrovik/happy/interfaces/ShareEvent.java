/*
 * Wraps one message string fixed at construction and returned by getMsg.
 */
package com.syrovik.happy.interfaces;

/**
 * 发表消息后--关闭界面
 */

public class ShareEvent {
    private String mMsg;

    public ShareEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
