/*
 * Holds one user entry for messaging: identity and names, login and offline text, image,
 * friendship status and friend count, profile and contact details, location and car fields, plus
 * the unread message count and the last message text and time. Every one of the 24 fields is a
 * public String assigned by position in the constructor, so numeric or flag values arrive
 * unparsed.
 */
package com.ralnovio.model;

public class Messangerdata {
    public String id;
    public String fname;
    public String lname;
    public String islogin;
    public String isofflinetext;
    public String image;
    public String isfriend;
    public String totalfriends;
    public String aboutme;
    public String latitude;
    public String longitude;
    public String car;
    public String city;
    public String country;
    public String driverstatus;
    public String email;
    public String gender;
    public String model;
    public String phone;
    public String address;
    public String state;
    public String newmessagecount;
    public String lastmessagetext;
    public String lastmessagetime;



    /**
     * Arguments are assigned strictly in order, and neighbouring parameters share the String type.
     * Swapping two of them, for example latitude and longitude, still compiles and shows up only
     * as wrong data.
     */
    public Messangerdata(String id, String fname, String lname, String islogin, String isofflinetext, String image, String isfriend, String totalfriends, String aboutme
    , String latitude, String longitude, String car, String city, String country, String driverstatus, String email, String gender, String model, String phone, String address, String state, String newmessagecount, String lastmessagetext, String lastmessagetime) {
        this.id = id;
        this.fname = fname;
        this.lname = lname;
        this.islogin = islogin;
        this.isofflinetext = isofflinetext;
        this.image = image;
        this.isfriend = isfriend;
        this.totalfriends = totalfriends;
        this.aboutme = aboutme;
        this.latitude = latitude;
        this.longitude = longitude;
        this.car = car;
        this.city = city;
        this.country = country;
        this.driverstatus = driverstatus;
        this.email = email;
        this.gender = gender;
        this.model = model;
        this.phone = phone;
        this.address = address;
        this.state = state;
        this.newmessagecount = newmessagecount;
        this.lastmessagetext = lastmessagetext;
        this.lastmessagetime = lastmessagetime;

    }
}
