/*
 * Seller list row for the default ordering, with the distance row's fields except sellerLocation.
 */
package com.syrovik.happy.model;

/**
 * 没有地理位置到实体对象--默认排序
 */

public class SellerListEntifyNolocation {
    public String sellerId;
    public String reimbursedNum;
    public String sellerName;
    public String sellerPictrue;
    public String reimburseRate;
    public String categoryName;
    public String sellerAddress;
    public String serviceArea;
}
