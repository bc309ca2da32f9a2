/*
 * Every setter here forwards to the base adapter. The listener setter wraps the given listener in
 * an AppListAdapter.AppActionListener, so each tap still passes through the base onAction before
 * it reaches the renamed callback.
 */
package com.melvotec.nouno.adapter;

import android.content.Context;

import com.melvotec.nouno.model.AppInfo;

import java.util.ArrayList;

/**
 * The same rows as AppListAdapter under the names that SystemAppFragment uses; its tick shows
 * the app's selected flag.
 */
public class AppListAdapter2 extends AppListAdapter {
    public interface AppActionListener {
        void onExport(int position, AppInfo appInfo);

        void onShowDetail(int position, AppInfo appInfo);

        void onOpen(int position, AppInfo appInfo);

        void onUninstall(int position, AppInfo appInfo);

        void onToggleSelect(int position, AppInfo appInfo);
    }

    public AppListAdapter2(Context context) {
        super(context);
    }

    /**
     * Each call installs a new wrapper in place of the previous one. The given listener must not
     * be null, because the wrapper calls it without checking.
     */
    public void setActionListener(final AppActionListener listener) {
        setActionListener(new AppListAdapter.AppActionListener() {
            @Override
            public void onItemSelect(int position, AppInfo appInfo) {
                // A tap on the row's tick maps to a selection toggle.
                listener.onToggleSelect(position, appInfo);
            }

            @Override
            public void onExportClick(int position, AppInfo appInfo) {
                listener.onExport(position, appInfo);
            }

            @Override
            public void onDetailClick(int position, AppInfo appInfo) {
                listener.onShowDetail(position, appInfo);
            }

            @Override
            public void onOpenClick(int position, AppInfo appInfo) {
                listener.onOpen(position, appInfo);
            }

            @Override
            public void onUninstallClick(int position, AppInfo appInfo) {
                listener.onUninstall(position, appInfo);
            }
        });
    }

    public void setAppList(ArrayList<AppInfo> apps) {
        setApps(apps);
    }

    public void setCurrentPosition(int position) {
        setSelectedPosition(position);
    }

    @Override
    protected boolean isTicked(AppInfo app) {
        // The tick follows isSelected at bind time, so a change to that flag shows only after the
        // adapter refreshes.
        return app.isSelected();
    }
}
