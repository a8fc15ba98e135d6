/*
 * Seller list row for the collection ordering; unlike the other two seller row classes, it carries
 * both colletionId and sellerLocation.
 */
package com.syrovik.happy.model;

/**
 * 商家列表页---按收藏排序
 */

public class SellerListEntifyCollection {
    public String sellerId;
    public String reimbursedNum;
    public String colletionId;
    public String sellerName;
    public String sellerPictrue;
    public String reimburseRate;
    public String categoryName;
    public String sellerLocation;
    public String sellerAddress;
    public String serviceArea;
}
