/*
 * Bundles the details of one spot: id, lat and lang coordinate strings, address, parking type,
 * free spot value, owning user, comment count, image, like and dislike values and comments. All
 * are public strings set by the constructor in the same order as its parameters.
 */
package com.ralnovio.model;

public class DialogDetails {
   public String id;
   public String lat;
   public String lang;
   public String address;
   public String parkingtype;
   public String freespot;
   public String userid;
   public String commentscount;
   public String image;
    public String like;
    public String dislike;
    public String comments;


    /**
     * Coordinates, counts and votes stay strings, so callers must parse them before doing numeric work.
     */
    public DialogDetails(String id, String lat, String lang, String address, String parkingtype, String freespot, String userid, String commentscount, String image, String like, String dislike, String comments) {
        this.id = id;
        this.lat = lat;
        this.lang = lang;
        this.address = address;
        this.parkingtype = parkingtype;
        this.freespot = freespot;
        this.userid = userid;
        this.commentscount = commentscount;
        this.image = image;
        this.like = like;
        this.dislike = dislike;
        this.comments = comments;
    }
}
