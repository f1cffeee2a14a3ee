/*
 * Lists the user's services grouped into sections and loaded from the server. onCreate starts a
 * load unless the fragment is nested, and onCreateView builds the list and an adapter whose
 * checked-change handler opens ServicePurchaseDialog as a child fragment. onResult refills the
 * list that the adapter shares, notifies the adapter and scrolls once to the service named by the
 * "ELEMENT_ID" argument. onRefresh, which the dialog calls after a success, runs the load again.
 */
package com.lanvifen.app.ui.main.screen.service.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.req.UniReqConverter;
import com.lanvifen.app.core.connection.conveter.resp.ServiceRespConverter;
import com.lanvifen.app.core.model.Service;
import com.lanvifen.app.core.model.wrapper.ServiceWrapper;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.ui.main.LoadFragment;
import com.lanvifen.app.ui.main.screen.service.ServicePurchaseDialog;
import com.lanvifen.app.ui.main.screen.service.adapter.ServiceAdapter;

import connection.cache.strategy.OfflineCache;
import connection.conn.IServerConnection;
import connection.converter.response.StringRespConverter;
import connection.exception.ConnectionException;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

import java.util.ArrayList;
import java.util.List;

public class ServiceFragment extends LoadFragment<Object> {

    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place and
     * never reassigned.
     */
    private List<ServiceWrapper> services;

    /**
     * Target service read from the arguments, with Long.MIN_VALUE meaning none; it is set to null
     * once the list has jumped to it.
     */
    private Long    serviceId;
    private Integer itemPosition;

    private ServiceAdapter adapter;

    private ListView listView;
    /**
     * While the list is moving, checked-change callbacks do not open the purchase dialog.
     */
    private boolean isScrolling = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = retrieveParcelable(savedInstanceState, "user");
        services = new ArrayList<>();

        // A load can start here before onCreateView has made the adapter, which is why onResult
        // checks the adapter for null.
        if (!isNestedFragment) load(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The target is read each time the view is created.
        serviceId = retrieveLong (getArguments(), "ELEMENT_ID", Long.MIN_VALUE);

        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.list_view, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setSaveEnabled(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScrolling = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        adapter = new ServiceAdapter(getActivity(), services) {
            @Override
            public void onCheckedChangeListener(Service service) {
                if (!isScrolling) {
                    ServicePurchaseDialog.show(
                            ServiceFragment.this.user,
                            service,
                            ServiceFragment.this.getChildFragmentManager());
                }
            }
        };
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void load(Boolean force) {
        beforeExecute();
        IServerConnection connection = UrlUtils.createServerConnection(
                OfflineCache.getInstance(force),
                UrlUtils.getHttpsUrl(R.string.url_services, getActivity()),
                new UniReqConverter(user.getSessionForRequest()),
                new ServiceRespConverter(), new StringRespConverter());
        // The cache entry is keyed by the services URL resource.
        connection.setTag(getCacheTag(R.string.url_services));

        ConnectionTask<List<ServiceWrapper>> task = new ConnectionTask<>(getActivity(), connection, this, this);
        RequestDisplacement.getInstance().put(task);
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

    @Override
    public Integer getTitle() {
        return R.string.mnu_services;
    }

    /**
     * Counts flat list positions, one for each section header and one for each row. For groups A
     * (a1, a2) and B (b1, b2), finding b2 goes: A header 1, a1 2, a2 3, B header 4, b1 5, then b2
     * matches with itemPosition 5. Once a match is found, later groups are added without counting,
     * and no match leaves itemPosition null.
     */
    private void addServices(final List<ServiceWrapper> services) {
        this.services.clear();
        int idx = 0;
        for (ServiceWrapper group : services) {
            if (serviceId != null && serviceId != Long.MIN_VALUE && itemPosition == null) {
                idx++;
                for (Service service : group.getSrvs()) {
                    if (service.getId().equals(serviceId)) {
                        itemPosition = idx;
                        break;
                    }
                    idx++;
                }
            }
            this.services.add(group);
        }
    }

    @Override
    public void onResult(Object result, Object sender) {
        if (result != null) {
            // The cast is unchecked; the converter set up in load is expected to return a List of
            // ServiceWrapper.
            addServices((List<ServiceWrapper>) result);

            if (adapter != null) adapter.notifyDataSetChanged();

            if (itemPosition != null) {
                // The jump happens only once; clearing both fields stops later reloads, such as
                // the one after a purchase, from scrolling back.
                listView.setSelection(itemPosition);

                serviceId = null;
                itemPosition = null;
            }
        }
        // Runs even for a null result, so the loading state set by beforeExecute always ends.
        afterExecute();
    }

    @Override
    public void onError(ConnectionException e, long timing, Object sender) {
        // After the base error handling, the failure is logged with its timing, shown as a toast,
        // and the loading state is ended.
        super.onError(e, timing, sender);
        Analytic.sendErrorTiming(getActivity(), "Service", e.toString(), timing);
        Toast.makeText(getActivity(), FormatUtils.getErrorString(e.getCode()), Toast.LENGTH_SHORT).show();
        afterExecute();
    }
}
