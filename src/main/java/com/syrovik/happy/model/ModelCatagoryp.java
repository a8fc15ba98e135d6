/*
 * Category record holding categoryId, categoryPName and the parent id categoryPId, all strings.
 */
package com.syrovik.happy.model;

public class ModelCatagoryp {
    public String categoryId;
    public String categoryPName;
    public String categoryPId;//父类ID
}
