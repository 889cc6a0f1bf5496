/*
 * Turns a list of chat messages into list rows, choosing one of two row layouts by whether a
 * message's fromid equals ChatActivity.userid. For each row, getView inflates a fresh view, fills
 * a holder with its child views, then branches on msgtype. An "image" message loads a remote
 * picture, and a "text" message shows either a built-in sticker (when the text ends in .png) or
 * plain text with a round avatar. A "location" message shows a city, and tapping it opens
 * ShowmyLocation. Every branch cuts its timestamp from the message's datetime string and rewrites
 * it as clock time plus short month and day, while taps on the picture area open
 * ShowChatImageActivity or a profile screen depending on the type.
 */
package com.ralnovio.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnovio.R;
import com.ralnovio.model.CircleTransform;
import com.ralnovio.ui.ChatActivity;
import com.ralnovio.ui.EditProfileActivity;
import com.ralnovio.ui.Othersusers_profile;
import com.ralnovio.ui.ShowChatImageActivity;
import com.ralnovio.ui.ShowmyLocation;
import com.ralnovio.util.Util;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows come from the caller's list held by reference rather than from ArrayAdapter's own storage,
 * so changes to that list appear once the adapter is notified.
 */
public class ChatAdapter extends ArrayAdapter<ChatActivity.Chatlist1> {

    /**
     * The hosting activity; Picasso loads and ShowmyLocation launches use it directly, without a
     * new-task flag.
     */
    Activity con;
    private LayoutInflater inflater;
    /**
     * Same list object the caller passed in; getCount and getView both read it, so its size bounds
     * every position.
     */
    ArrayList<ChatActivity.Chatlist1> chatlistarray;
    /**
     * obj, v, holder1 and holder2 are scratch fields that each getView call rewrites for the row
     * being built.
     */
    ChatActivity.Chatlist1 obj;
    View v;

    ViewHolder1 holder1;
    ViewHolder2 holder2;

    /**
     * The base class receives only the resource id and no items, which is why getCount below reads
     * chatlistarray instead.
     */
    public ChatAdapter(Activity context, int resource, ArrayList<ChatActivity.Chatlist1> list) {
        super(context, resource);
        this.chatlistarray = list;
        con = context;
        this.inflater = LayoutInflater.from(con);

    }

    /**
     * Two kinds of row: cht_row1 for messages whose fromid matches ChatActivity.userid and
     * chat_row2 for all others.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Ids are plain positions, so a message's id shifts when items are inserted before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Follows the list's current size, so every position handed to getView indexes into
        // chatlistarray.
        return chatlistarray.size();
    }

    /**
     * Builds the row from scratch on each call; convertView is not consulted, so every call
     * inflates the layout and looks up all child views again.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        v = null;
        // obj supplies the URL, city and sticker name below; the rest of the body re-reads the
        // same element through chatlistarray.get(position).
        obj = chatlistarray.get(position);

        // String equality on fromid picks the layout, so fromid must be non-null or equals throws.
        if (obj.fromid.equals(ChatActivity.userid)) {
            v = inflater.inflate(R.layout.cht_row1, parent, false);
            holder1 = new ViewHolder1();
            holder1.userimage = (ImageView) v.findViewById(R.id.userimage);
            holder1.textmessage = (TextView) v.findViewById(R.id.textmessage);
            holder1.forimage = (RelativeLayout) v.findViewById(R.id.forimage);
            holder1.fordate1 = (RelativeLayout) v.findViewById(R.id.fordate1);
            holder1.date1 = (TextView) v.findViewById(R.id.date1);
            holder1.fortext = (RelativeLayout) v.findViewById(R.id.fortext);
            holder1.fortLocation = (LinearLayout) v.findViewById(R.id.forLocation);
            holder1.locuserimage = (ImageView) v.findViewById(R.id.locuserimage);
            holder1.tvlocation = (TextView) v.findViewById(R.id.tvlocation);
            holder1.locdate = (TextView) v.findViewById(R.id.locdate);
            holder1.imageview1 = (ImageView) v.findViewById(R.id.sticker);
            holder1.tvimgurl = (TextView) v.findViewById(R.id.tvimgurl);
            holder1.tvpisition = (TextView) v.findViewById(R.id.tvpisition);
            // The message type and image URL are copied into the tvpisition and tvimgurl views, so
            // the row carries them next to the picture.
            holder1.tvpisition.setText(chatlistarray.get(position).msgtype);
            holder1.tvimgurl.setText(obj.imgurl);
            // The position is captured as text and parsed back inside the tap handler, e.g.
            // position 7 becomes "7" and then index 7 again.
            final String pos = position + "";
            // Keyed tags attach the sticker, position and URL views to the row so they can be
            // fetched from it by those ids.
            v.setTag(R.id.sticker, holder1.imageview1);
            v.setTag(R.id.tvpisition, holder1.tvpisition);
            v.setTag(R.id.tvimgurl, holder1.tvimgurl);

            // A tap decides by the message type read at tap time: "image" opens the full picture,
            // "text" opens EditProfileActivity, and any other type does nothing.
            holder1.imageview1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.v("tvPisition", holder1.tvpisition.getText().toString());
                    Log.v("stringpos", pos);
                    String chk=chatlistarray.get(Integer.parseInt(pos)).msgtype;
                    Log.v("msgtype",chk);
                    if (chk.equals("image")) {
                        Intent i = new Intent(getContext(),ShowChatImageActivity.class);
                        i.putExtra("imgurl", chatlistarray.get(Integer.parseInt(pos)).imgurl);

                        // getContext() is the context given to the base adapter; the new-task flag
                        // is added before starting the viewer from it.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(i);

                        Log.v("imgurl", chatlistarray.get(Integer.parseInt(pos)).imgurl);

                    }
                    if (chk.equals("text")) {

                        Intent i = new Intent(getContext(),EditProfileActivity.class);

                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(i);

                    }
                }
            });

            // Image rows hide the text and location blocks and show the picture block with its own
            // time line, date1.
            if (chatlistarray.get(position).msgtype.equals("image")) {

                holder1.fortext.setVisibility(View.GONE);
                holder1.fortLocation.setVisibility(View.GONE);
                holder1.forimage.setVisibility(View.VISIBLE);
                holder1.fordate1.setVisibility(View.VISIBLE);
                String imageUrl = obj.imgurl;

                // An empty URL skips loading and leaves the picture view as inflated.
                if (!imageUrl.equals("")) {
                    try {
                        // Only the last path segment is percent-encoded, so a URL ending in "/b
                        // c.jpg" ends in "/b%20c.jpg" while the slashes before it stay. A URL with
                        // no slash makes substring(0, -1) throw, which the catch swallows, and no
                        // image loads.
                        String encodedurl = imageUrl.substring(0, imageUrl.lastIndexOf('/')) + "/"
                                + Uri.encode(imageUrl.substring(imageUrl.lastIndexOf('/') + 1));
                        Log.d("ChatAdapter", encodedurl);

                        if (!encodedurl.equals("")) {
                            Picasso.with(con).load(encodedurl).into(holder1.imageview1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // datetime must have at least 16 characters: characters 0 to 9 are parsed as
                // yyyy-MM-dd and characters 11 to 15 are copied as the clock time. The label is
                // therefore those five characters, a comma, then the month abbreviation in the
                // default locale and a two-digit day. A shorter string throws
                // StringIndexOutOfBoundsException, which the ParseException catch does not cover.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                if (!chatlistarray.get(position).datetime.equals("")) {
                    try {
                        // Only the first ten characters reach the parser, so a trailing time part
                        // never causes a ParseException here.
                        Date date = sdf.parse(chatlistarray.get(position).datetime.substring(0, 10));
                        SimpleDateFormat sdf1 = new SimpleDateFormat("MMM dd");
                        String yourFormatedDateString = sdf1.format(date);
                        holder1.date1.setText(chatlistarray.get(position).datetime.substring(11, 16) + ", " + yourFormatedDateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Text messages split on the .png suffix: such text is treated as a sticker file name,
            // anything else as a plain message.
            if (chatlistarray.get(position).msgtype.equals("text")) {

                if (chatlistarray.get(position).messge.endsWith(".png")) {
                    holder1.fortext.setVisibility(View.GONE);
                    holder1.fortLocation.setVisibility(View.GONE);
                    holder1.forimage.setVisibility(View.VISIBLE);
                    holder1.fordate1.setVisibility(View.VISIBLE);
                    String stickerName = obj.messge;

                    // Sticker messages carry a file name that is looked up in the built-in sticker list
                    for (int j = 0; j < ChatActivity.mImgArrayallstr.length; j++) {
                        // Matching ignores case, and the loop does not stop at a hit, so each
                        // matching entry starts a load. mImgArrayall must be at least as long as
                        // mImgArrayallstr because the same index j reads both arrays.
                        if (ChatActivity.mImgArrayallstr[j].equalsIgnoreCase(stickerName)) {
                            try {
                                Picasso.with(getContext()).load(ChatActivity.mImgArrayall[j]).into(holder1.imageview1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Same timestamp rule as the image branch, writing into date1. Here the try
                    // also encloses the empty check.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        if (!chatlistarray.get(position).datetime.equals("")) {
                            Date date = sdf.parse(chatlistarray.get(position).datetime.substring(0, 10));
                            String yourFormatedDateString = new SimpleDateFormat("MMM dd").format(date);
                            holder1.date1.setText(chatlistarray.get(position).datetime.substring(11, 16) + ", " + yourFormatedDateString);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Plain text shows the bubble block and hides the picture block and its date1
                    // line, so its time goes into the separate date view.
                    holder1.fortext.setVisibility(View.VISIBLE);
                    holder1.fortLocation.setVisibility(View.GONE);
                    holder1.forimage.setVisibility(View.GONE);
                    holder1.fordate1.setVisibility(View.GONE);
                    holder1.textmessage.setText(chatlistarray.get(position).messge);
                    // date is looked up only in this branch, so holder1.date stays null for image,
                    // sticker and location rows.
                    holder1.date = (TextView) v.findViewById(R.id.date);
                    try {
                        // The own avatar comes from ChatActivity.profilepicture with surrounding
                        // whitespace trimmed and is cropped round by CircleTransform. If the load
                        // throws, the catch leaves userimage as inflated.
                        Picasso.with(con).load(ChatActivity.profilepicture.trim()).transform(new CircleTransform()).into(holder1.userimage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    if (!chatlistarray.get(position).datetime.equals("")) {
                        try {
                            Date date = sdf.parse(chatlistarray.get(position).datetime.substring(0, 10));
                            String yourFormatedDateString = new SimpleDateFormat("MMM dd").format(date);
                            holder1.date.setText(chatlistarray.get(position).datetime.substring(11, 16) + ", " + yourFormatedDateString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Location rows show only the location block: the same trimmed own avatar, the city
            // from obj and the time in locdate.
            if (chatlistarray.get(position).msgtype.equals("location")) {
                holder1.fortext.setVisibility(View.GONE);
                holder1.fortLocation.setVisibility(View.VISIBLE);
                holder1.forimage.setVisibility(View.GONE);
                holder1.fordate1.setVisibility(View.GONE);
                try {
                    Picasso.with(con).load(ChatActivity.profilepicture.trim()).transform(new CircleTransform()).into(holder1.locuserimage);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder1.tvlocation.setText(obj.city);
                if (!chatlistarray.get(position).datetime.equals("")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date date = sdf.parse(chatlistarray.get(position).datetime.substring(0, 10));
                        String yourFormatedDateString = new SimpleDateFormat("MMM dd").format(date);
                        holder1.locdate.setText(chatlistarray.get(position).datetime.substring(11, 16) + ", " + yourFormatedDateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // A tap passes the stored latString and longString as "lat" and "long" extras to
                // ShowmyLocation; the listener reads the final position parameter captured for
                // this row.
                holder1.fortLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(con, ShowmyLocation.class);
                        i.putExtra("lat", chatlistarray.get(position).latString);
                        i.putExtra("long", chatlistarray.get(position).longString);
                        con.startActivity(i);
                    }
                });
            }
            // The holder becomes the view's untagged tag only after whichever branch ran has
            // filled it.
            v.setTag(holder1);

        } else {
            // Other senders' rows are inflated without a parent, so no parent layout params are
            // generated for the row root.
            v = inflater.inflate(R.layout.chat_row2, null, false);
            holder2 = new ViewHolder2();
            holder2.messagetext = (TextView) v.findViewById(R.id.messagetext);
            holder2.othersimage = (ImageView) v.findViewById(R.id.othersimage);
            // Unlike own rows, date is looked up here for every message type.
            holder2.date = (TextView) v.findViewById(R.id.date);
            holder2.imageview2 = (ImageView) v.findViewById(R.id.imageview1);
            holder2.forimage = (RelativeLayout) v.findViewById(R.id.forimage);
            holder2.fordate2 = (RelativeLayout) v.findViewById(R.id.fordate2);
            holder2.date2 = (TextView) v.findViewById(R.id.date2);
            holder2.fortext = (RelativeLayout) v.findViewById(R.id.fortext);
            holder2.fortLocation = (LinearLayout) v.findViewById(R.id.forLocation);
            holder2.locothersimage = (ImageView) v.findViewById(R.id.locothersimage);
            holder2.tvlocation = (TextView) v.findViewById(R.id.tvlocation);
            holder2.locdate = (TextView) v.findViewById(R.id.locdate);

            // Same string-captured position as own rows, read back when the picture is tapped.
            final String pos = position + "";
            // Same tap rule as own rows, except that "text" opens Othersusers_profile instead of
            // the profile editor.
            holder2.imageview2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String chk = chatlistarray.get(Integer.parseInt(pos)).msgtype;
                    if (chk.equals("image")) {
                        Intent i = new Intent(getContext(), ShowChatImageActivity.class);
                        i.putExtra("imgurl", chatlistarray.get(Integer.parseInt(pos)).imgurl);

                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(i);

                        Log.v("imgurl", chatlistarray.get(Integer.parseInt(pos)).imgurl);

                    }
                    if (chk.equals("text")) {

                        Intent i = new Intent(getContext(), Othersusers_profile.class);

                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(i);
                    }
                }
            });

            // Image rows from others use date2 as their time line and the picture view imageview2.
            if (chatlistarray.get(position).msgtype.equals("image")) {
                holder2.fortext.setVisibility(View.GONE);
                holder2.fortLocation.setVisibility(View.GONE);
                holder2.forimage.setVisibility(View.VISIBLE);
                holder2.fordate2.setVisibility(View.VISIBLE);
                String imageUrl = obj.imgurl;

                if (!imageUrl.equals("")) {
                    try {
                        String encodedurl = imageUrl.substring(0, imageUrl.lastIndexOf('/')) + "/"
                                + Uri.encode(imageUrl.substring(imageUrl.lastIndexOf('/') + 1));
                        Log.d("GalleryAdapter", encodedurl);

                        if (!encodedurl.equals("")) {
                            // The launcher icon shows until the download finishes and stays in
                            // place if the load fails.
                            Picasso.with(con).load(encodedurl).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(holder2.imageview2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                if (!chatlistarray.get(position).datetime.equals("")) {
                    try {
                        Date date = sdf.parse(chatlistarray.get(position).datetime.substring(0, 10));
                        String yourFormatedDateString = new SimpleDateFormat("MMM dd").format(date);
                        holder2.date2.setText(chatlistarray.get(position).datetime.substring(11, 16) + ", " + yourFormatedDateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }

            if (chatlistarray.get(position).msgtype.equals("text")) {
                // The test is inverted compared with own rows: plain text is handled first and
                // .png stickers fall to the else branch.
                if (!chatlistarray.get(position).messge.endsWith(".png")) {
                    holder2.fortext.setVisibility(View.VISIBLE);
                    holder2.fortLocation.setVisibility(View.GONE);
                    holder2.forimage.setVisibility(View.GONE);
                    holder2.fordate2.setVisibility(View.GONE);
                    holder2.messagetext.setText(chatlistarray.get(position).messge);

                    try {
                        // Every incoming avatar is loaded from the single shared Util.othersimage
                        // value, so all rows from others use that one picture.
                        Picasso.with(con).load(Util.othersimage).transform(new CircleTransform()).into(holder2.othersimage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same 16-character datetime rule as own rows, written into this layout's date
                    // view.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    if (!chatlistarray.get(position).datetime.equals("")) {
                        try {
                            Date date = sdf.parse(chatlistarray.get(position).datetime.substring(0, 10));
                            String yourFormatedDateString = new SimpleDateFormat("MMM dd").format(date);
                            holder2.date.setText(chatlistarray.get(position).datetime.substring(11, 16) + ", " + yourFormatedDateString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                } else {

                    holder2.fortext.setVisibility(View.GONE);
                    holder2.fortLocation.setVisibility(View.GONE);
                    holder2.forimage.setVisibility(View.VISIBLE);
                    holder2.fordate2.setVisibility(View.VISIBLE);
                    String stickerName = obj.messge;
                    // An empty sticker name skips the lookup entirely, leaving the picture view as
                    // inflated.
                    if (!stickerName.equals("")) {
                        // Each listed name and the requested name are logged on every pass, and
                        // every case-insensitive match starts a load into imageview2.
                        for (int j = 0; j < ChatActivity.mImgArrayallstr.length; j++) {
                            String name = ChatActivity.mImgArrayallstr[j];
                            Log.v("name", name);
                            Log.v("galleryImageUrl", stickerName);

                            if (name.equalsIgnoreCase(stickerName)) {
                                try {
                                    Picasso.with(getContext()).load(ChatActivity.mImgArrayall[j]).into(holder2.imageview2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Sticker time goes into date2, the line shown with the picture block.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    if (!chatlistarray.get(position).datetime.equals("")) {
                        try {
                            Date date = sdf.parse(chatlistarray.get(position).datetime.substring(0, 10));
                            String yourFormatedDateString = new SimpleDateFormat("MMM dd").format(date);
                            holder2.date2.setText(chatlistarray.get(position).datetime.substring(11, 16) + ", " + yourFormatedDateString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Location rows for others mirror own rows but take the avatar from Util.othersimage
            // instead of the own profile picture.
            if (chatlistarray.get(position).msgtype.equals("location")) {
                holder2.fortext.setVisibility(View.GONE);
                holder2.fortLocation.setVisibility(View.VISIBLE);
                holder2.forimage.setVisibility(View.GONE);
                holder2.fordate2.setVisibility(View.GONE);
                try {
                    Picasso.with(con).load(Util.othersimage).transform(new CircleTransform()).into(holder2.locothersimage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The city shown is the one stored on obj for this position.
                holder2.tvlocation.setText(obj.city);
                if (!chatlistarray.get(position).datetime.equals("")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date date = sdf.parse(chatlistarray.get(position).datetime.substring(0, 10));
                        String yourFormatedDateString = new SimpleDateFormat("MMM dd").format(date);
                        holder2.locdate.setText(chatlistarray.get(position).datetime.substring(11, 16) + ", " + yourFormatedDateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Uses the same "lat" and "long" extra keys as own rows, and logs both strings
                // before the launch.
                holder2.fortLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(con, ShowmyLocation.class);
                        i.putExtra("lat", chatlistarray.get(position).latString);
                        i.putExtra("long", chatlistarray.get(position).longString);
                        Log.v("lat", chatlistarray.get(position).latString);
                        Log.v("long", chatlistarray.get(position).longString);
                        con.startActivity(i);
                    }
                });
            }
            // Stored as the untagged view tag after the branches run, like holder1 in own rows.
            v.setTag(holder2);
        }
        return v;
    }

    /**
     * Child views of cht_row1. Which fields are filled depends on the branch taken, e.g. date only
     * for plain text.
     */
    protected class ViewHolder1 {
        TextView tvimgurl, tvpisition, textmessage, tvlocation, date1, locdate, date;
        ImageView userimage, locuserimage, imageview1;
        LinearLayout fortLocation;
        RelativeLayout forimage, fordate1, fortext;
    }

    /**
     * Child views of chat_row2. All of its fields are looked up right after inflation, whatever
     * the message type.
     */
    protected class ViewHolder2 {
        TextView messagetext, tvlocation, date2, locdate, date;
        ImageView othersimage, locothersimage, imageview2;
        LinearLayout fortLocation;
        RelativeLayout forimage, fordate2, fortext;
    }
}
