/*
 * Serializable record of one share list item, holding picture, nickname, date, id, content, view
 * count, like count and pin id, all as strings.
 */
package com.syrovik.happy.model;

import java.io.Serializable;

/**
 * Share列表的实体类对象
 */

public class ShareListEntify implements Serializable {

    public String sharePicture;//分享列表中图像
    public String socialUserShortName;//昵称
    public String shareDate;//时间
    public String shareContentID;//分享Id
    public String shareContent;//分享内容
    public String scanNumber;//浏览总数
    public String goodNumber;//点赞总数
    public String toptin;//置顶id


    /**
     * Lists every field by name in declaration order; a null field prints as "null" through string
     * concatenation, so an unset picture appears as sharePicture=null.
     */
    @Override
    public String toString() {
        return "ShareListEntify [sharePicture=" + sharePicture
                + ", socialUserShortName=" + socialUserShortName
                + ", shareDate=" + shareDate + ", shareContentID="
                + shareContentID + ", shareContent=" + shareContent
                + ", scanNumber=" + scanNumber + ", goodNumber=" + goodNumber + ", toptin=" + toptin
                + "]";
    }

}
