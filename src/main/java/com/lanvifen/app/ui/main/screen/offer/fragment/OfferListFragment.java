/*
 * Shows the offer list in a grid that is loaded from the server. LoadFragment drives
 * load(useCache), and a pull to refresh calls load(false). Each result replaces the contents of
 * the offers list in place, and the adapter built on that list is then notified. Tapping a cell
 * opens OfferDetailsFragment with the tapped offer as its "offer" argument, in the content
 * container and on the back stack.
 */
package com.lanvifen.app.ui.main.screen.offer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.resp.OfferListRespConverter;
import com.lanvifen.app.core.model.wrapper.OfferWrapper;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.ui.main.LoadFragment;
import com.lanvifen.app.ui.main.screen.offer.adapter.OfferAdapter;

import connection.cache.strategy.OfflineCache;
import connection.conn.IServerConnection;
import connection.exception.ConnectionException;
import connection.param.BaseParam;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

import java.util.ArrayList;
import java.util.List;

public class OfferListFragment extends LoadFragment<List<OfferWrapper>> {

    private GridView gridView;

    /**
     * Created once in onCreate and handed to OfferAdapter. Results update it with clear and addAll
     * rather than by assigning a new list.
     */
    private List<OfferWrapper> offers;
    private BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is restored from saved state, and load later reads its language.
        user = retrieveParcelable(savedInstanceState, "user");
        offers = new ArrayList<>();
    }

    @Override
    public void onRefresh() {
        // This passes false as useCache, which load forwards to OfflineCache.getInstance.
        load(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_offer, container, false);
        gridView = (GridView) view.findViewById(R.id.offers_grid);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle arguments = new Bundle();
                // The grid position indexes offers directly, which matches the adapter built on
                // the same list.
                arguments.putParcelable("offer", offers.get(position));

                OfferDetailsFragment fragment = new OfferDetailsFragment();
                fragment.setArguments(arguments);

                // Adding to the back stack under "offers" lets Back return from the details to
                // this grid.
                getFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack("offers").commit();
            }
        });

        adapter = new OfferAdapter(offers);
        gridView.setAdapter(adapter);

        return view;
    }

    @Override
    protected void load (Boolean useCache){
        // This pairs with the afterExecute call in both onResult and onError.
        beforeExecute();

        IServerConnection connection = UrlUtils.createServerConnection(OfflineCache.getInstance(useCache),
                UrlUtils.getHttpsUrl(R.string.url_offers, getActivity()),
                new OfferListRespConverter(),
                BaseParam.getInstance("lang", user.getLang().toString()));

        // The cache tag comes from the same URL resource that the request uses.
        connection.setTag(getCacheTag(R.string.url_offers));
        ConnectionTask<List<OfferWrapper>> task = new ConnectionTask<List<OfferWrapper>>(getActivity(), connection, this, this);
        RequestDisplacement.getInstance().put(task);
    }

    @Override
    public void onResult(List<OfferWrapper> result, Object holder) {
        // A null result keeps the current grid. Otherwise, for example, 3 shown offers and a
        // 5-item result become exactly those 5 offers after clear and addAll.
        if (result != null){
            offers.clear();
            offers.addAll(result);

            // The adapter is null if a result arrives before onCreateView has built the grid; the
            // list is still filled, and the adapter created later is given it.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        afterExecute();
    }

    @Override
    public void onError(ConnectionException error, long timeMs, Object holder) {
        // The base error handling runs first, then the error timing is reported and a toast is
        // shown.
        super.onError(error, timeMs, holder);
        Analytic.sendErrorTiming(getActivity(), "Offer", error.toString(), timeMs);
        Toast.makeText(getActivity(), FormatUtils.getErrorString(error.getCode()), Toast.LENGTH_SHORT).show();

        afterExecute();
    }

    @Override
    public Integer getTitle() {
        return R.string.mnu_offers;
    }

}
