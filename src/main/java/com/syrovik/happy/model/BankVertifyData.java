/*
 * Plain holder for a bank name and a bank id, both strings.
 */
package com.syrovik.happy.model;

public class BankVertifyData {
    public String bankName;
    public String bankId;
}
