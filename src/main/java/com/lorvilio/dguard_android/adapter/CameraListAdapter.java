package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Camera;

import java.util.ArrayList;

/**
 * All cameras of the server as checkable rows with the camera's name. The rows are checked by the
 * ListView's multiple choice mode, so the row view itself is the Checkable.
 */
public class CameraListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Camera> cameras;
    /**
     * A copy, so clearing the shown list in filter() never loses a camera.
     */
    private ArrayList<Camera> allCameras;

    public CameraListAdapter(ArrayList<Camera> cameras, Context c) {
        this.cameras = cameras;
        this.mContext = c;
        // Full list kept once here; filter() rebuilds the shown list from it.
        this.allCameras = new ArrayList<>(cameras);
    }

    @Override
    public int getCount() {
        return cameras.size();
    }

    @Override
    public Object getItem(int position) {
        return cameras.get(position);
    }

    /**
     * The camera's place in the full list, so the ListView's checks follow the cameras when
     * filter() changes the rows shown (a check on a row that the filter hides is dropped).
     */
    @Override
    public long getItemId(int position) {
        // Example: full list A, B, C and a filter that leaves only C; position 0 gets id 2. A
        // position past the end gets -1 instead of throwing.
        return position < cameras.size() ? allCameras.indexOf(cameras.get(position)) : -1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids stay stable only because allCameras keeps its order after the constructor.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_camera_list, parent, false);

            holder.nome = (CheckedTextView) convertView.findViewById(R.id.text_camera_name);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.camera = (Camera) getItem(position);

        holder.nome.setText(holder.camera.getName());

        return convertView;
    }

    /**
     * Case-insensitive substring match on the camera name; empty text restores every camera.
     * The list passed to the constructor is changed in place.
     */
    public void filter(String text) {
        cameras.clear();
        // A null text throws here.
        if (text.isEmpty()) {
            cameras.addAll(allCameras);
        } else {
            // Both sides are lowercased the same way, in the default locale.
            text = text.toLowerCase();
            for (Camera item : allCameras) {
                // A camera with a null name throws here.
                if (item.getName().toLowerCase().contains(text)) {
                    cameras.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        CheckedTextView nome;
        Camera camera;
    }
}
