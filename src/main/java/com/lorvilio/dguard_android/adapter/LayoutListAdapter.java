/*
 * Feeds a list widget with one row per layout, showing each layout's name in a list_cell row. The
 * adapter keeps the caller's list itself, not a copy, so getCount and getItem always read its
 * current contents. Rows are recycled through a ViewHolder stored in the view's tag, so the label
 * lookup runs only when a row is first inflated.
 */
package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.LayoutCamera;

import java.util.ArrayList;

public class LayoutListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<LayoutCamera> cameras;

    public LayoutListAdapter(ArrayList<LayoutCamera> cameras, Context c) {
        this.cameras = cameras;
        this.mContext = c;
    }

    @Override
    public int getCount() {
        return cameras.size();
    }

    @Override
    public Object getItem(int position) {
        return cameras.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed ahead of a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_cell, parent, false);

            holder.nome = (TextView) convertView.findViewById(R.id.textView_label);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.layoutCamera = (LayoutCamera) getItem(position);

        holder.nome.setText(holder.layoutCamera.getName());

        return convertView;
    }

    private static class ViewHolder {
        TextView nome;
        LayoutCamera layoutCamera;
    }
}
