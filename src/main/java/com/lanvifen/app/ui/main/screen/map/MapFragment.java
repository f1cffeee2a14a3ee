/*
 * Loads branches through the shared request queue and copies them into branches plus a parallel
 * titles list that the ListView adapter shows. Popups open from row taps or from a broadcast id.
 * The receiver lives from onCreate to onDestroy, so a request can arrive before the view or the
 * data exist. Such a request is parked in pendingMarkerId and retried after each successful load.
 * The user, whose lang goes into the request, is kept in the instance state.
 */
package com.lanvifen.app.ui.main.screen.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.resp.AddressRespConverter;
import com.lanvifen.app.core.model.MarkerPoint;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.ui.main.LoadFragment;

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
 * The branches of url_map as markers, without a map library: one row per branch, and a tap opens
 * the branch's popup (title, city, phone and snippet). A "com.lanvifen.SHOW_MARKER_POPUP"
 * broadcast opens the popup of the branch whose id is its "markerId", once the branches are
 * loaded.
 */
public class MapFragment extends LoadFragment<List<MarkerPoint>> {

    /**
     * branches and titles share indexes: row n shows titles[n] and a tap opens branches[n].
     * onResult rebuilds both lists together.
     */
    private List<MarkerPoint> branches = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Null until onCreateView, which is why onResult checks it before notifying.
     */
    private ArrayAdapter<String> adapter;
    private BroadcastReceiver receiver;
    /**
     * Branch asked for by the broadcast and not yet shown, null for none.
     */
    private Long pendingMarkerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = retrieveParcelable(savedInstanceState, "user");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without "markerId" yields Long.MIN_VALUE. Each broadcast replaces
                // the earlier pending id, so only the latest request is kept.
                pendingMarkerId = intent.getLongExtra("markerId", Long.MIN_VALUE);
                // Tries at once in case the branches are already loaded; otherwise the id waits
                // for onResult.
                showPendingMarker();
            }
        };
        // Registered on the activity here and unregistered in onDestroy. The two must stay paired,
        // or the receiver leaks, or unregistering throws IllegalArgumentException.
        getActivity().registerReceiver(receiver, new IntentFilter("com.lanvifen.SHOW_MARKER_POPUP"));
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_map, container, false);
        ListView list = (ListView) view.findViewById(R.id.map_markers);
        // The adapter works on the titles list itself, so refilling titles and calling
        // notifyDataSetChanged refreshes the rows.
        adapter = new ArrayAdapter<>(getContext(), R.layout.list_text_view, titles);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPopup(branches.get(position));
            }
        });
        return view;
    }

    @Override
    protected void load(Boolean useCache) {
        // beforeExecute opens the loading state; onResult and onError each close it with
        // afterExecute.
        beforeExecute();
        // Without a user, the lang value is null rather than a string.
        IServerConnection connection = UrlUtils.createServerConnection(
                OfflineCache.getInstance(useCache), UrlUtils.getHttpsUrl(R.string.url_map, getActivity()),
                new AddressRespConverter(), new StringRespConverter(), BaseParam.getInstance("lang", user != null ? String.valueOf(user.getLang()) : null)
        );
        // The task is queued, not run here; its answer comes back later through onResult or
        // onError.
        RequestDisplacement.getInstance().put(new ConnectionTask(getActivity(), connection, this, this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user", user);
    }

    @Override
    public void onResult(List<MarkerPoint> result, Object sender) {
        // A null result leaves the previous list shown but still ends the loading state.
        if (result != null) {
            branches.clear();
            branches.addAll(result);
            titles.clear();
            for (MarkerPoint branch : branches) {
                titles.add(branch.getTitle() + ", " + branch.getCity());
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Retries a request that came before the data. A matched request is cleared, so a
            // later reload does not open the popup again.
            showPendingMarker();
        }
        afterExecute();
    }

    @Override
    public void onError(ConnectionException e, long timing, Object sender) {
        super.onError(e, timing, sender);
        Analytic.sendErrorTiming(getActivity(), "Map", e.toString(), timing);
        Toast.makeText(getActivity(), FormatUtils.getErrorString(e.getCode()), Toast.LENGTH_SHORT).show();
        afterExecute();
    }

    /**
     * Shows the asked-for branch if it is among those loaded, and forgets the request then.
     */
    private void showPendingMarker() {
        for (MarkerPoint branch : branches) {
            // equals on the boxed Long compares values. A branch without an id is skipped, and a
            // null pending id matches nothing.
            if (branch.getId() != null && branch.getId().equals(pendingMarkerId)) {
                pendingMarkerId = null;
                showPopup(branch);
                return;
            }
        }
    }

    private void showPopup(MarkerPoint branch) {
        // The message is built as HTML, so lines are joined with <br> and the snippet's own markup
        // is rendered. The phone line is left out when there is no number.
        String phone = branch.getPhoneNumber() != null ? "<br>" + branch.getPhoneNumber() : "";
        new AlertDialog.Builder(getActivity())
                .setTitle(branch.getTitle())
                .setMessage(Html.fromHtml(branch.getCity() + phone + "<br><br>" + branch.getSnippet()))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public Integer getTitle() {
        return R.string.mnu_map;
    }
}
