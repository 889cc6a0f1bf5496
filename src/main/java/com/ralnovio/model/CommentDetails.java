package com.ralnovio.model;

public class CommentDetails {
    public String userfname;
    public String userlname;
    public String userimage;
    public String comment;

    public String date;

    /**
     * The last argument, post, is stored in date; every value is kept as the given string.
     */
    public CommentDetails(String userfname, String userlname, String userimage, String comment, String post) {
        this.userfname = userfname;
        this.userlname = userlname;
        this.userimage = userimage;
        this.comment = comment;
        this.date = post;
    }

}
