/*
 * Builds the pages of a tabbed pager, picking a four-page admin set or a nine-page control set
 * from the admin flag. Each request creates a new fragment. The sensor and Modbus pages get a
 * Bundle holding the ValuesActivity's current selection under "selected" and its live flag under
 * "live".
 */
package com.seldevel.niduscontrol.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.seldevel.niduscontrol.activities.ValuesActivity;
import com.seldevel.niduscontrol.fragment_control.AnalogFrag;
import com.seldevel.niduscontrol.fragment_control.DeviceFrag;
import com.seldevel.niduscontrol.fragment_control.GSMEmailFrag;
import com.seldevel.niduscontrol.fragment_control.InputsFrag;
import com.seldevel.niduscontrol.fragment_control.ModbusFrag;
import com.seldevel.niduscontrol.fragment_control.NetworkFrag;
import com.seldevel.niduscontrol.fragment_control.OutputsFrag;
import com.seldevel.niduscontrol.fragment_control.SensorsFrag;
import com.seldevel.niduscontrol.fragment_control.WatchdogFrag;
import com.seldevel.niduscontrol.fragment_manage.AnalogsFragAdmin;
import com.seldevel.niduscontrol.fragment_manage.DeviceFragAdmin;
import com.seldevel.niduscontrol.fragment_manage.OutputsFragAdmin;
import com.seldevel.niduscontrol.fragment_manage.WidgetsFragAdmin;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * A boxed flag that getItem and getCount unbox, so it must not be null.
	 */
	private Boolean admin;
	private ValuesActivity va;

	public TabPagerAdapter(FragmentManager fm, Boolean admin, ValuesActivity va) {
		super(fm);
		this.admin = admin;
		this.va = va;
	}

	@Override
	public Fragment getItem(int i) {
		// Remains null for any position outside the listed cases.
		Fragment fragment = null;
		// Positions 0 to 3 depend on the mode; 4 to 8 are reached only in control mode, because
		// getCount limits admin mode to 4 pages.
		switch (i) {
			case 0:
				fragment = admin ? new DeviceFragAdmin() : new DeviceFrag();
				break;
			case 1:
				fragment = admin ? new OutputsFragAdmin() : new NetworkFrag();
				break;
			case 2:
				if (admin) {
					fragment = new AnalogsFragAdmin();
				}
				else {
					SensorsFrag frag = new SensorsFrag();
					fragment = frag;

					Bundle bundle = new Bundle();
					// The arguments are read from the activity at the moment the page is created.
					bundle.putInt("selected", va.getSelectedSensors());
					bundle.putBoolean("live", va.getLive());
					frag.setArguments(bundle);
				}
				break;
			case 3:
				fragment = admin ? new WidgetsFragAdmin() : new InputsFrag();
				break;
			case 4:
				fragment = new OutputsFrag();
				break;
			case 5:
				fragment = new AnalogFrag();
				break;
			case 6:
				ModbusFrag mf = new ModbusFrag();

				Bundle bundle = new Bundle();
				bundle.putInt("selected", va.getSelectedModbus());
				bundle.putBoolean("live", va.getLive());
				mf.setArguments(bundle);

				fragment = mf;
				break;
			case 7:
				fragment = new WatchdogFrag();
				break;
			case 8 :
				fragment = new GSMEmailFrag();
				break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// For example, admin true gives pages 0 to 3, and false gives pages 0 to 8.
		return admin ? 4 : 9;
	}
}
