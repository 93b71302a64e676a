/*
 * Keeps its own list of fragments alongside the support FragmentManager, so screens can be added
 * to a container and popped one at a time. addFragment and addFragmentWithAnimation can push a
 * fragment onto the list before they commit an add transaction. popBackStack takes the last entry,
 * runs the OptionDetailFragment or FullVideoFragment hook, removes the fragment through
 * removeFragment and deletes the Blurry overlay on the content root. clearStack empties the list
 * and removes every fragment the manager holds. menuManager is never assigned here, so it must be
 * set before selectFeaturesOption, deselectFeaturesOption or refreshUserFragment runs, because
 * each reads it without a null check.
 */
package com.obsavik.gotour.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.obsavik.gotour.R;
import com.obsavik.gotour.fragment.FeaturesFragment;
import com.obsavik.gotour.fragment.FullVideoFragment;
import com.obsavik.gotour.fragment.OptionDetailFragment;
import com.obsavik.gotour.fragment.WishlistFragment;
import com.obsavik.gotour.navigation.NavigationMenuManager;
import com.obsavik.gotour.util2.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class FragmentStackActivity extends AppCompatActivity {
    private static final String LOG_TAG = FragmentStackActivity.class.getSimpleName();

    protected NavigationMenuManager menuManager;
    /**
     * Only fragments added with the stack flag set are tracked here. Other fragments live in the
     * FragmentManager, but popBackStack and getTopFragmentTag never see them.
     */
    private List<Fragment> fragmentStack = new ArrayList<>();

    private void pushToStack(Fragment fragment) {
        DebugLog.logMessage(LOG_TAG, "addToStack");
        if (fragmentStack != null) {
            fragmentStack.add(fragment);
        }
    }

    protected void addFragmentWithAnimation(Fragment fragment, int fragmentId,
                                            String tag, boolean isAddingToStack) {
        DebugLog.logMessage(LOG_TAG, "animateFragmentToAdd");
        if (isAddingToStack) {
            pushToStack(fragment);
        }
        // Uses commit, so calling this after the activity state is saved throws, unlike
        // addFragment.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_up, R.anim.anim_down)
                .add(fragmentId, fragment, tag)
                .commit();
    }

    protected void addFragment(Fragment fragment, int fragmentId, String tag,
                               boolean addToStack) {
        DebugLog.logMessage(LOG_TAG, "addFragment");
        if (addToStack) {
            pushToStack(fragment);
        }
        // commitAllowingStateLoss lets the add run even after the state is saved, but the add may
        // then be lost when the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .add(fragmentId, fragment, tag)
                .commitAllowingStateLoss();
    }

    protected boolean removeFragment(Fragment fragment) {
        // The list entry is dropped before the null check, so a null that was pushed is still
        // taken off the list.
        if (fragmentStack.contains(fragment)) {
            fragmentStack.remove(fragment);
        }
        if (fragment == null) {
            return false;
        }
        getSupportFragmentManager().beginTransaction()
                .remove(fragment)
                .setCustomAnimations(R.anim.anim_up, R.anim.anim_down)
                .commit();
        return true;
    }

    protected boolean removeFragmentByTag(String fragmentTag) {
        // A null or empty tag returns false at once. A tag with no match passes null to
        // removeFragment, which also returns false.
        if (TextUtils.isEmpty(fragmentTag)) {
            return false;
        }
        return removeFragment(getSupportFragmentManager()
                .findFragmentByTag(fragmentTag));
    }

    /**
     * Slot 1 of menuManager is treated as the FeaturesFragment tag. The cast throws if another
     * fragment type is registered under that tag.
     */
    protected void selectFeaturesOption(int optionId) {
        String tag = menuManager.getTitleById(1);
        FeaturesFragment fragment =
                (FeaturesFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            fragment.selectOption(optionId);
        }
    }

    /**
     * Uses the same slot-1 lookup as selectFeaturesOption, but calls deselectOption with the
     * option id.
     */
    protected void deselectFeaturesOption(int optionId) {
        String tag = menuManager.getTitleById(1);
        FeaturesFragment fragment =
                (FeaturesFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            fragment.deselectOption(optionId);
        }
    }

    public boolean isStackEmpty() {
        return fragmentStack == null ? true : fragmentStack.isEmpty();
    }

    protected String getTopFragmentTag() {
        if (fragmentStack.isEmpty()) {
            return null;
        }
        Fragment f = fragmentStack
                .get(fragmentStack.size() - 1);
        return f == null ? null : f.getTag();
    }

    public boolean popBackStack() {
        // Returns false when nothing is tracked or the top entry is null. Otherwise it returns
        // removeFragment's result, which is true for any non-null fragment.
        if (fragmentStack == null || fragmentStack.size() == 0) {
            return false;
        }

        int fragmentIndex = fragmentStack.size() - 1;
        Fragment f = fragmentStack
                .get(fragmentIndex);
        if (f == null) {
            return false;
        }

        if (f instanceof OptionDetailFragment) {
            ((OptionDetailFragment) f).showPlayer();
        }

        if (f instanceof FullVideoFragment) {
            ((FullVideoFragment) f).removeBlur();
        }


        // removeFragment has already taken f off the list, so this second check finds nothing
        // unless f was pushed twice.
        boolean result = removeFragment(f);
        if (result) {
            if (fragmentStack.contains(f)) {

                fragmentStack.remove(f);

            }
        }
        // Clear any blur overlay from the content root
        jp.wasabeef.blurry.Blurry.delete((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        return result;
    }

    protected void clearStack() {
        // A new list replaces the old one. Then each non-null fragment from getFragments is
        // removed in its own transaction, including fragments that were never pushed.
        fragmentStack = new ArrayList<>();

        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = fm.getFragments();
        if (list != null) {
            for (Fragment f : list) {
                if (f != null) {
                    fm.beginTransaction()
                            .remove(f)
                            .commit();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Slot 6 of menuManager is treated as the WishlistFragment tag. The refresh runs only once
     * that fragment reports it has loaded.
     */
    protected void refreshUserFragment() {
        String tag = menuManager.getTitleById(6);
        WishlistFragment fragment = (WishlistFragment) getSupportFragmentManager()
                .findFragmentByTag(tag);
        // isAdded skips a fragment that is found by tag but is not attached.
        if (fragment != null && fragment.isAdded()) {
            fragment.refresh();
        }
    }
}
