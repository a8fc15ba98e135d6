/*
 * Plain holder for a city area's id and name as strings.
 */
package com.syrovik.happy.model;

/**
 * 城市区域实体类
 */

public class CityArea {
    public String id;
    public String name;
}
