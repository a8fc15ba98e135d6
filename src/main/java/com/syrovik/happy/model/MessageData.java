/*
 * Public-field record of one message: id, sender, send date and content text.
 */
package com.syrovik.happy.model;

public class MessageData {
   public  String messageID;
    public  String messageSender;
    public  String sendDate;
    public  String tipsContent;
}
