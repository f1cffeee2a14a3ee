/*
 * Opens screens inside one container of a host activity by replacing whatever fragment is there.
 * makeTransition takes a FragmentType and packs the user, plus the pager position or element id
 * that the type needs, into a Bundle. openFragment then creates the class reflectively and commits
 * the replace. Failures during creation or commit are reported through Analytic rather than
 * thrown.
 */
package com.lanvifen.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;

import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.model.User;
import com.lanvifen.app.core.type.FragmentType;
import com.lanvifen.app.ui.main.Fragment;
import com.lanvifen.app.ui.main.screen.pager.fragment.PagerFragment;

public class FragmentTransition {

    public static final String FRAGMENT_POSITION = "FRAGMENT_POSITION";

    public static final String ELEMENT_ID = "ELEMENT_ID";

    private User user;
    private FragmentActivity activity;
    @IdRes
    private int frameLayoutId;

    public FragmentTransition(User user, FragmentActivity activity, @IdRes int frameLayoutId) {
        this.user = user;
        this.activity = activity;
        this.frameLayoutId = frameLayoutId;
    }

    /**
     * newInstance needs a public no-argument constructor, and the replace transaction swaps out
     * the fragment currently held in frameLayoutId.
     */
    private void openFragment(Class<? extends Fragment> fragment, Bundle arguments) {
        try {
            Fragment fragmentInstance = fragment.newInstance();
            fragmentInstance.setArguments(arguments);
            activity.getSupportFragmentManager().beginTransaction().replace(frameLayoutId, fragmentInstance).commit();
        } catch (Exception e) {
            Analytic.sendErrorTrace(getContext(), e);
        }
    }

    public void makeTransition(FragmentType type, Long id) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", user);

        // Pager screens get the tab index to show; getFragmentPositionInPager is unboxed here, so
        // the type must define a position.
        if (PagerFragment.class.isAssignableFrom(type.getFragment())){
            bundle.putInt(FRAGMENT_POSITION, type.getFragmentPositionInPager());
        }
        // Openable types need an element id, and a null id means nothing is opened; for example,
        // OFFERS with a null id returns silently.
        if (type.isElementOpenable()) {
            if (id == null){
                return;
            } else {
                bundle.putLong(ELEMENT_ID, id);
            }
        }

        openFragment(type.getFragment(), bundle);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns the activity itself as the context, which openFragment uses for error reporting.
     */
    public Context getContext(){
        return activity;
    }

}
