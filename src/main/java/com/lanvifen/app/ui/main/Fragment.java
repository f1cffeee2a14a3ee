/*
 * Base for the app's screens. It reads the User and other values from arguments or saved state,
 * sets the activity title, and offers a refresh menu item whose selection calls the subclass's
 * onRefresh. As an IAfterExecute it turns that item into a spinning progress view in beforeExecute
 * and restores it one second after afterExecute. A fragment marked nested gets no options menu or
 * title of its own, and it forwards both calls to its parent when the parent is also this Fragment
 * type.
 */
package com.lanvifen.app.ui.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.User;
import com.lanvifen.app.core.utils.IAfterExecute;
import com.lanvifen.app.core.utils.UrlUtils;

public abstract class Fragment extends android.support.v4.app.Fragment implements IAfterExecute {

    protected Menu menu;
    protected boolean isNestedFragment = false;
    protected User user;

    /**
     * A pending action that runs once on the next onAttach and is then cleared.
     */
    private Runnable onAttachCallback;

    public void setNestedFragment(boolean isNestedFragment) {
        this.isNestedFragment = isNestedFragment;
    }

    /**
     * The key joins the user's phone and the resolved URL, so phone 123 and URL U give "123_U".
     * The user is read in onCreate, so this is meant to be called after it.
     */
    public String getCacheTag(int url) {
        return user.getPhone() + "_" + UrlUtils.getHttpsUrl(url, getActivity());
    }

    protected boolean isRefreshable() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_with_refresh, menu);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Checks the arguments first and falls back to the saved bundle only when the argument is
     * missing. The cast is unchecked, so the caller's type must match what was stored.
     */
    protected <T extends Parcelable> T retrieveParcelable(Bundle savedStatce, String tag) {
        T t = (T) getArguments().get(tag);
        if(savedStatce != null && t == null) {
            t = savedStatce.getParcelable(tag);
        }

        return t;
    }

    /**
     * Arguments win over saved state, and deflt is used when neither bundle holds the tag; for
     * example, no key anywhere with deflt 0 returns 0.
     */
    protected int retrieveInt(Bundle savedStatce, String tag, int deflt) {
        Integer t = null;
        if(getArguments() != null && getArguments().containsKey(tag)) {
            t = getArguments().getInt(tag);
        } else if(savedStatce != null && savedStatce.containsKey(tag)) {
            t = savedStatce.getInt(tag);
        }

        if(t == null) {
            t = deflt;
        }

        return t;
    }

    /**
     * Same lookup order and default as retrieveInt, for long values.
     */
    protected long retrieveLong(Bundle savedStatce, String tag, long deflt) {
        Long t = null;
        if(getArguments().containsKey(tag)) {
            t = getArguments().getLong(tag);
        } else if(savedStatce != null && savedStatce.containsKey(tag)) {
            t = savedStatce.getLong(tag);
        }

        if(t == null) {
            t = deflt;
        }

        return t;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isNestedFragment is read here, so setNestedFragment must be called before onCreate for a
        // nested fragment to skip the menu.
        setHasOptionsMenu(isRefreshable() && !isNestedFragment);
        // The user comes from the "user" entry in the arguments.
        this.user = retrieveParcelable(getArguments(), "user");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs a callback queued by setOnAttachCallback while the fragment was detached, then
        // clears it so it fires only once.
        if (this.onAttachCallback != null) {
            this.onAttachCallback.run();
            this.onAttachCallback = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getStringTitle() != null && !isNestedFragment) {
            getActivity().setTitle(getStringTitle());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Sets the title again when the view state is restored, matching onViewCreated.
        if (!isNestedFragment && getStringTitle() != null) {
            getActivity().setTitle(getStringTitle());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case R.id.menu_load:
                onRefresh();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return  res;
    }

    public abstract void onRefresh();

    /**
     * Returns null for a fragment that is not nested, or whose parent is not this Fragment type;
     * callers then update their own menu.
     */
    protected Fragment getParentFragmentOfNestedChild() {
        if (isNestedFragment) {
            android.support.v4.app.Fragment fragment = getParentFragment();
            if (fragment instanceof Fragment) {
                return (Fragment) fragment;
            }
        }
        return null;
    }

    public void beforeExecute() {
        Fragment parent = getParentFragmentOfNestedChild();
        if (parent != null) {
            parent.beforeExecute();
        } else if (menu != null) {
            MenuItem menuItem;
            if ((menuItem = menu.findItem(R.id.menu_load)) != null) {
                // Below ICE_CREAM_SANDWICH, MenuItemCompat sets the action view; on newer
                // platforms the MenuItem methods are called directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    menuItem.setActionView(R.layout.view_progress_rotate);
                    menuItem.expandActionView();
                } else {
                    MenuItemCompat.setActionView(menuItem, R.layout.view_progress_rotate);
                    MenuItemCompat.expandActionView(menuItem);
                }
            }
        }
    }

    @Override
    public void afterExecute() {
        Fragment parent = getParentFragmentOfNestedChild();
        if (parent != null) {
            parent.afterExecute();
        } else {
            // The collapse is delayed by 1000 ms through a Handler bound to the calling thread's
            // Looper, and menu is read when the runnable runs, not when it is posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (menu != null) {
                        MenuItem menuItem;
                        if ((menuItem = menu.findItem(R.id.menu_load)) != null) {
                            // collapse the action view to restore button state
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                menuItem.collapseActionView();
                                menuItem.setActionView(null);
                            } else {
                                MenuItemCompat.collapseActionView(menuItem);
                                MenuItemCompat.setActionView(menuItem, null);
                            }
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Subclasses return a string resource id; null means no title is set.
     */
    public Integer getTitle() {
        return null;
    }

    public String getStringTitle() {
        return getTitle() != null ? getString(getTitle()) : null;
    }

    public void setOnAttachCallback(Runnable onAttachCallback) {
        // If the fragment is already added, the callback runs at once; otherwise only the latest
        // callback is kept until onAttach.
        if (isAdded()) {
            onAttachCallback.run();
        } else this.onAttachCallback = onAttachCallback;
    }
}
