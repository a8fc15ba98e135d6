/*
 * Personal-centre snapshot kept entirely as strings, including the balance and every amount total,
 * so any arithmetic or comparison needs parsing first; each field stays null until assigned.
 */
package com.syrovik.happy.model;

/**
 * 个人中心实体类
 */

public class MineData {
    public String customerName;
    public String userAccount;
    public String phoneNumber;
    public String balance;
    public String allReimbursedAmount;
    public String hasReimbursedAmount;
    public String NotgetMoneyAmount;
    public String allGetMoneyAmount;
    public String allConsumptionAmount;
    public String hasConsumptionAmount;
    public String tipsAmount;
    public String myCollectionNum ;//我的收藏数量
    public String myReimburseNum;//我的留言次数
    public String myMessage;//我的消息
}
