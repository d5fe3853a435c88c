/*
 * Supplies the three steps of a paged registration flow to a ViewPager as fragments. It also
 * remembers the tag the fragment manager gave each page, so callers can reach a live step fragment
 * later. instantiateItem records the tag by position, and getFragment looks it up, returning null
 * for a page not yet instantiated.
 */
package com.jalvirix.delhaize.common.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.jalvirix.delhaize.common.fragments.registration.RegistrationAddressFragment;
import com.jalvirix.delhaize.common.fragments.registration.RegistrationMainInfoFragment;
import com.jalvirix.delhaize.common.fragments.registration.RegistrationPhoneFragment;

public class EasyRegistrationAdapter extends FragmentPagerAdapter {

	/**
	 * Positions 0 and 1 map to named steps, and every other position, including 2, falls to the
	 * phone step.
	 */
	private static final int NUM_PAGES = 3;

	private FragmentManager fragmentManager;

	private SparseArray<String> fragmentTags;

	public EasyRegistrationAdapter(FragmentManager fm) {
		super(fm);
		this.fragmentManager = fm;
		this.fragmentTags = new SparseArray<>();
	}

	@Override
	public Fragment getItem(int position) {
		return getMultiStepsRegistrationFragment(position);
	}

	@Override
	public int getCount() {
		return NUM_PAGES;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The superclass may return a fragment the manager already holds instead of calling
		// getItem; in either case its tag is stored for getFragment.
		Object obj = super.instantiateItem(container, position);
		if (obj instanceof Fragment) {
			Fragment fragment = (Fragment) obj;
			String tag = fragment.getTag();
			fragmentTags.put(position, tag);
		}
		return obj;
	}

	private Fragment getMultiStepsRegistrationFragment(int pos) {
		Fragment registrationStepFragment;

		switch (pos) {
		case 0:
			registrationStepFragment = RegistrationMainInfoFragment.getInstance();
			break;
		case 1:
			registrationStepFragment = RegistrationAddressFragment.getInstance();
			break;
		default:
			registrationStepFragment = RegistrationPhoneFragment.getInstance();
		}
		return registrationStepFragment;
	}

	/**
	 * Returns null until instantiateItem has run for this position.
	 */
	public Fragment getFragment(int position) {
		String tag = fragmentTags.get(position);
		return tag == null ? null : fragmentManager.findFragmentByTag(tag);
	}
}
