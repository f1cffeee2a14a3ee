/*
 * Sends a tariff-reuse request and shows a toast when the server answers true. The given params
 * become the request body through UniReqConverter, and the response is read as a Boolean. The task
 * is queued in the RequestDisplacement singleton instead of being run here, and failures go to the
 * error listener supplied at construction.
 */
package com.lanvifen.app.core.utils;

import android.content.Context;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.connection.conveter.req.UniReqConverter;

import connection.conn.IServerConnection;
import connection.converter.response.BooleanRespConverter;
import connection.listener.OnErrorListener;
import connection.listener.OnResultListener;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

import java.util.Map;

public class TariffReconnector {

    private Context context;
    private OnErrorListener errorListener;

    public TariffReconnector(Context context, OnErrorListener errorListener) {
        this.context = context;
        this.errorListener = errorListener;
    }

    public void reconnectTariff(Map<String, Object> params, final Object sender) {
        // This resolves to the overload that takes a request converter; it passes no cache
        // strategy, no error converter and no extra BaseParams.
        IServerConnection connection = UrlUtils.createServerConnection(null,
                UrlUtils.getHttpsUrl(R.string.url_tariff_reuse, context),
                new UniReqConverter(params),
                new BooleanRespConverter(),
                null);

        ConnectionTask task = new ConnectionTask(context, connection, new OnResultListener<Boolean>() {
            @Override
            public void onResult(Boolean result, Object sender) {onReconnectResult(result);}
        }, errorListener);
        // The sender is attached to the task, but the result callback ignores it.
        task.setSender(sender);

        RequestDisplacement.getInstance().put(task);
    }

    /**
     * A false result gives no feedback; errors reach the user only through errorListener.
     */
    private void onReconnectResult(Boolean success) {
        if (success) {
            Toast.makeText(context, context.getString(R.string.tariff_reconnect_success), Toast.LENGTH_SHORT).show();
        }
    }
}
