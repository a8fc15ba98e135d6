/*
 * Seller list row for distance ordering: the default row's fields plus a sellerLocation string,
 * but no colletionId.
 */
package com.syrovik.happy.model;

/**
 * 商家列表按距离进行排序实体对象
 */

public class SellerListNearEntify {
    public String sellerId;
    public String reimbursedNum;
    public String sellerName;
    public String sellerPictrue;
    public String reimburseRate;
    public String categoryName;
    public String sellerLocation;
    public String sellerAddress;
    public String serviceArea;
}
