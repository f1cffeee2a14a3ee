/*
 * Account screen: a ListView whose header is a MainInfoView (balances, tariff, next fee date) and
 * whose rows are groups of resources by traffic type. load asks the shared ResourceLoader to
 * reload. A broadcast receiver, registered in onStart, hands incoming intents to
 * ResourceLoader.processReceivedIntent, and results come back through onResult or onError.
 * onResult regroups discounts and accumulators in place into the list the adapter holds. It then
 * updates the user's balance and tariff, rebuilds the header and refreshes the activity's menu
 * header. beforeExecute opens each load and afterExecute closes it.
 */
package com.lanvifen.app.ui.main.screen.account.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.application.ResourceLoader;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.intrface.IMenuHeaderSettable;
import com.lanvifen.app.core.model.Menu;
import com.lanvifen.app.core.model.Resource;
import com.lanvifen.app.core.model.ResourcePrepaid;
import com.lanvifen.app.core.model.wrapper.ResourceWrapper;
import com.lanvifen.app.core.type.TrafficType;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.PhoneUtils;
import com.lanvifen.app.core.utils.TariffReconnector;
import com.lanvifen.app.core.utils.Zone;
import com.lanvifen.app.ui.main.LoadFragment;
import com.lanvifen.app.ui.main.screen.account.adapter.ResourceAdapter;
import com.lanvifen.app.ui.main.screen.account.view.MainInfoView;
import com.lanvifen.app.ui.main.screen.tariff.TariffReconnectionDialog;

import connection.exception.ConnectionException;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class AccountInfoFragment extends LoadFragment<ResourceWrapper> {
    /**
     * Sets the fixed order of the groups on screen. These are also the only types that get a
     * bucket in resources, so a resource of any other type is dropped.
     */
    public static final TrafficType[] TRAFFIC_TYPES = {TrafficType.VOICE, TrafficType.DATA, TrafficType.SMS};

    /**
     * ResourceAdapter holds this exact list. It is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing current data.
     */
    private final List<Map.Entry<TrafficType, List<Resource>>> resourceList = new ArrayList<>();
    /**
     * The instance initializer gives each TRAFFIC_TYPES entry its own list. Those lists are
     * cleared and reused on every result, and the entries in resourceList point at them.
     */
    private final Map<TrafficType, List<Resource>> resources = new EnumMap<>(TrafficType.class);
    private ResourceAdapter adapter;
    private MainInfoView mainInfoView;
    private TariffReconnector tariffReconnector;

    {
        for (TrafficType tt : TRAFFIC_TYPES) {
            resources.put(tt, new ArrayList<>());
        }
    }

    /**
     * Works as a flag that stays at 0 or 1. The receiver is therefore registered at most once,
     * even over repeated onStart calls, and is unregistered only when it is registered.
     */
    private int isReceiverRegistered = 0;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ResourceLoader.processReceivedIntent(AccountInfoFragment.this, intent);
        }
    };

    private void registerReceiver() {
        if (isReceiverRegistered == 0) {
            isReceiverRegistered++;
            // The filter comes from ResourceLoader, so the receiver listens for the intents that
            // class defines.
            getActivity().registerReceiver(receiver, ResourceLoader.getIntentFilter());
        }
    }

    private void unregisterReceiver() {
        if (isReceiverRegistered > 0) {
            isReceiverRegistered--;
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Registration happens in onStart, but unregistering happens only here. The receiver
        // therefore keeps delivering results while the fragment is stopped. It runs before
        // super.onDestroy.
        unregisterReceiver();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView accInfoView = (ListView) inflater.inflate(R.layout.list_layout, container, false);

        // The anonymous subclass supplies reconnectTariff, which opens the reconnection dialog for
        // the user restored in onCreate.
        mainInfoView = new MainInfoView(getActivity(), user) {
            @Override
            protected void reconnectTariff() {
                TariffReconnectionDialog.openDialog(user, getFragmentManager());
            }
        };
        // The header is added before setAdapter, which older ListView versions require.
        accInfoView.addHeaderView(mainInfoView);

        adapter = new ResourceAdapter(getActivity(), R.layout.view_res_discount, resourceList);
        accInfoView.setAdapter(adapter);

        // Only a fragment that is not nested starts a load as soon as its view exists.
        if (!isNestedFragment) {
            load(false);
        }

        return accInfoView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same "user" key that onSaveInstanceState writes.
        user = retrieveParcelable(savedInstanceState, "user");
    }

    protected void load() {
        load(false);
    }

    @Override
    protected void load(Boolean forceReload) {
        // forceReload is not used: every call asks the singleton loader to reload. afterExecute in
        // onResult or onError closes what beforeExecute opens here.
        beforeExecute();

        ResourceLoader resourceLoader = ResourceLoader.getInstance();
        resourceLoader.reload();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user", user);
    }

    @Override
    public void onRefresh() {
        load(false);
    }

    /**
     * Empties the buckets without replacing them, so the map and resourceList keep pointing at the
     * same list objects.
     */
    private void clearResource() {
        resourceList.clear();
        for (TrafficType tt : TRAFFIC_TYPES) {
            List<Resource> tmpRes = resources.get(tt);
            if (tmpRes != null) {
                tmpRes.clear();
            }
        }
    }

    private void processResources(List<? extends Resource> resources) {
        if (resources != null)
            for (Resource resource : resources) {
                // A resource whose traffic type has no bucket gets null here and is skipped.
                List<Resource> tmpRes = this.resources.get(resource.getTrafficType());
                if (tmpRes != null) {
                    tmpRes.add(resource);
                }
            }
    }

    /**
     * Adds one entry per non-empty bucket, in TRAFFIC_TYPES order. For example, if only DATA and
     * SMS hold resources, the list becomes DATA then SMS, and VOICE gets no row.
     */
    private void fillResource() {
        for (TrafficType tt : TRAFFIC_TYPES) {
            List<Resource> res = resources.get(tt);
            if ((res != null) && (res.size() > 0)) {
                resourceList.add(new AbstractMap.SimpleEntry(tt, res));
            }
        }
    }

    /**
     * Returns the value of the first prepaid whose id matches MAIN_BALANCE_ID, or null if none
     * matches. The list must not be null, because the loop dereferences it.
     */
    public BigDecimal getMainBalance(List<ResourcePrepaid> prepaids) {
        BigDecimal res = null;
        for (ResourcePrepaid prepaid : prepaids) {
            if (prepaid.getId() == ResourcePrepaid.MAIN_BALANCE_ID) {
                res = prepaid.getValue();
                break;
            }
        }
        return res;
    }

    @Override
    public void onResult(ResourceWrapper result, Object sender) {
        if (result != null) {
            // Clearing must come first or old resources would pile up. Within a group, discounts
            // are added before accumulators, so they come first.
            clearResource();
            processResources(result.getDiscounts());
            processResources(result.getAccumulators());
            fillResource();
            // The adapter is null until onCreateView has run.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // setPrepaids only stores the list. The rows are rebuilt by reload below, after the
            // balance and tariff are updated, so the tariff line shows the new tariff.
            mainInfoView.setPrepaids(result.getPrepaids());
            // The balance becomes null when no prepaid carries the main-balance id.
            user.setBalance(getMainBalance(result.getPrepaids()));
            if (result.getCurrentTariff() != null) {
                user.setTariff(result.getCurrentTariff());
            }

            resetMenuInfo(result.getMenu());

            mainInfoView.reload();
        }
        // Runs for a null result too, so the load always ends.
        afterExecute();
    }

    private void resetMenuInfo(Menu menu) {
        if (getActivity() instanceof IMenuHeaderSettable) {
            IMenuHeaderSettable activity = (IMenuHeaderSettable) getActivity();
            activity.setPhoneNumber(PhoneUtils.formatPhone(user.getPhone()));
            // Zone.getZoneName gives a string resource id, which is resolved here to the region
            // text.
            activity.setRegion(getResources().getString(Zone.getZoneName(user.getZone())));
            if (menu != null) {
                activity.setBanner(menu.getBannerUrl(), menu.getFragment(), menu.getElementId());
                activity.setMessageNewCount(menu.getNumberOfNewMessages());
            }
        }
    }

    @Override
    public void onError(ConnectionException error, long id, Object sender) {
        super.onError(error, id, sender);
        // Reports the failure with the request id, then shows a short toast built from the error
        // code.
        Analytic.sendErrorTiming(getActivity(), "AccountInfo", error.toString(), id);
        Toast.makeText(getActivity(), FormatUtils.getErrorString(error.getCode()), Toast.LENGTH_SHORT).show();
        afterExecute();
    }

    @Override
    public Integer getTitle() {
        return R.string.mnu_info;
    }

}
