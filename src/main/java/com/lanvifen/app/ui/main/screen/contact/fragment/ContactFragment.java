/*
 * Fetches contact groups from the server and shows them with ContactAdapter. load builds a server
 * connection and queues a ConnectionTask that reports back through onResult or onError. Each of
 * these ends with afterExecute, matching the beforeExecute in load. The contacts list is created
 * once and shared with the adapter, so results are copied into it rather than replacing it.
 */
package com.lanvifen.app.ui.main.screen.contact.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.resp.ContactRespConverter;
import com.lanvifen.app.core.model.wrapper.ContactListWrapper;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.ui.main.LoadFragment;
import com.lanvifen.app.ui.main.screen.contact.adapter.ContactAdapter;

import connection.cache.strategy.OfflineCache;
import connection.conn.IServerConnection;
import connection.converter.response.StringRespConverter;
import connection.exception.ConnectionException;
import connection.param.BaseParam;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts Fragment, represents a list of {@link com.lanvifen.app.core.model.wrapper.ContactListWrapper} objects.
 */
public class ContactFragment extends LoadFragment<List<ContactListWrapper>> {

    private RecyclerView.Adapter adapter;
    private List<ContactListWrapper> contacts = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // user comes back from the bundle written in onSaveInstanceState. load reads its language,
        // so it has to be set before load runs.
        user = retrieveParcelable(savedInstanceState, "user");
        // Only a standalone fragment starts a request here; a nested one sends nothing from
        // onCreate.
        if (!isNestedFragment) {
            load(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_recycle, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);

        // The adapter wraps the same list instance that onResult fills, so data that arrived
        // before the view existed shows at once.
        adapter = new ContactAdapter(contacts);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void load(Boolean useCache) {
        beforeExecute();

        // useCache picks the offline cache behaviour, and the user's language goes as the lang
        // parameter; onCreate and onRefresh both pass false.
        IServerConnection connection = UrlUtils.createServerConnection(
                OfflineCache.getInstance(useCache), UrlUtils.getHttpsUrl(R.string.url_contact, getActivity()),
                new ContactRespConverter(), new StringRespConverter(), BaseParam.getInstance("lang", String.valueOf(user.getLang()))
        );
        ConnectionTask task = new ConnectionTask(getActivity(), connection, this, this);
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
    public void onResult(List<ContactListWrapper> result, Object sender) {
        // A null result keeps the previous contacts on screen. The adapter is null-checked because
        // a result can arrive before onCreateView has run.
        if (result != null) {
            contacts.clear();
            contacts.addAll(result);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        afterExecute();
    }

    @Override
    public void onError(ConnectionException e, long timing, Object sender) {
        // The error timing goes to analytics under the "Traffic" category, and the error code is
        // turned into a short toast.
        super.onError(e, timing, sender);
        Analytic.sendErrorTiming(getActivity(), "Traffic", e.toString(), timing);
        Toast.makeText(getActivity(), FormatUtils.getErrorString(e.getCode()), Toast.LENGTH_SHORT).show();
        afterExecute();
    }

    @Override
    public Integer getTitle() {
        return R.string.mnu_contacts;
    }
}
