/*
 * Static pass-throughs to RequestManager's request queue and image loader, so callers such as
 * XfRecordeFragment can add requests without referring to RequestManager.
 */
package com.syrovik.happy.util;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.syrovik.happy.data.RequestManager;

public class Httphelper{
    public static RequestQueue getQueue(){
        return RequestManager.getRequestQueue();
    }

    /**
     * 获取图片加载的 imageLoader 对象
     */
    public static ImageLoader getNetImageManger(){
        return RequestManager.getImageLoader();
    }

}
