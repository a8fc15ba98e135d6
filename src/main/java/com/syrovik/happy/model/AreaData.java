/*
 * Plain holder pairing an area id with its name, both as strings.
 */
package com.syrovik.happy.model;

public class AreaData {
        public String id;
        public String name;
}
