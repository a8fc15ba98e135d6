/*
 * Personal profile fields as strings, including bank verification state, bank card and picture.
 */
package com.syrovik.happy.model;

public class PrivateData {
    public String userName;
    public String userPhoneNumber;
    public String userEmail;
    public String userAddress;
    public String bankVertifyState;
    public String bankCard;
    public String userPictrue;
}
