/*
 * Plain holder for the account phone number and password entered at login.
 */
package com.syrovik.happy.model;

public class LoginInfo {
    public String phoneNumber;//登录的账号
    public String password;//登录的密码
}
