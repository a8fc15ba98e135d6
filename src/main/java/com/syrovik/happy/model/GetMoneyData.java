/*
 * Withdrawal details as public strings: user name, bank card, bank and amount.
 */
package com.syrovik.happy.model;

/**
 * 取现信息实体类
 */

public class GetMoneyData {
    public String userName;
    public String bankCard;
    public String bank;
    public String money;
}
