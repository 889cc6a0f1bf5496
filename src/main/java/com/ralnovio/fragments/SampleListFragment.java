/*
 * Builds the sliding side menu. onActivityCreated fills slidingList with five Category entries,
 * wraps it in SlidingMenuListAdapterTemp and sets that as the list adapter. A tap looks up the
 * tapped entry's id in slidingList by position, then either starts an activity or writes a
 * preference flag. The inner SampleAdapter renders plain strings into a row layout with a title
 * view.
 */
package com.ralnovio.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnovio.R;
import com.ralnovio.adapters.SlidingMenuListAdapterTemp;
import com.ralnovio.model.Category;
import com.ralnovio.ui.BaseForHomeScreenActivity;
import com.ralnovio.ui.FriendSectionHome;
import com.ralnovio.ui.MessangerActivity;
import com.ralnovio.ui.Settings;
import com.ralnovio.util.SessionManager;

import java.util.ArrayList;

public class SampleListFragment extends ListFragment {

    public ArrayList<Category> slidingList = new ArrayList<Category>();
    public SlidingMenuListAdapterTemp adapterTemp;

    public static SampleAdapter slidingListAdapter;
    Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sliding_menu_listview, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must be a BaseForHomeScreenActivity, or this cast throws
        // ClassCastException; the stored reference is the Intent context for clicks.
        mActivity = (BaseForHomeScreenActivity) getActivity();
        // setList must run before the adapter is built so that the adapter receives the filled
        // list.
        setList();
        adapterTemp = new SlidingMenuListAdapterTemp(getActivity(), slidingList);
        setListAdapter(adapterTemp);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Position indexes slidingList in the order setList added the entries. For example, the
        // fourth row (position 3) yields id 276 and opens Settings; id 275 has no case, so tapping
        // it does nothing.
        switch (slidingList.get(position).getId()) {
        case 273:
            startActivity(new Intent(mActivity, MessangerActivity.class));
            break;
        case 274:
            startActivity(new Intent(mActivity, FriendSectionHome.class));
            break;
        case 276:
            startActivity(new Intent(mActivity, Settings.class));
            break;
        case 277:
            // Stores true under key "dd" in the session preferences, with commit writing it
            // synchronously.
            new SessionManager(mActivity).getPreferences().edit().putBoolean("dd", true).commit();
            break;
        }
    }

    public class SampleAdapter extends ArrayAdapter<String> {

        public SampleAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when one is given, and inflates the row layout only when
            // none exists.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.sliding_menu_list_row, null);

            }
            TextView title = (TextView) convertView
                    .findViewById(R.id.row_title);
            title.setText(getItem(position));
            return convertView;
        }

    }

    public class SampleItem {
        public String tag;

        public SampleItem(String tag, int iconRes) {
            this.tag = tag;
        }
    }

    /**
     * Appends without clearing, so every call adds five more entries; the ids added here must
     * match the cases in onListItemClick.
     */
    public void setList() {

        slidingList.add(new Category(273, R.drawable.ic_sliding_message, getString(R.string.sliding_menu_message)));
        slidingList.add(new Category(274, R.drawable.ic_sliding_friends, getString(R.string.sliding_menu_friends)));
        slidingList.add(new Category(275, R.drawable.ic_sliding_feed, getString(R.string.sliding_menu_feed)));
        slidingList.add(new Category(276, R.drawable.ic_sliding_setting, getString(R.string.sliding_menu_settings)));
        slidingList.add(new Category(277, R.drawable.ic_sliding_mark_my_car, getString(R.string.sliding_menu_mark_my_car)));

    }
}
