/*
 * Builds its tabs through PagerFragment from the three classes listed in getFragments, and passes
 * the user to each of them. The receiver is registered on the host activity in onCreate and
 * unregistered in onDestroy, so tab switching by broadcast works for that span only.
 */
package com.lanvifen.app.ui.main.screen.pager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.lanvifen.app.ui.main.Fragment;
import com.lanvifen.app.ui.main.screen.contact.fragment.ContactFragment;
import com.lanvifen.app.ui.main.screen.contact.fragment.ContactListFragment;
import com.lanvifen.app.ui.main.screen.map.MapFragment;

import java.util.Arrays;
import java.util.List;

/**
 * Tabs for contact info, contact list and map. A "com.lanvifen.SHOW_MARKER_POPUP" broadcast switches
 * to the map tab.
 */
public class ContactsFragment extends PagerFragment {

    /**
     * Non-null from onCreate until onDestroy; clearing it there prevents a second unregister.
     */
    Receiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiver = new Receiver();

        IntentFilter filter = new IntentFilter("com.lanvifen.SHOW_MARKER_POPUP");
        // The receiver is registered on the activity, so onDestroy must unregister it from that
        // same activity.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }

        super.onDestroy();
    }

    @Override
    protected List<Class<? extends Fragment>> getFragments() {
        // The order fixes the tab indices; MapFragment is index 2, which Receiver uses.
        return Arrays.asList(ContactFragment.class, ContactListFragment.class, MapFragment.class);
    }

    @Override
    protected void postCreate(int index, Fragment fragment, Bundle fragmentArguments) {
        super.postCreate(index, fragment, fragmentArguments);
        // This runs after super, which marks the child as nested, and then adds the user shared by
        // all three tabs.
        fragmentArguments.putParcelable("user", user);
    }

    private class Receiver extends BroadcastReceiver {

        // Switches to the map tab when a marker popup is requested
        @Override
        public void onReceive(Context context, Intent intent) {
            // setActiveTab does nothing unless the host activity implements ITurnable.
            setActiveTab(2);
        }

    }

}
