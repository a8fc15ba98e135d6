package com.syrovik.happy.model;

/**
 * 报销管理实体类
 */

public class BaoxiaoManagerData {
    public String reimburseItemID;//流水号
    public String reimburseCode;//标记码
    /**
     * The amount is held as text, so parse it before any arithmetic or comparison.
     */
    public String reimbursePrice;//报销金额
    public String reimburseDate;//日期
    public String reimburseName;//店名
    public String reimburseHandDate;//经手日期
    public String reimburseState;//报销状态
    public String reimburseMent;//不能报销原因

}
