/*
 * Holds one message string passed to the constructor; there is no setter.
 */
package com.syrovik.happy.interfaces;

public class DatePickEvent {

    private String mMsg;

    public DatePickEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
