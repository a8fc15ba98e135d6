/*
 * Public-field record of a banner's image URL, target Url and id.
 */
package com.syrovik.happy.model;

/**
 * 轮播图实体类
 */

public class Banner {
    public String imageUrl;
    public String Url;
    public String bannerId;

}
