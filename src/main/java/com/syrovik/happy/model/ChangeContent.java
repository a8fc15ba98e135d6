/*
 * Mutable bundle of a category name and id, an area name and id, and a free message string. Either
 * constructor fills the category fields and areaId, and every field can then be read or changed
 * through its getter and setter.
 */
package com.syrovik.happy.model;

/**
 * 切换列表的实体类
 */

public class ChangeContent {
    private String cataName;
    private String areaName;
    private String mMsg;
    private String cataId;
    private String areaId;

    /**
     * Argument order is name, id, id, name, and all four are strings, so swapping cataId and
     * areaId still compiles. mMsg stays null until setmMsg is called.
     */
    public ChangeContent(String cataName, String cataId, String areaId, String areaName) {
        this.cataName = cataName;
        this.cataId = cataId;
        this.areaId = areaId;
        this.areaName = areaName;
    }
    /**
     * Leaves areaName null as well as mMsg, so getAreaName returns null until setAreaName is
     * called.
     */
    public ChangeContent(String cataName, String cataId, String areaId) {
        this.cataName = cataName;
        this.cataId = cataId;
        this.areaId = areaId;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getmMsg() {
        return mMsg;
    }

    public void setmMsg(String mMsg) {
        this.mMsg = mMsg;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }
}
