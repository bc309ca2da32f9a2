/*
 * Supplies drawer rows from a list of NavItem. It inflates a row only when none is recycled and
 * rebinds the icon and title on every call. setItems keeps the list it is given, not a copy, and
 * refreshes. Until setItems is called the drawer has no rows.
 */
package com.melvotec.nouno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvotec.nouno.R;
import com.melvotec.nouno.model.NavItem;

import java.util.ArrayList;

/**
 * Drawer rows, each with its item's icon and title.
 */
public class NavDrawerAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private ArrayList<NavItem> items = new ArrayList<NavItem>();

    public NavDrawerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<NavItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NavItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change if the item list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the layout's row parameters
            // without attaching the view, since the list adds the row itself.
            convertView = inflater.inflate(R.layout.nav_drawer_item, parent, false);
        }
        NavItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIconResId());
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        return convertView;
    }
}
