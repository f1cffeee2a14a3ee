/*
 * Base class for tabbed screens whose subclasses list fragment classes. onCreateView reads the
 * arguments, creates the child fragments once through reflection and shows them in a ViewPager
 * through a PageAdapter. If the host activity implements ITurnable, the pages are mirrored as
 * activity tabs and kept in sync both ways: a swipe goes through pageChanged to
 * turnable.setActiveTab, and a tab tap goes through tabSelected to pager.setCurrentItem. Each page
 * that becomes active has its onRefresh handed to setOnAttachCallback. The tabs are hidden again
 * when the fragment detaches.
 */
package com.lanvifen.app.ui.main.screen.pager.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanvifen.app.R;
import com.lanvifen.app.core.intrface.ITurnable;
import com.lanvifen.app.ui.main.Fragment;
import com.lanvifen.app.ui.main.screen.pager.adapter.PageAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerFragment extends Fragment {

    protected ViewPager pager;
    /**
     * Long.MIN_VALUE when the arguments lack "ELEMENT_ID" and null when there are no arguments.
     * Only the null case stops createFragments from forwarding it.
     */
    protected Long elementId;
    /**
     * Built only when null, so the same child instances survive a recreation of the view.
     */
    protected List<Fragment> fragments;
    private int startFragmentPosition;
    private boolean isInitialized = false;

    protected void processArguments(Bundle arguments) {
        elementId = arguments.getLong("ELEMENT_ID", Long.MIN_VALUE);
        startFragmentPosition = arguments.getInt("FRAGMENT_POSITION", 0);
    }

    protected int getStartFragmentPosition() {
        // An out-of-range position falls back to the first page; for example, 5 or -1 with 3
        // fragments gives 0.
        return (startFragmentPosition >= 0 && startFragmentPosition < fragments.size())
                ? startFragmentPosition : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // This must run before createFragments, which reads startFragmentPosition and
            // elementId.
            processArguments(getArguments());
        }

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.view_pager, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager);

        if (fragments == null) {
            fragments = createFragments();
        }

        // The child fragment manager is used because the pages are nested inside this fragment.
        PageAdapter pageAdapter = new PageAdapter(getContext(), fragments, getChildFragmentManager());
        pager.setAdapter(pageAdapter);

        initializeTabs(fragments);

        return view;
    }

    private void initializeTabs(final List<Fragment> fragments) {
        if (getActivity() instanceof ITurnable) {

            final ITurnable turnable = (ITurnable) getActivity();
            turnable.showTabs();

            // Each tab's text comes from the child's getTitle resource id. tabSelected later reads
            // a tab's tag as the Integer page index.
            for (int i = 0; i < this.fragments.size(); i++) {
                turnable.addTab(getContext().getString(fragments.get(i).getTitle()), i);
            }

            pager.addOnPageChangeListener(new OnPageChangeListener(turnable));
            turnable.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tabSelected((Integer) tab.getTag());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // This is posted so it runs after the adapter is set. pageChanged is called directly
            // so the start page gets its refresh and tab highlight even when setCurrentItem
            // reports no page change, as when the start position is already the current item.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(getStartFragmentPosition(), false);
                    pageChanged(getStartFragmentPosition(), turnable);
                }
            });
        }
    }

    private void tabSelected(int index) {
        // Ignores a selection that matches the page already shown, so only a real tab change moves
        // the pager.
        if (index != pager.getCurrentItem()) {
            pager.setCurrentItem(index, false);
        }
    }

    private void pageChanged(int position, ITurnable turnable) {
        final Fragment activeFragment = fragments.get(position);
        // The refresh is handed to setOnAttachCallback instead of being called here, so when it
        // runs depends on the child's attach state.
        activeFragment.setOnAttachCallback(new Runnable() {
            @Override
            public void run() {
                activeFragment.onRefresh();
            }
        });

        turnable.setActiveTab(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is restored from saved state, and subclasses pass it on to their children in
        // postCreate.
        user = retrieveParcelable(savedInstanceState, "user");
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // This undoes the showTabs call made in initializeTabs.
        if (getActivity() instanceof ITurnable) {
            ((ITurnable) getActivity()).hideTabs();
        }
    }

    @Override
    public void onRefresh() {
        // pager must already exist, so this is usable only after onCreateView.
        Fragment fragment = getFragment(getCurrentItem());
        if (fragment != null) {
            fragment.onRefresh();
        }
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    protected List<Fragment> createFragments() {
        List<Fragment> result = new ArrayList<>();
        List<Class<? extends Fragment>> fragments = getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            try {
                // newInstance needs an accessible no-argument constructor. A class that fails is
                // logged and skipped, which shifts every later page down one index.
                Fragment fragment = fragments.get(i).newInstance();

                Bundle fragmentArguments = new Bundle();
                // Only the start page receives the element id.
                if (startFragmentPosition == i && elementId != null) {
                    fragmentArguments.putLong("ELEMENT_ID", elementId);
                }
                // postCreate runs before setArguments, so subclasses can still add entries to the
                // bundle.
                postCreate(i, fragment, fragmentArguments);
                fragment.setArguments(fragmentArguments);

                result.add(fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void setActiveTab(int position) {
        if (getActivity() instanceof ITurnable) {
            ((ITurnable) getActivity()).setActiveTab(position);
        }
    }

    @Nullable
    public Fragment getFragment(int position) {
        // Returns null rather than throwing when the list is missing or the position is out of
        // range.
        return (fragments != null && position >= 0 && position < fragments.size())
                ? fragments.get(position) : null;
    }

    protected abstract List<Class<? extends Fragment>> getFragments();

    protected void postCreate(int index, Fragment fragment, Bundle fragmentArguments) {
        // The shown subclasses call this first and then add their own arguments.
        fragment.setNestedFragment(true);
    }

    @Override
    public String getStringTitle() {
        return "";
    }

    /**
     * Forwards only page selections; scroll events are ignored.
     */
    private class OnPageChangeListener implements ViewPager.OnPageChangeListener {

        private ITurnable turnable;

        public OnPageChangeListener(ITurnable turnable) {
            this.turnable = turnable;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            pageChanged(position, turnable);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
