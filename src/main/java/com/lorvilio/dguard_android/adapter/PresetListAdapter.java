/*
 * Feeds a list widget with one row per preset, showing the preset's name in the platform's
 * single-choice row layout, so the list's own choice mode can mark one preset as checked. The
 * adapter keeps the caller's list rather than a copy and recycles rows through a ViewHolder stored
 * in each view's tag.
 */
package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvilio.dguard_android.model.Preset;

import java.util.List;

public class PresetListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Preset> presets;

    public PresetListAdapter(List<Preset> presets, Context c) {
        this.presets = presets;
        this.mContext = c;
    }

    @Override
    public int getCount() {
        return presets.size();
    }

    @Override
    public Object getItem(int position) {
        return presets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever presets are added or removed ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false);

            holder.nome = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.preset = (Preset) getItem(position);

        holder.nome.setText(holder.preset.getName());

        return convertView;
    }

    private static class ViewHolder {
        TextView nome;
        Preset preset;
    }
}
