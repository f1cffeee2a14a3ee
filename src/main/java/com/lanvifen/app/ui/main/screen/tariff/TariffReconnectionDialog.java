/*
 * Confirms a request sent to the tariff reuse URL. The dialog needs only the user and shows a
 * fixed title and text. On confirm it posts the user's session data unchanged. openDialog is the
 * entry point: it packs the user into the arguments under the key that ATariffDialog reads.
 */
package com.lanvifen.app.ui.main.screen.tariff;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.connection.conveter.req.UniReqConverter;
import com.lanvifen.app.core.model.User;
import com.lanvifen.app.core.utils.UrlUtils;

import connection.conn.IServerConnection;
import connection.converter.response.BooleanRespConverter;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

/**
 * Контроллер для диалога запроса на восстановление отключенного тарифа.
 */
public class TariffReconnectionDialog extends ATariffDialog {

    @Override
    protected int getTitle() {
        return R.string.tariff_recon;
    }

    @Override
    protected String getText() {
        return getString(R.string.tariff_recon_text);
    }

    @Override
    public void execute() {
        // Unlike the purchase dialogs, this adds no tariff id, so the request carries only the
        // session map.
        final IServerConnection connection = UrlUtils.createServerConnection(null,
                UrlUtils.getHttpsUrl(R.string.url_tariff_reuse, getActivity()),
                new UniReqConverter(user.getSessionForRequest()), new BooleanRespConverter(), null);
        final ConnectionTask<Boolean> connTask = new ConnectionTask<Boolean>(getActivity(), connection, this, this);
        RequestDisplacement.getInstance().put(connTask);
    }

    @Override
    protected String getNameForAnalytic() {
        return "TariffReconnection";
    }

    @Override
    public void onResult(final Boolean result, final Object sender) {
        super.onResult(result, sender);
        // A false result only re-enables confirm through super, and the dialog stays open.
        if (result) {
            Toast.makeText(getActivity(), getString(R.string.tariff_reconnect_success),
                    Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * Статический метод запуска диалога.
     *
     * @param user текущий пользователь.
     * @param fragmentManager Менеджер фрагментов.
     */
    public static void openDialog(final User user, final FragmentManager fragmentManager) {
        final Bundle bundle = new Bundle();
        // The "user" key is the one ATariffDialog.onCreate looks up. Without it the dialog
        // dismisses itself.
        bundle.putParcelable("user", user);

        final TariffReconnectionDialog dialog = new TariffReconnectionDialog();
        dialog.setArguments(bundle);
        // TRPL_RECONNECT is the tag the fragment is added under in the given manager.
        dialog.show(fragmentManager, "TRPL_RECONNECT");
    }
}
