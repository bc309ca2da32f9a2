/*
 * Binds a list of AppInfo to recycled rows and sends taps on the tick and the four action icons to
 * a single AppActionListener. getView fills a row from its app and shows or hides the action area
 * from the app's expanded flag. It also gives each control a fresh click listener that carries
 * that row's position and app. setApps swaps the whole list and refreshes. The listener can be set
 * at any time, and taps made while it is null do nothing.
 */
package com.melvotec.nouno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvotec.nouno.R;
import com.melvotec.nouno.model.AppInfo;

import java.util.ArrayList;

/**
 * App rows: icon, label, size and a tick. An expanded row also shows its export, details, open
 * and uninstall controls. A tap elsewhere on the row reaches the ListView's item click.
 */
public class AppListAdapter extends BaseAdapter {
    /**
     * One callback per row control. Each gets the row's position in the current list and the app
     * bound there.
     */
    public interface AppActionListener {
        void onItemSelect(int position, AppInfo appInfo);

        void onExportClick(int position, AppInfo appInfo);

        void onDetailClick(int position, AppInfo appInfo);

        void onOpenClick(int position, AppInfo appInfo);

        void onUninstallClick(int position, AppInfo appInfo);
    }

    /**
     * The five clickable views wired in getView. onAction tells them apart by id, so an id added
     * here also needs a branch there.
     */
    private static final int[] ACTION_IDS = {R.id.app_check, R.id.export_imageview,
            R.id.detail_imageview, R.id.open_imageview, R.id.unistall_imageview};

    private final LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 before setApps. setApps keeps the list it is given as is, so
     * later edits to that list appear only after the next refresh.
     */
    private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    private AppActionListener actionListener;
    /** The row last tapped or ticked. */
    private int selectedPosition = -1;

    public AppListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setActionListener(AppActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setApps(ArrayList<AppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    public AppInfo getApp(int position) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return apps.get(position);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row slot, not a particular app, across
        // setApps calls.
        return position;
    }

    /** Whether the row's tick is shown for this app. */
    protected boolean isTicked(AppInfo app) {
        // Overridable so that a subclass can drive the tick from a different flag.
        return app.isChecked();
    }

    /** Hands a tap on the tick or one of the four controls on to the listener. */
    private void onAction(int viewId, int position, AppInfo app) {
        if (actionListener == null) {
            return;
        }
        // Only the five ACTION_IDS views are wired to reach here. Any other id falls through and
        // is ignored.
        if (viewId == R.id.app_check) {
            actionListener.onItemSelect(position, app);
        } else if (viewId == R.id.export_imageview) {
            actionListener.onExportClick(position, app);
        } else if (viewId == R.id.detail_imageview) {
            actionListener.onDetailClick(position, app);
        } else if (viewId == R.id.open_imageview) {
            actionListener.onOpenClick(position, app);
        } else if (viewId == R.id.unistall_imageview) {
            actionListener.onUninstallClick(position, app);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is offered. A recycled row keeps its views, and
            // every field is rebound below so none shows a previous app.
            convertView = inflater.inflate(R.layout.app_list_item, parent, false);
        }
        // Final so the click listeners capture the app that was shown when the row was bound.
        final AppInfo app = apps.get(position);
        ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon());
        ((TextView) convertView.findViewById(R.id.app_label)).setText(app.getLabel());
        ((TextView) convertView.findViewById(R.id.app_size)).setText(app.getSize());
        ((CheckBox) convertView.findViewById(R.id.app_check)).setChecked(isTicked(app));
        // Visibility is set both ways because a recycled row may still show another app's open
        // controls.
        convertView.findViewById(R.id.app_actions)
                .setVisibility(app.isExpanded() ? View.VISIBLE : View.GONE);
        for (int id : ACTION_IDS) {
            // Listeners are replaced on every bind, so a reused row never reports its former
            // position or app.
            convertView.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAction(v.getId(), position, app);
                }
            });
        }
        return convertView;
    }
}
