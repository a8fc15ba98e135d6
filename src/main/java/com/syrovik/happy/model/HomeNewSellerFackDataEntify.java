/*
 * Carries one newly joined seller for the home page, with every field held as a string.
 */
package com.syrovik.happy.model;

/**
 * 首页新入驻商家实体类
 */

public class HomeNewSellerFackDataEntify {
    public String sellerId;//:商家ID
    public String sellerName;//:商家商户名
    public String addTime;//:入驻时间
    public String sellerType;//:商家分类
}
