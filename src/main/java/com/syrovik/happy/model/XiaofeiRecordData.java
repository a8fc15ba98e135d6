/*
 * One consumption record; rate, amounts, state and date are raw strings the caller must parse.
 */
package com.syrovik.happy.model;

/**
 * 消费记录实体类
 */

public class XiaofeiRecordData {
    public String reimburseItemID;
    public String reimburseRate;
    public String reimburseAmount;
    public String reimburseState;
    public String consumpteDate;
    public String consumpteMoney;
    public String consumpteCompany;
}
