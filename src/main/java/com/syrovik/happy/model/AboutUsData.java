/*
 * Plain holder for four contact strings: phone number, qq, weixin and url.
 */
package com.syrovik.happy.model;

/**
 * 关于我们实体类
 */

public class AboutUsData {
    public String  phoneNum;
    public String  qq;
    public String  weixin;
    public String  url;
}
