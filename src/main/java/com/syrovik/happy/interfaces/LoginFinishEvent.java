/*
 * Holds one message string passed in at construction; there is no setter.
 */
package com.syrovik.happy.interfaces;

public class LoginFinishEvent {

    private String mMsg;

    public LoginFinishEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
