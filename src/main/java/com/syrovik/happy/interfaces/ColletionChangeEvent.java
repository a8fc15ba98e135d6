/*
 * Wraps a single string set at construction, readable only through getMsg.
 */
package com.syrovik.happy.interfaces;

public class ColletionChangeEvent {
    private String mMsg;

    public ColletionChangeEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
