// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation.
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** null unless the option asked for the address and the platform Geocoder found one. */
    public String getAddrStr() {
        return addrStr;
    }
}
