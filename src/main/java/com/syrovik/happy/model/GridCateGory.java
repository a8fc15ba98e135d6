package com.syrovik.happy.model;

/**
 * 分类实体类
 */

public class GridCateGory {
    public String categoryId;//分类id--用以绑定点击是打开那个新闻列表
    public String categoryName;//分类名称
    public String categoryDiscrtion;//分类描述
    public String categoryTotalNum;//分类拥有样本数
    public String catagoryPicUrl;//分类主题版的图片url
    public String catagorylistPic;//fenlei
    public String area_categoryId;//主页fenlei
    public String flag;
    /**
     * Every field, proportion included, is a String, so parse before doing any arithmetic.
     */
    public String proportion;//比例

}
