/*
 * Lists the installed apps that have a launcher entry, except this app itself, with one switch per
 * row, and lets the user search that list by name. onCreate starts LoadAppsTask. Its background
 * step queries and sorts the apps into apps and allApps and reads the saved package list.
 * onPostExecute then attaches an AppsAdapter, or shows the no-data text if no apps were found. The
 * adapter binds rows from apps, and each switch change rewrites storedApps and saves it as JSON
 * under STORED_APPS in the shared preferences. The search view filters allApps into apps and tells
 * the adapter to redraw.
 */
package com.zentevio.securevpnfreeapp.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdUtils;
import app.vpn.core.models.AppDetail;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zentevio.securevpnfreeapp.MyApplication;
import com.zentevio.securevpnfreeapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class All_AppsActivity extends AppCompatActivity {

    public Activity activity;
    /**
     * Preferences from MyApplication; the load task reads the saved package list from them and
     * every switch change writes it back.
     */
    public SharedPreferences prefs;

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public TextView noDataText;
    public ProgressBar progressBar;

    /**
     * Stays null until the load task finishes with at least one app, which is why the search
     * listener checks it before notifying.
     */
    public AppsAdapter adapter;
    /**
     * apps and allApps are filled with the same AppDetail objects in the same order; a search then
     * keeps in apps only the matches from allApps. The adapter reads only apps.
     */
    public ArrayList<AppDetail> apps = new ArrayList<>();
    public ArrayList<AppDetail> allApps = new ArrayList<>();
    /**
     * Package names whose switch is shown off: binding checks membership, toggleApp adds or
     * removes entries, and the load task replaces the list with the saved JSON.
     */
    public ArrayList<String> storedApps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_apps);

        activity = this;
        // Must be set before the task starts, because doInBackground reads prefs.
        prefs = MyApplication.getInstance().getPreferences();

        RelativeLayout relativeNativeAdd = (RelativeLayout) findViewById(R.id.relative_ads_banner);
        AdUtils.loadBannerAd(activity, relativeNativeAdd);

        toolbar = (Toolbar) findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        noDataText = (TextView) findViewById(R.id.txt_No_Data_Found);
        progressBar = (ProgressBar) findViewById(R.id.mProgressbar);

        LoadAppsTask mLoadAppsTask = new LoadAppsTask();
        // Started after the views are looked up, because onPostExecute touches recyclerView,
        // noDataText and progressBar.
        mLoadAppsTask.execute();
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadAppsTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... strings) {

            PackageManager manager = getPackageManager();
            Intent main = new Intent(Intent.ACTION_MAIN, null);
            main.addCategory(Intent.CATEGORY_LAUNCHER);
            // Only activities in the launcher category are returned, so apps with no launcher
            // entry never show up.
            List<ResolveInfo> list = manager.queryIntentActivities(main, 0);

            // Sorts by visible label ignoring case, so both lists start in alphabetical order,
            // e.g. "camera" before "Maps"; labels are loaded again for each comparison.
            Collections.sort(list, (a, b) -> a.activityInfo.applicationInfo.loadLabel(manager)
                    .toString().compareToIgnoreCase(b.activityInfo.applicationInfo.loadLabel(manager).
                            toString()));

            String selfPackageName = getPackageName();

            // Both lists are emptied before refilling, so no old entries remain next to the new
            // ones.
            apps.clear();
            allApps.clear();

            for (ResolveInfo artistData : list) {
                // Skips this app's own package.
                if (artistData.activityInfo.applicationInfo.packageName.equals(selfPackageName))
                    continue;
                AppDetail appData = new AppDetail();
                appData.name = artistData.activityInfo.applicationInfo.loadLabel(manager).toString();
                appData.packageName = artistData.activityInfo.applicationInfo.packageName;
                try {
                    // If the package cannot be found, the icon stays null and binding falls back
                    // to ic_logo.
                    appData.setIcon(manager.getApplicationIcon(artistData.activityInfo.applicationInfo.packageName));
                } catch (PackageManager.NameNotFoundException e) {
                    appData.setIcon(null);
                    e.printStackTrace();
                }
                apps.add(appData);
                allApps.add(appData);
            }

            storedApps.clear();
            // With no saved entry, storedApps stays empty and every switch starts on. Otherwise
            // the JSON array written by toggleApp is parsed back, e.g. ["a.b","c.d"] becomes a
            // two-item list.
            if (prefs.contains("STORED_APPS")) {
                String[] items = new Gson().fromJson(prefs.getString("STORED_APPS", ""), String[].class);
                storedApps = new ArrayList<String>(Arrays.asList(items));
            }

            return null;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            // When no apps were found the adapter stays null, the list is hidden and the no-data
            // text is shown.
            if (apps.size() > 0) {
                adapter = new AppsAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
            // The progress bar is hidden in both branches.
            progressBar.setVisibility(View.GONE);
        }
    }


    public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Ad rows get view type 0 and all other rows 1; onCreateViewHolder compares against this
         * value to decide whether to load a native ad.
         */
        public int adViewType = 0;

        public AppsAdapter() {
            super();
        }

        public class AppViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView packageView;
            public ImageView icon;
            public Switch toggle;
            public View divider;

            public AppViewHolder(View v) {
                super(v);
                icon = (ImageView) v.findViewById(R.id.img_thumb);
                nameView = (TextView) v.findViewById(R.id.txt_name);
                packageView = (TextView) v.findViewById(R.id.txt_package);
                toggle = (Switch) v.findViewById(R.id.mSwitch);
                divider = v.findViewById(R.id.view_line);
            }

            /**
             * performClick flips the switch and runs its click listener, so a tap anywhere on the
             * row goes through toggleApp.
             */
            public void onRowClick(View view) {
                toggle.performClick();
            }

            /**
             * Runs from the switch's click listener after the switch has flipped, so isChecked is
             * the new state. Turned on: storedApps is rebuilt from a copy without this package,
             * which drops every duplicate of it too. Turned off: the package is appended. The
             * whole list is then saved as JSON, and apply writes it asynchronously.
             */
            public void toggleApp(AppDetail appDetail, View view) {
                if (toggle.isChecked()) {
                    ArrayList<String> copyList = new ArrayList<>(storedApps);
                    storedApps.clear();
                    for (String storedPackage : copyList) {
                        if (!appDetail.packageName.equals(storedPackage)) {
                            storedApps.add(storedPackage);
                        }
                    }
                } else {
                    storedApps.add(appDetail.packageName);
                }
                String list = new Gson().toJson(storedApps);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("STORED_APPS",list);
                editor.apply();

            }
        }

        // Position 3 and every 11th row after it host a native ad.
        @Override
        public int getItemViewType(int position) {
            // Worked cases: position 14 gives (14 - 3) % 11 = 0, so it is an ad row; position 10
            // gives 7, so it returns 1; positions 0 to 2 give a negative remainder and never
            // match.
            if (position == 3 || (position - 3) % 11 == 0) {
                return adViewType;
            }
            return 1;
        }

        @SuppressLint("CommitPrefEdits")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Every holder is an AppViewHolder, ad rows included, since onCreateViewHolder builds
            // one for both view types; an ad row still shows an app.
            final AppViewHolder mHolder = (AppViewHolder) holder;

            // Reads from apps, the possibly filtered list, so positions follow the current search
            // results.
            final AppDetail appDetail = apps.get(position);
            mHolder.nameView.setText(appDetail.getName());
            mHolder.packageView.setText(appDetail.packageName);
            if (appDetail.getIcon() == null) {
                Glide.with(Objects.requireNonNull(activity)).load(Integer.valueOf(R.drawable.ic_logo)).into(mHolder.icon);
            } else {
                Glide.with(Objects.requireNonNull(activity)).load(appDetail.getIcon()).into(mHolder.icon);
            }
            // A package in storedApps is shown off and all others on, matching how toggleApp
            // records them.
            if (storedApps.contains(appDetail.packageName)) {
                mHolder.toggle.setChecked(false);
            } else {
                mHolder.toggle.setChecked(true);
            }
            // Only the last row hides its divider.
            if (position == apps.size() - 1) {
                mHolder.divider.setVisibility(View.GONE);
            } else {
                mHolder.divider.setVisibility(View.VISIBLE);
            }
            // Listeners are set again on each bind because holders are recycled; the switch lambda
            // captures this row's appDetail.
            mHolder.itemView.setOnClickListener(v -> mHolder.onRowClick(mHolder.itemView));
            mHolder.toggle.setOnClickListener(v -> mHolder.toggleApp(appDetail, mHolder.toggle));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both view types inflate the same row layout. Ad rows also get a native ad in
            // relative_native_container, loaded once when the holder is created and not on later
            // binds.
            View v = LayoutInflater.from(activity).inflate(R.layout.graphics_apps, parent, false);
            if (viewType == adViewType) {
                RelativeLayout relativeNativeAdd = (RelativeLayout) v.findViewById(R.id.relative_native_container);
                View view_line_second = v.findViewById(R.id.view_line);
                AdUtils.loadNativeAd(activity, relativeNativeAdd, view_line_second);
            }
            return new AppViewHolder(v);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = null;
        if (menuItem != null) {
            searchView = (SearchView) menuItem.getActionView();
        }
        if (searchView != null) {
            // Uses the searchable configuration registered for this activity's component.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setQueryHint("Search...");

            SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
            // Hint, typed text and close icon are all tinted white.
            searchAutoComplete.setHintTextColor(getResources().getColor(R.color.colorWhite));
            searchAutoComplete.setTextColor(getResources().getColor(R.color.colorWhite));

            ImageView closeButtonImage = searchView.findViewById(R.id.search_close_btn);
            closeButtonImage.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            // Typing keeps in apps the entries of allApps whose name contains the query, ignoring case.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting runs the same filter as typing.
                    return onQueryTextChange(query);
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Rebuilds apps from allApps on every change. An empty query matches every
                    // name, so clearing the search restores the full list. For example, "MA"
                    // becomes "ma" and keeps both "Maps" and "Camera".
                    apps.clear();
                    for (AppDetail appDetail : allApps) {
                        if (appDetail.getName().toLowerCase().contains(newText.toLowerCase())) {
                            apps.add(appDetail);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }
}
