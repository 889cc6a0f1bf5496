/*
 * Holds one comment with its author's first name, last name and image reference plus a date, all
 * as public string fields that the constructor sets and callers may change afterward.
 */
package com.ralnovio.model;

public class CommentDetails {
    public String userfname;
    public String userlname;
    public String userimage;
    public String comment;

    public String date;

    /**
     * Every value is kept as the given string.
     */
    public CommentDetails(String userfname, String userlname, String userimage, String comment, String date) {
        this.userfname = userfname;
        this.userlname = userlname;
        this.userimage = userimage;
        this.comment = comment;
        this.date = date;
    }

}
