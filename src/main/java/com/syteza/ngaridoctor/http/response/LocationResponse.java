/*
 * Holds a resolved place: coordinates in the nested LocationBean, plus province, city, district,
 * nation and code values as strings.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class LocationResponse implements Serializable {

    public LocationBean location;
    public String city;
    public String province;
    public String city_code;
    public String district;
    public String name;
    public String adcode;
    public String nation;

    public static class LocationBean {
        public double lng;
        public double lat;
    }
}
