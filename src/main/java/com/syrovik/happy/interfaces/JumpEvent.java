/*
 * Wraps one message string fixed at construction and returned by getMsg.
 */
package com.syrovik.happy.interfaces;

/**
 * 发布留言成功后跳转到退出码页面
 */

public class JumpEvent {

    private String mMsg;

    public JumpEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
