/*
 * Confirms a tariff change where a payback applies. Besides the user, it restores the tariff, a
 * CheckPaybackResult and the price. The text shows the payback amount and the payback's tariff
 * name together with the new tariff and the price. On confirm it posts the session data plus the
 * tariff id to the payback tariff-change URL. Success is handled as in the plain purchase dialog:
 * the user's tariff is updated in place, a toast is shown, the dialog closes and the cached tariff
 * and resource responses for this phone are removed.
 */
package com.lanvifen.app.ui.main.screen.tariff;

import android.os.Bundle;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.connection.conveter.req.UniReqConverter;
import com.lanvifen.app.core.model.CheckPaybackResult;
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
 * Диалог покупки тарифа с возможным списанием.
 */
public class TariffPurchasePaybackDialog extends ATariffDialog {

    /** Данные по списанию. */
    private CheckPaybackResult payback;
    /** Тариф. */
    private Tariff tariff;
    /** Цена. */
    private Double price;

    /**
     * onCreate always assigns the price from the arguments or the saved state, so a value set here
     * before onCreate runs is replaced. A value set afterwards is kept and saved with the state.
     */
    public void setPrice(Double price) {
        this.price = price;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tariff = retrieve(savedInstanceState, "tariff");
        // With no tariff or no payback result the dialog closes.
        payback = retrieve(savedInstanceState, "paybackResult");
        price = retrieveDouble(savedInstanceState, "price");
        if (tariff == null || payback == null) {
            dismiss();
        }
    }

    @Override
    protected int getTitle() {
        return R.string.tariff_change;
    }

    @Override
    protected String getText() {
        // The format arguments are the payback amount, the name from the payback result, the new
        // tariff title and the price, in that order.
        return getString(R.string.tariff_change_payback, payback.getPayback(),
                payback.getTariffName(), tariff.getTitle(), price);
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
        final HashMap<String, Object> info = user.getSessionForRequest();
        info.put("trpl_id", tariffId);
        return info;
    }

    @Override
    public void execute() {
        // The request has the same shape as in the plain purchase dialog, with the session data
        // and trpl_id, but is sent to url_tariff_chng_payback.
        final IServerConnection connection = UrlUtils.createServerConnection(null,
                UrlUtils.getHttpsUrl(R.string.url_tariff_chng_payback, getActivity()),
                new UniReqConverter(getSessionInfo(tariff.getId())), new BooleanRespConverter(), null);
        final ConnectionTask<Boolean> connTask = new ConnectionTask<Boolean>(getActivity(), connection, this, this);
        RequestDisplacement.getInstance().put(connTask);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("tariff", tariff);
        outState.putParcelable("paybackResult", payback);
        // These keys match the ones read in onCreate. The price is unboxed here, which works
        // because retrieveDouble never yields null.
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
        cache.removeObject(user.getPhone() + "_" + UrlUtils.getHttpsUrl(R.string.url_tariffs, getActivity()));
        cache.removeObject(user.getPhone() + "_" + UrlUtils.getHttpsUrl(R.string.url_resources, getActivity()));
    }

    @Override
    public void onResult(final Boolean result, final Object sender) {
        super.onResult(result, sender);
        // This runs after super clears the execute flag. On false the dialog stays open, so
        // confirm can be tapped again.
        if (result) {
            if (user.getTariff() != null) {
                user.getTariff().setId(tariff.getId());
                user.getTariff().setTitle(tariff.getTitle());
            }
            Toast.makeText(getActivity(), getActivity().getString(R.string.tariff_change_success, tariff.getTitle()), Toast.LENGTH_SHORT).show();
            dismiss();
            removeCache();
        }
    }

}
