/*
 * Lists saved servers, one row per server, with a title of name and login and a second line
 * telling where the server is reached. The adapter keeps the caller's list and recycles rows
 * through a ViewHolder held in each view's tag.
 */
package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Servidor> servidores;

    public ServerListAdapter(ArrayList<Servidor> servidores, Context c) {
        this.servidores = servidores;
        this.mContext = c;
    }

    @Override
    public int getCount() {
        return servidores.size();
    }

    @Override
    public Object getItem(int position) {
        return servidores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.server_list_cell, parent, false);

            holder.nome = (TextView) convertView.findViewById(R.id.labelModelIP);
            holder.address = (TextView) convertView.findViewById(R.id.labelAddress);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.server = (Servidor) getItem(position);

        holder.nome.setText(
                holder.server.getNome() + " (" + holder.server.getLogin() + ")");

        // A server whose IP field equals the monuv_host string resource is shown with the cloud
        // label instead of an address. A null IP would throw here.
        if (holder.server.getEnderecoIp().equals(mContext.getString(R.string.monuv_host))) {
            holder.address.setText(mContext.getString(R.string.lbl_server_cloud));
        } else {
            holder.address.setText(holder.server.isRedirecionador() ?
                    holder.server.getHost() :
                    holder.server.getEnderecoIp() + ":" + holder.server.getPorta());
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView nome;
        TextView address;
        Servidor server;
    }
}
