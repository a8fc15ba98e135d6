/*
 * One history row: time, consumption amount, reimbursement and phone number, all strings.
 */
package com.syrovik.happy.model;

public class HistroyBaoxiaoData {
    public String historyTime;
    public String histroyConsumpteAmount;
    public String historyReimburse;
    public String phoneNumber;
}
