package com.syrovik.happy.model;

/**
 * 我的留言实体类
 */

public class MyCodeData {
    public String reimburseItemID;//流水号
    public String sellerTel;//赞助商电话
    public String cataId;//分类ID
    public String reimburseCompany;//赞助商
    /**
     * The state is text, so compare it with equals, not ==.
     */
    public String reimburseState;//报销状态
    public String reimbursePassDate;//报销时间
    public String reimburseCode;//标记码
    public String sellerId;//赞助商ID
}
