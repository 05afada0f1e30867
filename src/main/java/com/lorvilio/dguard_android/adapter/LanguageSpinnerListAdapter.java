package com.lorvilio.dguard_android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Language;

import java.util.ArrayList;

/**
 * The languages the app ships. Item 0 is the prompt, with an empty code; then pt-BR (the default
 * resources) and English (values-en), in the order of the settings screen's radio buttons.
 */
public class LanguageSpinnerListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Language> languages;

    public LanguageSpinnerListAdapter(Context c) {
        this.mContext = c;
        languages = new ArrayList<>();
        // Index 0 and an empty code mark the prompt, not a language choice.
        languages.add(new Language(c.getString(R.string.items_language_choose), ""));
        // "pt" has no values-pt folder, so it falls back to the default (pt-BR) resources.
        languages.add(new Language(c.getString(R.string.items_language_pt_br), "pt"));
        languages.add(new Language(c.getString(R.string.items_language_en), "en"));
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list is fixed after the constructor, so positions work as stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only the layout is reused; the text is set on every call. BaseAdapter's drop-down
            // view also comes from here.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(((Language) getItem(position)).getName());
        return convertView;
    }
}
