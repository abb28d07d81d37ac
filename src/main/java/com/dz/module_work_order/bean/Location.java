package com.dz.module_work_order.bean;

import java.io.Serializable;

/**
 * A building picked for a report: id, name, address, distance from the user and its position.
 * A Java bean so callers may use both the property and the getter/setter forms.
 */
public class Location implements Serializable {
    private String id;
    private String name;
    private String address;
    private Number distance;
    private String lat;
    private String lon;

    public Location(String id, String name, String address, Number distance, String lat, String lon) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.distance = distance;
        this.lat = lat;
        this.lon = lon;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public Number getDistance() { return distance; }
    public String getLat() { return lat; }
    public String getLon() { return lon; }
}
