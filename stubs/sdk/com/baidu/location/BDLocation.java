// Stand-in for the Baidu location SDK: a location fix.
package com.baidu.location;

public class BDLocation {
    private final double latitude, longitude;
    private final String city, locationDescribe;

    BDLocation(double latitude, double longitude, String city, String locationDescribe) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.locationDescribe = locationDescribe;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getCity() { return city; }

    /** e.g. "在杭州市附近"; null when there is no fix. */
    public String getLocationDescribe() { return locationDescribe; }
}
