/*
 * Serializable public-field record of a seller confirmation: seller name and id, codes, rate,
 * amount, customer name and phone.
 */
package com.syrovik.happy.model;

import java.io.Serializable;

public class SellerConfirmCode implements Serializable{

    /**
     * Fixed serialVersionUID; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 4286347694113811828L;
    public String sellerName;
    public String reimbursedCode;
    public String reimbursedGode;
    public String reimbursedRate;
    public String reimbursedAmount;
    public String customerName;
    public String phoneNumber;
    public String sellerId;
}
