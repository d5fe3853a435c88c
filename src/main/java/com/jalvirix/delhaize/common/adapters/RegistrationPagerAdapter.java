/*
 * Pages through three registration steps that all work on the same Registration object.
 * FragmentPagerAdapter calls getItem only when no fragment for a page exists yet and otherwise
 * reuses the one the FragmentManager already holds. For that reason instantiateItem records the
 * tag of each fragment it returns, keyed by page position. getFragment then finds a page's live
 * fragment through that tag.
 */
package com.jalvirix.delhaize.common.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.jalvirix.delhaize.common.fragments.RegistrationStepOneFragment;
import com.jalvirix.delhaize.common.fragments.RegistrationStepThreeFragment;
import com.jalvirix.delhaize.common.fragments.RegistrationStepTwoFragment;
import com.jalvirix.delhaize.common.network.api.model.user.Registration;

import java.util.HashMap;
import java.util.Map;

public class RegistrationPagerAdapter extends FragmentPagerAdapter {
    private static final int NUM_PAGES = 3;

    Registration registration;
    /**
     * Kept so getFragment can look fragments up by tag after they are created.
     */
    private FragmentManager fragmentManager;
    /**
     * Filled only as pages are instantiated, so a page not yet shown has no entry.
     */
    private Map<Integer, String> fragmentTags;

    public RegistrationPagerAdapter(FragmentManager fm, Registration registration) {
        super(fm);
        this.fragmentManager = fm;
        this.registration = registration;
        fragmentTags = new HashMap<>();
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
        // The superclass either reuses a fragment already held by the FragmentManager or calls
        // getItem to create one.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            Fragment fragment = (Fragment) item;
            String tag = fragment.getTag();
            Log.i("multiregsitration", "pos = " + position + "  tag = " + tag);
            fragmentTags.put(position, tag);
        }
        return item;
    }


    private Fragment getMultiStepsRegistrationFragment(int pos) {
        Fragment fragment;
        switch (pos) {
            case 0: {
                fragment = RegistrationStepOneFragment.getInstance(registration);
                break;
            }
            case 1: {
                fragment = RegistrationStepTwoFragment.getInstance(registration);
                break;
            }
            // Covers position 2, the last step, and any position outside 0 to 2.
            default: {
                fragment = RegistrationStepThreeFragment.getInstance(registration);
                break;
            }
        }
        return fragment;
    }

    public Fragment getFragment(int position) {
        String tag = fragmentTags.get(position);
        // Returns null for a page that has not been instantiated yet.
        return (tag == null) ? null : fragmentManager.findFragmentByTag(tag);
    }

}
