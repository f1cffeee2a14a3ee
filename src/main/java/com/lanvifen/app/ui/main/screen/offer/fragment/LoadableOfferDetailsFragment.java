/*
 * Shows one offer that it fetches from the server by id, instead of taking a ready offer from its
 * arguments. onCreateView reads the id and builds the layout through the inherited initializeView.
 * onStart and onRefresh both call load, which sends the request with this fragment as both result
 * and error listener. onResult passes the offer to the inherited setOffer, and onError shows a
 * toast. Both callbacks finish with afterExecute, which pairs with the beforeExecute call in load.
 */
package com.lanvifen.app.ui.main.screen.offer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.resp.OfferRespConverter;
import com.lanvifen.app.core.model.wrapper.OfferWrapper;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.ui.main.LoadFragment;

import connection.cache.strategy.OfflineCache;
import connection.conn.IServerConnection;
import connection.converter.response.StringRespConverter;
import connection.exception.ConnectionException;
import connection.listener.OnErrorListener;
import connection.listener.OnResultListener;
import connection.param.BaseParam;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

public class LoadableOfferDetailsFragment extends OfferDetailsFragment implements OnResultListener<OfferWrapper>, OnErrorListener {
    /**
     * Null when the fragment has no arguments, and Long.MIN_VALUE when the arguments lack
     * "ELEMENT_ID"; in both cases load sends nothing.
     */
    private Long offerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate turns the options menu off and restores any saved offer; this line turns
        // the menu back on for this subclass.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The ternary has type Long, so the primitive from getLong is boxed and a missing bundle
        // gives null instead of a number.
        offerId = arguments != null ? arguments.getLong("ELEMENT_ID", Long.MIN_VALUE) : null;

        // super.onCreateView is not called, because the parent would read an "offer" parcelable
        // and pass it straight to setOffer, which dereferences it.
        return initializeView(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();

        View view = getView();
        if (view != null) {
            // getView is non-null only after onCreateView, and posting to the view runs load on a
            // later pass of the main thread rather than inside onStart.
            view.post(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        load();
    }

    @Override
    public void onError(ConnectionException e, long timeMs, Object holder) {
        // This class does not extend LoadFragment, so it calls that class's static checkSession
        // directly with the error.
        LoadFragment.checkSession(e, getContext());
        Analytic.sendErrorTiming(getActivity(), "Offer", e.toString(), timeMs);
        Toast.makeText(getActivity(), FormatUtils.getErrorString(e.getCode()), Toast.LENGTH_SHORT).show();
        // This runs on the error path as well as the result path, so the state begun by
        // beforeExecute in load is closed in both cases.
        afterExecute();
    }

    @Override
    public void onResult(OfferWrapper result, Object holder) {
        // A null result leaves whatever offer is already shown.
        if (result != null) {
            // The field is set before setOffer because setOffer(offer, inflater) reads its lines
            // from this.offer, not from its parameter.
            offer = result;
            setOffer(offer);
        }
        afterExecute();
    }

    private void load() {
        // Long.MIN_VALUE marks a missing offer id
        if (offerId != null && offerId != Long.MIN_VALUE) {
            beforeExecute();

            // Unlike OfferListFragment, this request passes a fixed false to
            // OfflineCache.getInstance and also supplies a StringRespConverter.
            IServerConnection connection = UrlUtils.createServerConnection(OfflineCache.getInstance(false),
                    UrlUtils.getHttpsUrl(R.string.url_offer_by_id, getActivity()),
                    new OfferRespConverter(),
                    new StringRespConverter(),
                    BaseParam.getInstance("lang", String.valueOf(user.getLang())),
                    BaseParam.getInstance("offer_id", String.valueOf(offerId))
            );
            ConnectionTask<OfferWrapper> task = new ConnectionTask<OfferWrapper>(getActivity(), connection, this, this);
            // The task is queued in the shared RequestDisplacement instance rather than run here.
            RequestDisplacement.getInstance().put(task);
        }
    }
}
