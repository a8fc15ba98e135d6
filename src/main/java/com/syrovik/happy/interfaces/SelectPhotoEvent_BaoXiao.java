/*
 * Same shape as SelectPhotoEvent: it holds one Intent from the constructor and getMsg returns it
 * unchanged, but as a separate class.
 */
package com.syrovik.happy.interfaces;

import android.content.Intent;

/**
 * 选择报销照片后的事件
 */

public class SelectPhotoEvent_BaoXiao {

    private Intent intentData;

    public SelectPhotoEvent_BaoXiao(Intent intentData) {
        this.intentData = intentData;
    }

    public Intent getMsg() {
        return intentData;
    }
}
