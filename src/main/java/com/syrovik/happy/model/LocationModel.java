/*
 * Serializable holder of two location strings plus longitude and latitude doubles, which default
 * to 0.0.
 */
package com.syrovik.happy.model;

import java.io.Serializable;

public class LocationModel implements Serializable {
    public String myLocation;
    public String sellerLocation;
    public double lon;//经度
    public double lat;//纬度
}
