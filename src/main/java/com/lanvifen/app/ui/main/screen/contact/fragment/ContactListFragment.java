/*
 * Loads branch points, builds a city list for a spinner and shows the branches of the chosen city
 * with ContactListAdapter. onResult fills branches, fillCities rebuilds the spinner entries, and
 * applyFilter copies the matching branches into filteredBranches, which the adapter reads. A
 * spinner selection sets cityIndex and reruns applyFilter; cityIndex indexes cities, with 0
 * meaning every city. load pairs beforeExecute with an afterExecute in both callbacks.
 */
package com.lanvifen.app.ui.main.screen.contact.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.resp.AddressRespConverter;
import com.lanvifen.app.core.model.MarkerPoint;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.ui.main.LoadFragment;
import com.lanvifen.app.ui.main.screen.contact.adapter.ContactListAdapter;

import connection.cache.strategy.OfflineCache;
import connection.conn.IServerConnection;
import connection.converter.response.StringRespConverter;
import connection.exception.ConnectionException;
import connection.param.BaseParam;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Contact List Fragment, represents a list of {@link com.lanvifen.app.core.model.MarkerPoint} objects.
 */
public class ContactListFragment extends LoadFragment<List<MarkerPoint>> {

    private RecyclerView.Adapter adapter;
    private ArrayAdapter<String> cityAdapter;
    /**
     * branches keeps the full server result, filteredBranches the shown subset, and cities the
     * spinner labels. All three are filled in place because the adapters hold these same
     * instances.
     */
    private List<MarkerPoint> branches = new ArrayList<>();
    private List<String> cities = new ArrayList<>();
    private List<MarkerPoint> filteredBranches = new ArrayList<>();
    private View searchContainer;
    private int cityIndex = 0;
    /**
     * Index of the all entry that fillCities places first in cities.
     */
    private static int INDEX_ALL = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = retrieveParcelable(savedInstanceState, "user");
        if (!isNestedFragment) {
            load(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_contact_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        searchContainer = view.findViewById(R.id.view_city_selector_container);

        // The ArrayAdapter reads the cities list directly, so fillCities must notify it after
        // changing that list.
        cityAdapter = new ArrayAdapter<>(getContext(), R.layout.list_text_view, cities);
        cityAdapter.setDropDownViewResource(R.layout.view_spinner_item);
        Spinner citySelector = (Spinner) view.findViewById(R.id.view_branch_city_selector);
        citySelector.setAdapter(cityAdapter);
        citySelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cityIndex = position;
                applyFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        adapter = new ContactListAdapter(filteredBranches, getActivity());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void load(Boolean useCache) {
        beforeExecute();

        IServerConnection connection = UrlUtils.createServerConnection(
                OfflineCache.getInstance(useCache), UrlUtils.getHttpsUrl(R.string.url_map, getActivity()),
                new AddressRespConverter(), new StringRespConverter(), BaseParam.getInstance("lang", user != null ? String.valueOf(user.getLang()) : null)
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

    private void fillCities() {
        // The TreeSet drops duplicate city names and sorts them. For example, cities B, A, B
        // become the spinner entries: all label, A, B.
        Set<String> cities = new TreeSet<>();
        for (MarkerPoint markerPoint : branches) {
            cities.add(markerPoint.getCity());
        }
        this.cities.clear();
        this.cities.add(getString(R.string.all));
        for (String city : cities) {
            this.cities.add(city);
        }
        // This checks the local set, not the field, because the field always holds the all entry.
        // The set is empty only when there are no branches.
        searchContainer.setBackgroundResource(cities.isEmpty() ? R.drawable.table_bg_full_white : R.drawable.table_bg_header_white);
        if (cityAdapter != null) {
            cityAdapter.notifyDataSetChanged();
        }
        // A previous selection past the end of the new list falls back to all; with 3 entries and
        // cityIndex 5, it becomes 0.
        correctCityIndex();
    }

    private void correctCityIndex() {
        if (cityIndex >= cities.size()) {
            cityIndex = INDEX_ALL;
        }
    }

    private void applyFilter() {
        filteredBranches.clear();

        for (MarkerPoint markerPoint : branches) {
            // A non-zero index keeps only branches whose city equals that spinner label. With
            // cities [all, A, B] and cityIndex 2, only branches in B remain.
            if (cityIndex != INDEX_ALL && !markerPoint.getCity().equals(cities.get(cityIndex))) {
                continue;
            }
            filteredBranches.add(markerPoint);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResult(List<MarkerPoint> result, Object sender) {
        if (result != null) {
            branches.clear();
            branches.addAll(result);
            // fillCities runs first, so applyFilter compares against the rebuilt city list and a
            // corrected index.
            fillCities();
            applyFilter();
        }
        afterExecute();
    }

    @Override
    public void onError(ConnectionException e, long timing, Object sender) {
        super.onError(e, timing, sender);
        // The error timing goes to analytics under the "ContactList" category, and the code is
        // shown as a short toast.
        Analytic.sendErrorTiming(getActivity(), "ContactList", e.toString(), timing);
        Toast.makeText(getActivity(), FormatUtils.getErrorString(e.getCode()), Toast.LENGTH_SHORT).show();
        afterExecute();
    }

    @Override
    public Integer getTitle() {
        return R.string.mnu_branches;
    }
}
