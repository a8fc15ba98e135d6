/*
 * One withdrawal record, with its time, amounts and flags all kept as raw strings.
 */
package com.syrovik.happy.model;

public class GetMoneyRecordData {
    public String getMoneyTime;
    public String getMoneyAmount;
    public String getMoneyTrueAmount;
    public String getAudit;
    public String getIsApply;
}
