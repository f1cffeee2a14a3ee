/*
 * Confirms a tariff change without a payback. It reads the tariff and the price next to the user
 * and shows them in the text. On confirm it posts the session data plus the tariff id to the
 * tariff-change URL. A true response updates the user object's tariff in place, shows a success
 * toast, closes the dialog and drops the cached tariff and resource responses for this phone.
 */
package com.lanvifen.app.ui.main.screen.tariff;

import android.os.Bundle;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.connection.conveter.req.UniReqConverter;
import com.lanvifen.app.core.model.Tariff;
import com.lanvifen.app.core.utils.UrlUtils;

import connection.cache.CacheHolder;
import connection.cache.cache.ICache;
import connection.conn.IServerConnection;
import connection.converter.response.BooleanRespConverter;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

import java.util.HashMap;

/**
 * Диалог для покупки тарифа, когда списание не нужно.
 */
public class TariffPurchaseDialog extends ATariffDialog {

    /** Тариф. */
    private Tariff tariff;
    /** Цена. */
    private Double price;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tariff = retrieve(savedInstanceState, "tariff");
        // The price is never null after this, because retrieveDouble falls back to 0. That keeps
        // the unboxing in onSaveInstanceState from failing.
        price = retrieveDouble(savedInstanceState, "price");
        if (tariff == null) {
            dismiss();
        }
    }

    @Override
    protected int getTitle() {
        return R.string.tariff_change;
    }

    @Override
    protected String getText() {
        // The tariff is non-null here, because additionalCheck stops onCreateView before getText
        // when it is missing.
        return getString(R.string.tariff_change_cost, tariff.getTitle(), price);
    }

    @Override
    protected boolean additionalCheck() {
        return tariff == null;
    }

    /**
     * Получить данные сессии для запроса.
     *
     * @param tariffId
     *            ID тарифа.
     * @return данные.
     */
    private HashMap<String, Object> getSessionInfo(final Long tariffId) {
        // Adds the tariff id under trpl_id to the map returned by the user's session data.
        final HashMap<String, Object> info = user.getSessionForRequest();
        info.put("trpl_id", tariffId);
        return info;
    }

    @Override
    public void execute() {
        final IServerConnection connection = UrlUtils.createServerConnection(null, UrlUtils.getHttpsUrl(R.string.url_tariff_chng,
                getActivity()), new UniReqConverter(getSessionInfo(tariff.getId())), new BooleanRespConverter(), null);
        // The dialog is both the result listener and the error listener, so the answer arrives in
        // onResult or onError. The task is queued through RequestDisplacement rather than run
        // here.
        final ConnectionTask<Boolean> connTask = new ConnectionTask<Boolean>(getActivity(), connection, this, this);
        RequestDisplacement.getInstance().put(connTask);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tariff", tariff);
        outState.putDouble("price", price);
    }

    @Override
    protected String getNameForAnalytic() {
        return "ChangeTariff";
    }

    /**
     * Удалить кеш.
     */
    private void removeCache() {
        final ICache cache = CacheHolder.getInstance();
        // Each key is the phone, an underscore and the full HTTPS URL. For phone 123 the key is
        // "123_" followed by the tariffs URL. Only entries stored under exactly this pattern are
        // removed.
        cache.removeObject(user.getPhone() + "_" + UrlUtils.getHttpsUrl(R.string.url_tariffs, getActivity()));
        cache.removeObject(user.getPhone() + "_" + UrlUtils.getHttpsUrl(R.string.url_resources, getActivity()));
    }

    @Override
    public void onResult(final Boolean result, final Object sender) {
        super.onResult(result, sender);
        if (result) {
            if (user.getTariff() != null) {
                // The user object is updated in place only when it already carries a tariff.
                // Otherwise only the toast, the dismissal and the cache removal follow.
                user.getTariff().setId(tariff.getId());
                user.getTariff().setTitle(tariff.getTitle());
            }
            Toast.makeText(getActivity(), getActivity().getString(R.string.tariff_change_success, tariff.getTitle()), Toast.LENGTH_SHORT).show();
            dismiss();
            removeCache();
        }
    }

}
