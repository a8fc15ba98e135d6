package com.syrovik.happy.model;

/**
 * 留言实体类对象
 */

public class MarkCodeData {
    public String reserveName;//留言人
    public String reserveTel;//手机号
    public String reserveUse;//用途
    public String reserveContent;//留言内容
    public String reserveTime;//留言时间
    /**
     * Both times are Strings whose format is set by whatever code fills them.
     */
    public String applyTime;//申请时间
    public String reserveCode;//申请标记码
}
