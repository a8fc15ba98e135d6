package com.syrovik.happy.model;

/**
 * 留言 实体类
 */

public class MyleaveMsgData {
    public String messageContent;//留言 内容
    /**
     * The seller reply stays null until it is set, so check it before display.
     */
    public String sellerRepalyContent;//赞助商回复留言内容
    public String messageItemID;//留言 的流水号
    public String messageDate;//留言 发表 时间
}
