package com.seldevel.niduscontrol.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.seldevel.niduscontrol.fragment_widget.GraphWeightFrag;
import com.seldevel.niduscontrol.fragment_widget.InfoWeightFrag;
import com.seldevel.niduscontrol.fragment_widget.ValuesWeightFrag;

/**
 * Pager for the weight system widget; the page order matches the Info, Graph and Days tabs of
 * WidgetWeightSystemActivity, which are linked to the pages by index.
 */
public class WeightTabPagerAdapter extends FragmentStatePagerAdapter {

	public WeightTabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = null;
		switch (i) {
			case 0:
				fragment = new InfoWeightFrag();
				break;
			case 1:
				fragment = new GraphWeightFrag();
				break;
			case 2:
				fragment = new ValuesWeightFrag();
				break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}
}
