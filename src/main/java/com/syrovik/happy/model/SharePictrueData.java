/*
 * Holds one shared picture URL string, null until assigned.
 */
package com.syrovik.happy.model;

/**
 * 分享图片实体类
 */

public class SharePictrueData {
    public String sharePicUrl;
}
