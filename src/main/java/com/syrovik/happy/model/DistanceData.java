/*
 * Plain holder pairing a distance id with its display name as strings.
 */
package com.syrovik.happy.model;

public class DistanceData {
    public String distanceId;
    public String distanceName;
}
