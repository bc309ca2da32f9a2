/*
 * Lists the apps installed on the device and lets the user tick, expand, export, inspect, open,
 * uninstall or share them, with a delayed text search and theme-coloured controls. Setup runs
 * initViews, which registers two broadcast receivers and wires the listeners, then places a banner
 * ad and starts LoadInstalledTask for the full list. Three AsyncTask subclasses (load, search,
 * export) are each restarted by cancelling the instance held in their field, and their
 * post-execute steps hand new data to one shared adapter on the UI thread. Apps ticked through
 * onItemSelect gather in checkedApps for the share button, and onDestroy unregisters receivers,
 * cancels tasks and drops references. Interstitial ads are throttled through the shared counter
 * HomeActivity.launchCount.
 */
package com.melvotec.nouno.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melvotec.nouno.FloatingActionButton;
import com.melvotec.nouno.ProgressBarCircular;
import com.melvotec.nouno.R;
import com.melvotec.nouno.ShareHelper;
import com.melvotec.nouno.adapter.AppListAdapter;
import com.melvotec.nouno.model.AppInfo;
import com.melvotec.nouno.util.AppUtils;
import com.melvotec.nouno.util.Constants;
import com.melvotec.nouno.util.ThemePrefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OtherAppsFragment extends Fragment implements
        AppListAdapter.AppActionListener {

    /**
     * The two share modes. They only matter when exactly one app is checked: apk sends the file,
     * link sends a store URL.
     */
    private RadioButton apkRadio, linkRadio;
    private ListView appListView;
    private AppListAdapter appAdapter;
    /**
     * installedApps is reassigned by both the load task and the search task. filteredApps holds
     * fresh copies built by filterApps for each search.
     */
    private ArrayList<AppInfo> installedApps, filteredApps;
    private LoadInstalledTask loadTask;
    private ExportTask exportTask;
    private FloatingActionButton shareFab;
    /**
     * Apps ticked through onItemSelect, in tick order. The share button reads this list. Each new
     * list shown clears it, as its rows start unticked, and onDestroy clears it and sets it
     * to null.
     */
    private List<AppInfo> checkedApps;
    private Dialog dialog;
    private EditText searchEditText;
    /**
     * Trimmed search text, written on every edit and handed to filterApps by SearchTask after the
     * typing delay.
     */
    private String searchQuery;
    private ProgressBarCircular progressBar;
    private RelativeLayout adLayout;
    /**
     * Passed to AppUtils.loadInstalledApps: true for every load of this tab, searches included, so
     * that it lists no system apps.
     */
    private boolean loadAll;
    private AppInfo selectedApp;
    private ThemeReceiver themeReceiver;
    /**
     * Values 0 to 3 select one of four colours in applyThemeColor. Any other value leaves the
     * current colours as they are.
     */
    private int themeIndex;
    private SearchTask searchTask;
    private InterstitialAd interstitialAd;

    /**
     * Looks up the ad container in the hosting view tree, so it must run after the layout is
     * inflated and attached; onActivityCreated calls it after initViews.
     */
    private void initBannerAd() {
        adLayout = (RelativeLayout) getActivity().findViewById(R.id.other_bottom_ads_view);
        AppUtils.showAd(getActivity(), adLayout, "ca-app-pub-0000000000000000/0000000000");
    }

    /**
     * Does nothing when offline. Otherwise it builds a new InterstitialAd each call, replacing the
     * field, and shows it from the load callback. The counter is reset only when an ad is actually
     * shown, so a failed load leaves it at or above the threshold and the next tap tries again.
     */
    private void showInterstitialAd() {
        if (AppUtils.isNetworkConnected(getActivity())) {
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        // Resetting to 0 means another three row taps or selections are needed
                        // before the next attempt.
                        HomeActivity.launchCount = 0;
                    }
                }
            });
        }
    }

    // Runs the search once typing has paused
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops any other pending message 1, so one pause in typing produces exactly one
            // search.
            searchHandler.removeMessages(1);
            startSearch();
        }
    };

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Example: typing "m", "ma", "map" less than a second apart removes the pending
            // message each time and posts a new one 1000 ms out, so only "map" is searched.
            searchQuery = s.toString().trim();
            // Empty or whitespace-only text drops the pending search and reloads the full list at
            // once.
            if (!TextUtils.isEmpty(searchQuery) && searchQuery.length() > 0) {
                searchHandler.removeMessages(1);
                searchHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                searchHandler.removeMessages(1);
                reloadApps();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void initViews() {
        // Read before the receivers are registered so applyThemeColor at the end of this method
        // starts with the stored theme.
        themeIndex = ThemePrefs.getThemeIndex(getActivity());
        themeReceiver = new ThemeReceiver();
        IntentFilter filter = new IntentFilter();
        // ThemeReceiver checks for this same action string before recolouring.
        filter.addAction("action.intent.UPDATE_BACKGROUND_THEME");
        getActivity().registerReceiver(themeReceiver, filter);
        // Any UPDATE_LIST broadcast triggers a full reload. Both registrations are undone in
        // onDestroy.
        getActivity().registerReceiver(updateReceiver, new IntentFilter("action.intent.UPDATE_LIST"));
        appListView = (ListView) getActivity().findViewById(R.id.other_app_list);
        shareFab = (FloatingActionButton) getActivity().findViewById(R.id.other_fabButton);
        progressBar = (ProgressBarCircular) getActivity().findViewById(R.id.otherapp_progressbar);
        linkRadio = (RadioButton) getActivity().findViewById(R.id.other_link_radio);
        apkRadio = (RadioButton) getActivity().findViewById(R.id.other_apk_radio);
        searchEditText = (EditText) getActivity().findViewById(R.id.other_tintedittxt);

        // Created here, so onItemSelect and the share button rely on initViews having run first.
        checkedApps = new ArrayList<AppInfo>();

        // APK sharing is the default mode.
        apkRadio.setChecked(true);
        linkRadio.setChecked(false);

        searchEditText.addTextChangedListener(searchWatcher);
        // Each listener checks its own button and unchecks the other, so only one share mode stays
        // selected.
        apkRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    apkRadio.setChecked(true);
                    linkRadio.setChecked(false);
                }
            }
        });
        linkRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linkRadio.setChecked(true);
                    apkRadio.setChecked(false);
                }
            }
        });

        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row tap advances the shared counter. From the third onward, each tap
                // requests an interstitial until one is shown and resets the count.
                HomeActivity.launchCount++;
                if (HomeActivity.launchCount >= 3) {
                    showInterstitialAd();
                }
                // The expanded flag is stored on the AppInfo itself and flipped here; refreshItem
                // then records the position and redraws the list.
                selectedApp = appAdapter.getApp(position);

                if (selectedApp.isExpanded()) {
                    selectedApp.setExpanded(false);
                } else {
                    selectedApp.setExpanded(true);
                }

                refreshItem(position);
                // The four action icons in the tapped row get the same ZoomInLeft animation, each
                // chain passing a first value 100 larger than the previous row (500, 600, 700,
                // 800).
                Techniques animation = Techniques.ZoomInLeft;
                YoYo.with(animation).duration(500L).delay(100L).playOn(view.findViewById(R.id.export_imageview));

                YoYo.with(animation).duration(600L).delay(100L).playOn(view.findViewById(R.id.detail_imageview));

                YoYo.with(animation).duration(700L).delay(100L).playOn(view.findViewById(R.id.open_imageview));

                YoYo.with(animation).duration(800L).delay(100L).playOn(view.findViewById(R.id.unistall_imageview));

            }

        });

        shareFab.setDrawableIcon(getResources().getDrawable(R.drawable.ic_share));

        shareFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share button requests an interstitial on every press, whatever the counter
                // says.
                showInterstitialAd();
                // With nothing checked it shows a toast. With exactly one app it follows the
                // chosen radio mode. With two or more it always goes to
                // ShareHelper.shareMultipleApps, whatever the mode.
                if (checkedApps == null || checkedApps.size() <= 0) {
                    Toast.makeText(getActivity(), getString(R.string.select_item), Toast.LENGTH_SHORT).show();
                } else {
                    if (checkedApps.size() == 1) {
                        if (apkRadio.isChecked()) {
                            shareApk(checkedApps.get(0).getSourcePath());
                        } else if (linkRadio.isChecked()) {
                            shareLink(checkedApps.get(0).getPackageName());
                        }
                    } else {
                        ShareHelper.shareMultipleApps(getActivity(), checkedApps);
                    }
                }
            }

        });

        // Must come after the lookups above, because applyThemeColor dereferences shareFab and
        // progressBar.
        applyThemeColor();
    }

    /**
     * cancel(true) interrupts the running search. A cancelled AsyncTask skips onPostExecute, so a
     * stale result never replaces the newer one.
     */
    private void startSearch() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        searchTask = new SearchTask();
        searchTask.execute();
    }

    /**
     * The adapter is created lazily and shared with showInstalledApps. Each call resets the
     * listener and data and re-attaches the adapter; a null or empty result hides the list.
     */
    private void showFilteredList() {
        checkedApps.clear();
        if (filteredApps != null && filteredApps.size() > 0) {
            if (appAdapter == null) {
                appAdapter = new AppListAdapter(getActivity());
            }
            appAdapter.setActionListener(OtherAppsFragment.this);
            appListView.setVisibility(View.VISIBLE);
            appAdapter.setApps(filteredApps);
            appListView.setAdapter(appAdapter);
        } else {
            appListView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any running load before starting a new one, so only the latest load's onPostExecute
     * fills the list.
     */
    private void reloadApps() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadInstalledTask();
        loadTask.execute();
    }

    /**
     * A missing mount only shows a warning. Only unavailable storage makes the result false, and a
     * failure to create the backup directory is just logged without changing the result.
     */
    private boolean checkStorage() {
        boolean result = true;
        if (!AppUtils.isExternalStorageMounted()) {
            AppUtils.showToastOnUiThread(getActivity(), getString(R.string.no_sd_found));
        }
        if (!AppUtils.isExternalStorageAvailable()) {
            AppUtils.showToastOnUiThread(getActivity(), getString(R.string.sd_error));
            result = false;
        }
        try {
            AppUtils.createAppBackupDir();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same display steps as showFilteredList, but fed from installedApps. A null or empty list
     * hides the ListView.
     */
    private void showInstalledApps() {
        checkedApps.clear();
        if (installedApps != null && installedApps.size() > 0) {
            if (appAdapter == null) {
                appAdapter = new AppListAdapter(getActivity());
            }
            appAdapter.setActionListener(OtherAppsFragment.this);
            appListView.setVisibility(View.VISIBLE);
            appAdapter.setApps(installedApps);
            appListView.setAdapter(appAdapter);
        } else {
            appListView.setVisibility(View.GONE);
        }
    }

    /**
     * Case-insensitive substring match on each label against the given query, lowercased here and
     * not in the field. Example: label "Maps" with query "AP" gives "maps" containing "ap", so
     * it matches. Returns null for a null or empty input and an empty list when nothing matches.
     */
    private ArrayList<AppInfo> filterApps(ArrayList<AppInfo> allList, String searchText) {
        ArrayList<AppInfo> filteredAppList = null;

        if (allList != null && allList.size() > 0) {
            filteredAppList = new ArrayList<AppInfo>();
            for (int i = 0; i < allList.size(); i++) {
                String appName = allList.get(i).getLabel().toLowerCase();
                searchText = searchText.toLowerCase();
                if (!TextUtils.isEmpty(appName) && appName.contains(searchText)) {
                    // Matches are copied into new AppInfo objects, and only the fields set below
                    // are carried. The size is recomputed from the source path for each match.
                    AppInfo filteredApp = new AppInfo();
                    filteredApp.setLabel(allList.get(i).getLabel());
                    filteredApp.setIcon(allList.get(i).getIcon());
                    filteredApp.setSourcePath(allList.get(i).getSourcePath());
                    filteredApp.setPackageName(allList.get(i).getPackageName());
                    filteredApp.setSize(AppUtils.getFormattedFileSize(getActivity(), allList.get(i).getSourcePath()));
                    filteredApp.setSystemApp(allList.get(i).isSystemApp());
                    filteredAppList.add(filteredApp);
                }

            }
        }

        return filteredAppList;
    }

    /**
     * Reloads the full list whenever the UPDATE_LIST broadcast registered in initViews arrives.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            reloadApps();
        }

    };

    /**
     * Colours only the share button and progress bar. The list rows pick up theme changes when
     * ThemeReceiver redraws the adapter.
     */
    private void applyThemeColor() {
        switch (themeIndex) {
            case 0:
                shareFab.setBackgroundColor(getResources().getColor(R.color.material_deep_teal_500));
                progressBar.setBackgroundColor(getResources().getColor(R.color.material_deep_teal_500));
                break;
            case 1:
                shareFab.setBackgroundColor(getResources().getColor(R.color.red));
                progressBar.setBackgroundColor(getResources().getColor(R.color.red));
                break;
            case 2:
                progressBar.setBackgroundColor(getResources().getColor(R.color.blue));
                shareFab.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
            case 3:
                shareFab.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_800));
                progressBar.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_800));
                break;
            default:
                break;
        }
    }

    /**
     * Builds a message of name, package, size and path lines, each followed by a blank line, and
     * shows it in a one-button dialog. Any exception while building it is only logged.
     */
    private void showAppDetail(AppInfo appInfo) {
        try {
            String appNameString = getString(R.string.app_name_message) + " " + appInfo.getLabel() + "\n\n";
            String packageNameString = getString(R.string.app_package_name) + " " + appInfo.getPackageName() + "\n\n";

            appNameString = appNameString + packageNameString;
            String sizeString = getString(R.string.app_size) + " " + appInfo.getSize() + "\n\n";
            String pathString = getString(R.string.app_path) + " " + appInfo.getSourcePath() + "\n\n";

            sizeString = sizeString + pathString;
            String fullText = appNameString + sizeString;

            String title = getString(R.string.app_detail);
            String ok_text = getString(R.string.ok);
            String cancel_text = getString(R.string.cancel);
            showDialog(title, fullText, ok_text, cancel_text, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Colours come from the stored theme index read here, not from the themeIndex field. Any open
     * dialog is dismissed first, so at most one is showing at a time.
     */
    private void showDialog(String title, String message, String positiveButtonText, String negativeButtonText, boolean single) {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = layoutInflater.inflate(R.layout.about_dialog_view, null);

        RelativeLayout titleBar = (RelativeLayout) mView.findViewById(R.id.title_bar_view);
        Button positiveButton = (Button) mView.findViewById(R.id.ok_button);
        Button negativeButton = (Button) mView.findViewById(R.id.cancel_button);

        switch (ThemePrefs.getThemeIndex(getActivity())) {
            case 0:
                titleBar.setBackgroundColor(getResources().getColor(R.color.material_deep_teal_500));
                positiveButton.setBackgroundColor(getResources().getColor(R.color.material_deep_teal_500));
                negativeButton.setBackgroundColor(getResources().getColor(R.color.material_deep_teal_500));
                break;
            case 1:
                titleBar.setBackgroundColor(getResources().getColor(R.color.red));
                positiveButton.setBackgroundColor(getResources().getColor(R.color.red));
                negativeButton.setBackgroundColor(getResources().getColor(R.color.red));
                break;
            case 2:
                titleBar.setBackgroundColor(getResources().getColor(R.color.blue));
                positiveButton.setBackgroundColor(getResources().getColor(R.color.blue));
                negativeButton.setBackgroundColor(getResources().getColor(R.color.blue));
                break;
            case 3:
                titleBar.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_800));
                positiveButton.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_800));
                negativeButton.setBackgroundColor(getResources().getColor(R.color.material_blue_grey_800));
                break;
        }

        final TextView titleText = (TextView) mView.findViewById(R.id.title_textview);
        final TextView messageText = (TextView) mView.findViewById(R.id.message_textview);

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(mView);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                // Back dismisses the dialog. Returning false still lets the default key handling
                // run.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        dialog.setOnDismissListener(new Dialog.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {


            }
        });


        // Outside touches are ignored, so the dialog closes only through a button or the back key.
        dialog.setCanceledOnTouchOutside(false);
        titleText.setText(title);
        messageText.setText(message);

        // With single set, the negative button is hidden and its text ignored.
        if (single) {
            positiveButton.setText(positiveButtonText);
            negativeButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveButtonText);
            negativeButton.setText(negativeButtonText);
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Cancelling any running export before starting a new one keeps at most one export in
     * progress.
     */
    private void exportApp(AppInfo appInfo) {
        if (exportTask != null) {
            exportTask.cancel(true);
            exportTask = null;
        }
        exportTask = new ExportTask(appInfo);
        exportTask.execute();
    }

    /**
     * Sends the APK at the app's source path as a file Uri with a generic application MIME type,
     * through a system chooser.
     */
    private void shareApk(String path) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("application/*");
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        startActivity(Intent.createChooser(i, getText(R.string.share_via)));
    }

    /**
     * Sends a Google Play listing URL for the given package name as plain text, through a chooser.
     */
    private void shareLink(String packageName) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/*");
        i.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + packageName);
        startActivity(Intent.createChooser(i, getText(R.string.share_via)));
    }

    /**
     * Records the position in the adapter, then redraws every visible row.
     */
    private void refreshItem(int position) {
        appAdapter.setSelectedPosition(position);
        appAdapter.notifyDataSetChanged();
    }

    public static OtherAppsFragment newInstance(int sectionNumber) {
        OtherAppsFragment fragment = new OtherAppsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflated without attaching; the host container adds the view itself.
        return inflater.inflate(R.layout.other_app_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initBannerAd();
        reloadApps();
    }

    @Override
    public void onItemSelect(int position, AppInfo appInfo) {
        HomeActivity.launchCount++;
        if (HomeActivity.launchCount >= 3) {
            showInterstitialAd();
        }
        if (appInfo.isChecked()) {
            appInfo.setChecked(false);
            if (checkedApps != null && checkedApps.size() > 0) {
                selectedApp = appAdapter.getApp(position);
                // The app removed is the adapter's item at this position, looked up again here
                // rather than the appInfo argument.
                checkedApps.remove(selectedApp);
            }
        } else {
            selectedApp = appAdapter.getApp(position);
            checkedApps.add(selectedApp);
            appInfo.setChecked(true);
        }
        refreshItem(position);
    }

    @Override
    public void onExportClick(int position, AppInfo appInfo) {
        exportApp(appInfo);
    }

    @Override
    public void onDetailClick(int position, AppInfo appInfo) {
        showAppDetail(appInfo);
    }

    @Override
    public void onOpenClick(int position, AppInfo appInfo) {
        // getLaunchIntentForPackage returns null for packages with no launchable activity, and
        // then nothing happens.
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(appInfo.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onUninstallClick(int position, AppInfo appInfo) {

        // ACTION_DELETE with a package URI hands the removal to the system uninstaller.
        Uri packageURI = Uri.parse("package:" + appInfo.getPackageName());
        startActivity(new Intent(Intent.ACTION_DELETE, packageURI));

    }

    /**
     * Loads the full app list off the UI thread, with the progress bar shown around the work.
     */
    public class LoadInstalledTask extends AsyncTask<Void, Void, Boolean> {

        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                loadAll = true;
                installedApps = AppUtils.loadInstalledApps(getActivity(), loadAll);
            } catch (Exception e) {
                e.printStackTrace();
                // The false result is not read in onPostExecute, so after a failure the list shows
                // whatever installedApps already held, or hides if that is null or empty.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            showInstalledApps();
        }

    }

    /**
     * Exports one app's APK. Storage is checked in the background, then AppUtils.exportApk does
     * the copy, and the toast reports the backup path on success.
     */
    public class ExportTask extends AsyncTask<Void, Void, Boolean> {

        AppInfo app;

        public ExportTask(AppInfo app) {
            super();
            this.app = app;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // If checkStorage returns false, the export is skipped and the error toast is
                // shown.
                if (checkStorage()) {
                    return AppUtils.exportApk(app);
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (result) {
                Toast.makeText(getActivity(), getString(R.string.export_successfully) + "\n" + Constants.appBackupPath, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.export_error), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Re-reads the stored theme, recolours the button and progress bar, and redraws the rows.
     */
    public class ThemeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.intent.UPDATE_BACKGROUND_THEME")) {
                themeIndex = ThemePrefs.getThemeIndex(getActivity());
                applyThemeColor();
                if (appAdapter != null) {
                    appAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        // A search still waiting on the typing delay would otherwise run after teardown.
        searchHandler.removeMessages(1);
        if (themeReceiver != null) {
            getActivity().unregisterReceiver(themeReceiver);
            themeReceiver = null;
        }
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (exportTask != null) {
            exportTask.cancel(true);
            exportTask = null;
        }

        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }

        // checkedApps is cleared and set to null here, so any later tick or share press would meet
        // a null list.
        checkedApps.clear();
        checkedApps = null;
        appListView = null;
        installedApps = null;
        appAdapter = null;
        loadTask = null;
        progressBar = null;
        shareFab = null;
        selectedApp = null;
        super.onDestroy();
    }

    /**
     * Each search reloads the installed apps with loadAll true, replacing installedApps, then
     * filters them by the current searchQuery.
     */
    public class SearchTask extends AsyncTask<Void, Void, Boolean> {

        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                loadAll = true;
                installedApps = AppUtils.loadInstalledApps(getActivity(), loadAll);
                // If filterApps returns null, showFilteredList hides the list.
                filteredApps = filterApps(installedApps, searchQuery);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            showFilteredList();
        }

    }
}
