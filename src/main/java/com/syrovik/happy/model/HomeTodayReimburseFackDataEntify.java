package com.syrovik.happy.model;

/**
 * 虚假报销实体类
 */

public class HomeTodayReimburseFackDataEntify {
    public String fackSellerID;//:商家ID
    public String facksellerName;//:商家商户名
    /**
     * The count and the sum are Strings, so parse them before any numeric use.
     */
    public String fakeConsumeNum;//:使用本商家服务次数
    public String fakeReimburseSum;//:报销总金额
    public String fakePhoneNumber;//:手机号
}
