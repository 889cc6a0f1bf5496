/*
 * Holds a parking record's id, lat and lang coordinate strings, status, user id and a message,
 * each assigned once from the constructor's arguments in the same order.
 */
package com.ralnovio.model;

public class ParkingModuleStart {
    public String id;
    public String lat;
    public String lang;
   public String status;
   public String userid;
    public String message;

    public ParkingModuleStart(String id, String lat, String lang, String status, String userid, String message) {
        this.id = id;
        this.lat = lat;
        this.lang = lang;
        this.status = status;
        this.userid = userid;
        this.message = message;
    }


}
