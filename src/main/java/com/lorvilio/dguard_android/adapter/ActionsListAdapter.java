/*
 * Adapts a list of Actions to rows that each show the action's name from item_action. A ViewHolder
 * kept in the row's tag lets a recycled row skip findViewById. The list is held by reference, so
 * changes the caller makes show up after notifyDataSetChanged.
 */
package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Actions;

import java.util.ArrayList;

/**
 * Shows the server's custom events, one row with its name each.
 */
public class ActionsListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Actions> actions;

    /**
     * The caller's list is kept as given, not copied.
     */
    public ActionsListAdapter(ArrayList<Actions> actions, Context c) {
        this.actions = actions;
        this.mContext = c;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_action, parent, false);

            holder.nome = (TextView) convertView.findViewById(R.id.text_action_name);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Rebound on every call, because a recycled row may still hold the action it showed
        // before.
        holder.action = (Actions) getItem(position);

        holder.nome.setText(holder.action.getName());

        return convertView;
    }

    private static class ViewHolder {
        TextView nome;
        Actions action;
    }
}
