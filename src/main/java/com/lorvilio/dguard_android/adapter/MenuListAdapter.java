/*
 * Builds the rows of a string-backed menu in which the first entry is a header naming the user and
 * the server, and the rest are plain text items. The header uses its own layout with a tinted icon
 * and two labels, while the other rows show their string unchanged.
 */
package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;

public class MenuListAdapter extends ArrayAdapter<String> {

    private Context mContext;

    public MenuListAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
    }

    @Override
    public int getPosition(String item) {
        return super.getPosition(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both branches inflate a fresh view and ignore convertView. A recycled row of one layout
        // is therefore never handed back for the other, at the cost of one inflation for each row
        // shown.
        if (position == 0) {

            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.menu_drawer_item_server, parent, false);

            ImageView photo = (ImageView) view.findViewById(R.id.icon_user);
            // Tints the header's user icon with the tertiary theme color.
            photo.setColorFilter(view.getResources().getColor(R.color.theme_client_tertiary));

            // The first item is "<user>_<server>", split at its last underscore, so a user name
            // may hold underscores. For "ana_lima_office" the title is "ana_lima" and the note is
            // "office". Text with no underscore makes substring(0, -1) below throw.
            TextView title = (TextView) view.findViewById(android.R.id.text1);
            title.setText(getItem(position).substring(0, getItem(position).lastIndexOf("_")));

            TextView note = (TextView) view.findViewById(R.id.textServer);
            note.setText(getItem(position).substring(getItem(position).lastIndexOf("_") + 1));

            return view;

        } else {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.menu_drawer_item, parent, false);

            TextView title = (TextView) view.findViewById(android.R.id.text1);
            title.setText(getItem(position));
            return view;
        }
    }
}
