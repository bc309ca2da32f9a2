/*
 * Shows installed apps in a list and lets the user search them, expand rows, select some, and
 * export, share, open, uninstall or inspect them. startLoad runs LoadAppsTask, which fills allApps
 * in the background and hands it to showAllList and the shared adapter. Typing goes through
 * searchWatcher and the delayed searchHandler message to startFilter, whose FilterTask reloads the
 * apps, builds filteredApps with filterApps and calls showFilteredList. Fields such as allApps,
 * filteredApps, query and selectedApps are written by background tasks or listeners and read on
 * the UI thread. initViews must run before any load finishes, because the tasks' callbacks use
 * appList, progressBar and selectedApps. Broadcasts either reload the list or recolor the views,
 * and row clicks, selections and shares feed an interstitial ad counter.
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
import com.melvotec.nouno.adapter.AppListAdapter2;
import com.melvotec.nouno.model.AppInfo;
import com.melvotec.nouno.util.AppUtils;
import com.melvotec.nouno.util.Constants;
import com.melvotec.nouno.util.ThemePrefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Row buttons in AppListAdapter2 call back into the AppActionListener methods below, because
 * showAllList and showFilteredList register this fragment with setActionListener.
 */
public class SystemAppFragment extends Fragment implements
		AppListAdapter2.AppActionListener {

	private ListView appList;
	private AppListAdapter2 adapter;
	/**
	 * Replaced by every LoadAppsTask and FilterTask on a background thread; if a load throws, the
	 * old value is kept.
	 */
	private ArrayList<AppInfo> allApps;
	private FloatingActionButton shareButton;
	private AppInfo currentApp;
	/**
	 * Holds items from the adapter's current list; it is cleared whenever the list is replaced and
	 * read by the share button.
	 */
	private List<AppInfo> selectedApps;
	private RadioButton linkRadio;
	private RadioButton apkRadio;
	private EditText searchEdit;

	/**
	 * Set to false before every load, so loadInstalledApps always receives false in this class.
	 */
	private boolean loadAll;
	/**
	 * Written on the UI thread by searchWatcher and read by FilterTask when its doInBackground
	 * runs, not when the task is created.
	 */
	private String query;
	private ProgressBarCircular progressBar;
	/**
	 * Only one detail dialog is kept; showDialog dismisses the previous one before building a new
	 * one.
	 */
	private Dialog dialog;
	private int themeColor;
	private ThemeReceiver themeReceiver;
	private RelativeLayout adsLayout;

	/**
	 * At most one task of each kind is tracked; starting a new one cancels the old one with
	 * cancel(true).
	 */
	private LoadAppsTask loadTask;
	private FilterTask filterTask;
	private ExportTask exportTask;

	/**
	 * Registered in initViews for "action.intent.UPDATE_LIST"; any such broadcast reloads the full
	 * list, which drops search results and clears selections.
	 */
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			startLoad();
		}
	};

	TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each keystroke cancels the pending search message and schedules a new one 1000 ms
			// later, so typing "cam" quickly runs the filter only once, a second after the last
			// key. An empty or blank query drops the pending search and reloads the full list at
			// once.
			query = s.toString().trim();
			if (!TextUtils.isEmpty(query) && query.length() > 0) {
				searchHandler.removeMessages(1);
				searchHandler.sendEmptyMessageDelayed(1, 1000);
			} else {
				searchHandler.removeMessages(1);
				startLoad();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Built by FilterTask; null when the source list was null or empty, which makes
	 * showFilteredList hide the list.
	 */
	private ArrayList<AppInfo> filteredApps;
	/**
	 * A new instance is created on every showInterstitialAd call that finds a network.
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Shows the progress bar, loads all apps off the UI thread and then calls showAllList whatever
	 * the result, so after a failure the previous list, or nothing, is shown.
	 */
	public class LoadAppsTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// progressBar is null before initViews and after onDestroy, so each task checks it
			// before use.
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				loadAll = false;
				allApps = AppUtils.loadInstalledApps(getActivity(), loadAll);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			showAllList();
		}

	}

	/**
	 * Reloads every installed app for each search and then filters it, so matches come from a
	 * fresh load rather than from the list on screen.
	 */
	public class FilterTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				loadAll = false;
				allApps = AppUtils.loadInstalledApps(getActivity(), loadAll);
				// An empty load gives a null filteredApps, and showFilteredList then hides the
				// list.
				filteredApps = filterApps(allApps, query);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			showFilteredList();
		}

	}

	// Runs the search once typing has paused for a second
	private Handler searchHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Drops any other pending search message so one filter runs per pause in typing.
			searchHandler.removeMessages(1);
			startFilter();
		}

	};

	/**
	 * The banner goes into bottom_ads_view, which is looked up in the activity's layout rather
	 * than in this fragment's view.
	 */
	private void setupBannerAd() {
		adsLayout = (RelativeLayout) getActivity().findViewById(
				R.id.bottom_ads_view);
		String publisherId = "ca-app-pub-0000000000000000/0000000000";
		AppUtils.showAd(getActivity(), adsLayout, publisherId);
	}

	/**
	 * Does nothing when there is no network; otherwise it requests a new ad and shows it when
	 * loaded, resetting HomeActivity.launchCount only once an ad is actually shown, so the counter
	 * keeps growing until one appears.
	 */
	private void showInterstitialAd() {
		if (AppUtils.isNetworkConnected(getActivity())) {
			interstitialAd = new InterstitialAd(getActivity());
			interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			interstitialAd.loadAd(adRequest);
			interstitialAd.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded() {
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
						HomeActivity.launchCount = 0;
					}
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up later through getActivity().findViewById, which needs this view
		// attached; that is why setup waits for onActivityCreated.
		View rootView = inflater.inflate(R.layout.system_app_layout, container,
				false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order matters: initViews creates selectedApps, the views and the receivers before
		// startLoad, whose onPostExecute uses them.
		super.onActivityCreated(savedInstanceState);
		initViews();
		setupBannerAd();
		startLoad();
	}

	private void initViews() {
		// Read once here and again on each theme broadcast in ThemeReceiver.
		themeColor = ThemePrefs.getThemeIndex(getActivity());
		themeReceiver = new ThemeReceiver();
		IntentFilter themeFilter = new IntentFilter();
		themeFilter.addAction("action.intent.UPDATE_BACKGROUND_THEME");
		// Both receivers are registered on the activity here and unregistered in onDestroy; the
		// two places must stay paired.
		getActivity().registerReceiver(themeReceiver, themeFilter);
		getActivity().registerReceiver(updateReceiver, new IntentFilter(
				"action.intent.UPDATE_LIST"));
		appList = (ListView) getActivity().findViewById(R.id.system_app_list);
		shareButton = (FloatingActionButton) getActivity()
				.findViewById(R.id.system_fabButton);
		progressBar = (ProgressBarCircular) getActivity().findViewById(
				R.id.system_app_progress);
		linkRadio = (RadioButton) getActivity().findViewById(R.id.link_radio);
		apkRadio = (RadioButton) getActivity().findViewById(R.id.apk_radio);
		searchEdit = (EditText) getActivity().findViewById(R.id.tintedittxt);
		selectedApps = new ArrayList<AppInfo>();

		// APK starts checked, so sharing a single app sends its file unless the link option is
		// picked.
		apkRadio.setChecked(true);
		linkRadio.setChecked(false);
		searchEdit.addTextChangedListener(searchWatcher);
		// These two listeners keep the radios exclusive: checking one unchecks the other. The
		// resulting unchecked callback has isChecked false and returns at once, so the listeners
		// do not loop.
		apkRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					apkRadio.setChecked(true);
					linkRadio.setChecked(false);
				}
			}
		});
		linkRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					linkRadio.setChecked(true);
					apkRadio.setChecked(false);
				}
			}
		});
		appList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row click raises the static counter. For example, the third click reaches 3
				// and requests an ad, and every later click requests one again until an ad shows
				// and resets the counter to 0.
				HomeActivity.launchCount++;
				if (HomeActivity.launchCount >= 3) {
					showInterstitialAd();
				}
				// Toggles the row's expanded flag; refreshItem then redraws the list with this
				// position marked current.
				currentApp = adapter.getApp(position);
				if (currentApp.isExpanded()) {
					currentApp.setExpanded(false);
				} else {
					currentApp.setExpanded(true);
				}
				refreshItem(position);
				// The four action icons zoom in from the left with durations of 500, 600, 700 and
				// 800 ms after the same 100 ms delay, so they settle one after another. This runs
				// on collapse as well as expand.
				YoYo
						.with(Techniques.ZoomInLeft)
						.duration(500)
						.delay(100)
						.playOn(view.findViewById(R.id.export_imageview));
				YoYo
						.with(Techniques.ZoomInLeft)
						.duration(600)
						.delay(100)
						.playOn(view.findViewById(R.id.detail_imageview));
				YoYo
						.with(Techniques.ZoomInLeft)
						.duration(700)
						.delay(100)
						.playOn(view.findViewById(R.id.open_imageview));
				YoYo
						.with(Techniques.ZoomInLeft)
						.duration(800)
						.delay(100)
						.playOn(view.findViewById(R.id.unistall_imageview));
			}

		});

		shareButton.setDrawableIcon(getResources().getDrawable(
				R.drawable.ic_share));
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Unlike row clicks, the share button requests an interstitial on every press,
				// whatever the counter holds.
				showInterstitialAd();
				if (selectedApps != null && selectedApps.size() > 0) {
					// With one selected app, APK checked shares its source file and link checked
					// shares a store link. With two or more, ShareHelper shares them all and the
					// radios are ignored.
					if (selectedApps.size() == 1) {
						if (apkRadio.isChecked()) {
							// share file
							shareFile(selectedApps.get(0).getSourcePath());
						} else if (linkRadio.isChecked()) {
							shareLink(selectedApps.get(0).getPackageName());
						}
					} else {
						// share multiple apk files
						ShareHelper.shareMultipleApps(getActivity(), selectedApps);
					}
				} else {
					Toast.makeText(getActivity(), getString(R.string.select_item),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		applyThemeColors();
	}

	@Override
	public void onExport(int which, AppInfo appInfo) {
		exportApp(appInfo);
	}

	@Override
	public void onShowDetail(int which, AppInfo appInfo) {
		showAppDetail(appInfo);
	}

	@Override
	public void onOpen(int pos, AppInfo appInfo) {
		// getLaunchIntentForPackage returns null for a package with no launcher activity, and the
		// tap then does nothing.
		if (null != getActivity().getPackageManager().getLaunchIntentForPackage(
				appInfo.getPackageName())) {
			Intent LaunchIntent = getActivity().getPackageManager()
					.getLaunchIntentForPackage(appInfo.getPackageName());
			// FLAG_ACTIVITY_NEW_TASK starts the other app in its own task instead of on top of
			// this one.
			LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(LaunchIntent);
		}
	}

	@Override
	public void onUninstall(int pos, AppInfo appInfo) {
		// System apps get an error toast; other apps get ACTION_DELETE with a "package:" URI,
		// which opens the platform's uninstall prompt.
		if (appInfo.isSystemApp()) {
			Toast.makeText(getActivity(), getString(R.string.system_app_error),
					Toast.LENGTH_SHORT).show();
		} else {
			Uri packageUri = Uri.parse("package:" + appInfo.getPackageName());
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageUri);
			startActivity(uninstallIntent);
		}
	}

	@Override
	public void onToggleSelect(int pos, AppInfo appInfo) {
		// Selecting or deselecting counts toward the same ad counter as row clicks.
		HomeActivity.launchCount++;
		if (HomeActivity.launchCount >= 3) {
			showInterstitialAd();
		}
		if (appInfo.isSelected()) {
			appInfo.setSelected(false);
			// List.remove uses equals and removes only the first matching entry, here the adapter
			// item at pos.
			if (selectedApps != null && selectedApps.size() > 0) {
				currentApp = adapter.getApp(pos);
				selectedApps.remove(currentApp);
			}
		} else {
			currentApp = adapter.getApp(pos);
			// The adapter item at pos is added to selectedApps and appInfo gets the selected flag.
			selectedApps.add(currentApp);
			appInfo.setSelected(true);
		}
		refreshItem(pos);
	}

	private void refreshItem(int pos) {
		// notifyDataSetChanged redraws every visible row, not just the one at pos.
		adapter.setCurrentPosition(pos);
		adapter.notifyDataSetChanged();
	}

	/**
	 * An empty or null list hides the ListView. The adapter is created once and reused, with only
	 * its data swapped. The new items start unselected, so selectedApps is cleared with them.
	 */
	private void showAllList() {
		selectedApps.clear();
		if (allApps != null && allApps.size() > 0) {
			if (adapter == null)
				adapter = new AppListAdapter2(getActivity());
			adapter.setActionListener(this);
			appList.setVisibility(View.VISIBLE);
			adapter.setAppList(allApps);
			appList.setAdapter(adapter);
		} else {
			appList.setVisibility(View.GONE);
		}
	}

	/**
	 * Same steps as showAllList but over filteredApps; a query with no match, such as "zzz", gives
	 * an empty list and hides the ListView.
	 */
	private void showFilteredList() {
		selectedApps.clear();
		if (filteredApps != null && filteredApps.size() > 0) {
			if (adapter == null)
				adapter = new AppListAdapter2(getActivity());
			adapter.setActionListener(this);
			appList.setVisibility(View.VISIBLE);
			adapter.setAppList(filteredApps);
			appList.setAdapter(adapter);
		} else {
			appList.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from ExportTask's background thread, hence showToastOnUiThread. A missing mount only
	 * shows a toast; only unavailable storage makes this return false.
	 */
	private boolean checkStorage() {
		boolean writable = true;
		if (!AppUtils.isExternalStorageMounted()) {
			AppUtils.showToastOnUiThread(getActivity(), getString(R.string.no_sd_found));
		}
		if (!AppUtils.isExternalStorageAvailable()) {
			AppUtils.showToastOnUiThread(getActivity(), getString(R.string.sd_error));
			writable = false;
		}

		try {
			// A failure to create the backup folder is only logged and does not change the
			// returned value.
			AppUtils.createAppBackupDir();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return writable;
	}

	/**
	 * Returns null when the source list is null or empty, and otherwise a new list of fresh
	 * AppInfo copies. Copies do not carry the selected or expanded state of the originals.
	 * Matching is a case-insensitive substring test on the app name against the given query, which
	 * this loop lowercases, so "Cam" matches "Camera". The query field itself is left as typed.
	 */
	private ArrayList<AppInfo> filterApps(ArrayList<AppInfo> allApps,
			String searchText) {
		ArrayList<AppInfo> filteredList = null;
		if (allApps != null && allApps.size() > 0) {
			filteredList = new ArrayList<AppInfo>();
			for (int i = 0; i < allApps.size(); i++) {
				String appName = allApps.get(i).getLabel().toLowerCase();
				searchText = searchText.toLowerCase();
				if (!TextUtils.isEmpty(appName) && appName.contains(searchText)) {
					AppInfo app = new AppInfo();
					app.setLabel(allApps.get(i).getLabel());
					app.setIcon(allApps.get(i).getIcon());
					app.setSourcePath(allApps.get(i).getSourcePath());
					app.setPackageName(allApps.get(i).getPackageName());
					// Size is computed again from the file at the source path rather than copied
					// from the original item.
					app
							.setSize(AppUtils.getFormattedFileSize(getActivity(), allApps
									.get(i).getSourcePath()));
					app.setSystemApp(allApps.get(i).isSystemApp());
					filteredList.add(app);
				}
			}
		}
		return filteredList;
	}

	private void applyThemeColors() {
		// Theme indexes 0 to 3 each set one color on the share button and progress bar; any other
		// index leaves the current colors as they are.
		switch (themeColor) {
		case 0:
			shareButton.setBackgroundColor(getResources()
					.getColor(R.color.material_deep_teal_500));
			progressBar.setBackgroundColor(getResources().getColor(
					R.color.material_deep_teal_500));
			break;
		case 1:
			shareButton.setBackgroundColor(getResources().getColor(
					R.color.red));
			progressBar.setBackgroundColor(getResources().getColor(R.color.red));
			break;
		case 2:
			progressBar.setBackgroundColor(getResources().getColor(R.color.blue));
			shareButton.setBackgroundColor(getResources().getColor(
					R.color.blue));
			break;
		case 3:
			shareButton.setBackgroundColor(getResources().getColor(
					R.color.material_blue_grey_800));
			progressBar.setBackgroundColor(getResources().getColor(
					R.color.material_blue_grey_800));
			break;
		}
	}

	/**
	 * Builds four "label value" pairs separated by blank lines and shows them with a single OK
	 * button. Any exception while building is logged and no dialog appears.
	 */
	private void showAppDetail(AppInfo app) {
		try {
			String appName = getString(R.string.app_name_message) + " "
					+ app.getLabel() + "\n\n";
			String appPkgName = getString(R.string.app_package_name)
					+ " " + app.getPackageName() + "\n\n";
			String appSize = getString(R.string.app_size) + " "
					+ app.getSize() + "\n\n";
			String appPath = getString(R.string.app_path) + " "
					+ app.getSourcePath() + "\n\n";
			String msg = appName + appPkgName + appSize + appPath;
			showDialog(getString(R.string.app_detail), msg,
					getString(R.string.ok), getString(R.string.cancel), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDialog(String title, String message, String positiveButton,
			String negativeButton, boolean isSingleBtn) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.about_dialog_view, null);
		RelativeLayout topView = (RelativeLayout) layout
				.findViewById(R.id.title_bar_view);
		Button okBtn = (Button) layout.findViewById(R.id.ok_button);
		Button cancelBtn = (Button) layout.findViewById(R.id.cancel_button);
		// The theme index is read again from ThemePrefs here, not taken from the themeColor field.
		int themeIndex = ThemePrefs.getThemeIndex(getActivity());
		switch (themeIndex) {
		case 0:
			topView.setBackgroundColor(getResources().getColor(
					R.color.material_deep_teal_500));
			okBtn.setBackgroundColor(getResources().getColor(
					R.color.material_deep_teal_500));
			cancelBtn.setBackgroundColor(getResources().getColor(
					R.color.material_deep_teal_500));
			break;
		case 1:
			topView.setBackgroundColor(getResources().getColor(R.color.red));
			okBtn.setBackgroundColor(getResources().getColor(R.color.red));
			cancelBtn.setBackgroundColor(getResources().getColor(R.color.red));
			break;
		case 2:
			topView.setBackgroundColor(getResources().getColor(R.color.blue));
			okBtn.setBackgroundColor(getResources().getColor(R.color.blue));
			cancelBtn.setBackgroundColor(getResources().getColor(R.color.blue));
			break;
		case 3:
			topView.setBackgroundColor(getResources().getColor(
					R.color.material_blue_grey_800));
			okBtn.setBackgroundColor(getResources().getColor(
					R.color.material_blue_grey_800));
			cancelBtn.setBackgroundColor(getResources().getColor(
					R.color.material_blue_grey_800));
			break;
		}

		TextView titleTextView = (TextView) layout
				.findViewById(R.id.title_textview);
		TextView msgTextView = (TextView) layout
				.findViewById(R.id.message_textview);
		// Dismissing the old dialog first keeps a second tap from stacking two dialogs.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// This theme has no title bar, so the inflated layout supplies its own title bar view.
		dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(layout);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()

		{
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back dismisses the dialog, and returning false lets the dialog's default key
				// handling still run.
				if (KeyEvent.KEYCODE_BACK == keyCode)
					dialog.dismiss();
				return false;
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});

		// Touching outside does not close it; only the buttons or the back key do.
		dialog.setCanceledOnTouchOutside(false);
		titleTextView.setText(title);
		msgTextView.setText(message);
		// In single-button mode negativeButton is unused and the cancel button is hidden.
		if (isSingleBtn) {
			okBtn.setText(positiveButton);
			cancelBtn.setVisibility(View.GONE);
		} else {
			okBtn.setText(positiveButton);
			cancelBtn.setText(negativeButton);
		}

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both buttons only close the dialog; neither triggers any other action.
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void exportApp(AppInfo app) {
		// A cancelled AsyncTask does not get onPostExecute, so only the latest export shows a
		// result toast.
		if (exportTask != null) {
			exportTask.cancel(true);
			exportTask = null;
		}
		exportTask = new ExportTask(app);
		exportTask.execute();
	}

	/**
	 * Checks storage and copies the APK in the background, then reports success with the backup
	 * path, or failure, in a long toast.
	 */
	public class ExportTask extends AsyncTask<Void, Integer, Boolean> {
		AppInfo app;

		public ExportTask(AppInfo app) {
			this.app = app;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false when storage is not writable or exportApk throws, which leads to the
			// export_error toast.
			boolean exported = false;
			try {
				boolean canExport = checkStorage();
				if (canExport)
					exported = AppUtils.exportApk(app);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return exported;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);

			if (result) {
				Toast.makeText(
						getActivity(),
						getString(R.string.export_successfully) + "\n"
								+ Constants.appBackupPath, Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.export_error),
						Toast.LENGTH_LONG).show();
			}
		}

	}

	private void shareFile(String filePath) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("application/*");
		// Sends the APK at the app's source path as a file URI stream with a generic application
		// type, through a chooser.
		i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		startActivity(Intent.createChooser(i, getText(R.string.share_via)));
	}

	/**
	 * sectionNumber is not stored; the fragment gets an empty arguments bundle.
	 */
	public static SystemAppFragment newInstance(int sectionNumber) {
		SystemAppFragment fragment = new SystemAppFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	private void shareLink(String packageName) {
		// Shares a plain-text Play Store details URL built from the package name, through a
		// chooser.
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/*");
		share.putExtra(Intent.EXTRA_TEXT,
				"http://play.google.com/store/apps/details?id=" + packageName);
		startActivity(Intent.createChooser(share, getText(R.string.share_via)));
	}

	private void startFilter() {
		// Cancelling skips the old task's onPostExecute, so results from an outdated query are
		// never shown.
		if (filterTask != null) {
			filterTask.cancel(true);
			filterTask = null;
		}
		filterTask = new FilterTask();
		filterTask.execute();
	}

	private void startLoad() {
		// Same replace-and-cancel pattern as startFilter, so only the newest load updates the
		// list.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadAppsTask();
		loadTask.execute();
	}

	/**
	 * Each receiver is unregistered once, and its field is then set to null so a second pass
	 * cannot unregister it again. A pending search is dropped and running tasks are cancelled so
	 * they do not touch views after this point.
	 */
	@Override
	public void onDestroy() {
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
		if (filterTask != null) {
			filterTask.cancel(true);
			filterTask = null;
		}
		if (exportTask != null) {
			exportTask.cancel(true);
			exportTask = null;
		}
		// Cleared after the tasks are cancelled; the null checks on progressBar in the task
		// callbacks cover this state.
		appList = null;
		allApps = null;
		adapter = null;
		loadTask = null;
		progressBar = null;
		shareButton = null;
		currentApp = null;
		super.onDestroy();
	}

	/**
	 * On a theme broadcast it rereads the theme index, recolors the share button and progress bar,
	 * and redraws the rows.
	 */
	public class ThemeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("action.intent.UPDATE_BACKGROUND_THEME")) {
				themeColor = ThemePrefs.getThemeIndex(getActivity());
				applyThemeColors();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}

	}
}
