/*
 * Wraps an Android Intent given at construction; getMsg returns that Intent reference, not a
 * string.
 */
package com.syrovik.happy.interfaces;

import android.content.Intent;

/**
 * 选择头像后的事件
 */

public class SelectPhotoEvent {

    private Intent intentData;

    public SelectPhotoEvent(Intent intentData) {
        this.intentData = intentData;
    }

    public Intent getMsg() {
        return intentData;
    }
}
