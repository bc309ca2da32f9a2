/*
 * Maps page 0 to SystemAppFragment and every other page to OtherAppsFragment, passing the position
 * to each factory. The titles array alone decides how many pages exist and what each one is
 * called.
 */
package com.melvotec.nouno.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melvotec.nouno.fragment.OtherAppsFragment;
import com.melvotec.nouno.fragment.SystemAppFragment;

/**
 * The two pages in title order: every app, then the apps that are not system apps.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;

    public SectionsPagerAdapter(FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return SystemAppFragment.newInstance(position);
        }
        return OtherAppsFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // A third title would add a third page that is again an OtherAppsFragment, since every
        // position past 0 falls to it.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
