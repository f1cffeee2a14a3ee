/*
 * Shows a confirmation dialog that turns one service on or off for one user. The static show
 * method puts the user and service into the arguments. onCreate reads them back, preferring the
 * arguments over saved state, and dismisses when either is missing; onCreateView builds the price,
 * subscription, frequency and description view only when both are present. Confirm sends one add
 * or remove request, chosen by the service's current enabled flag, through the shared request
 * queue, and the execute flag drops repeat taps until onResult or onError clears it.
 */
package com.lanvifen.app.ui.main.screen.service;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.req.UniReqConverter;
import com.lanvifen.app.core.model.Service;
import com.lanvifen.app.core.model.User;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.ui.main.Fragment;
import com.lanvifen.app.ui.main.LoadFragment;

import connection.conn.IServerConnection;
import connection.converter.response.BooleanRespConverter;
import connection.exception.ConnectionException;
import connection.listener.OnErrorListener;
import connection.listener.OnResultListener;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

import java.util.HashMap;

public class ServicePurchaseDialog extends DialogFragment implements View.OnClickListener,
        OnResultListener<Boolean>, OnErrorListener {

    /**
     * Sender codes attached to the task so the callbacks can tell which request answered; the
     * callbacks compare the sender with the literal 1, which equals REM_SERVICE.
     */
    private static final int ADD_SERVICE = 0;
    private static final int REM_SERVICE = 1;

    /**
     * True while a request is in flight: set in execute(), cleared by both callbacks and checked
     * in onClick so a second tap sends nothing.
     */
    private volatile boolean execute = false;

    private User              user;
    private Service           service;

    /**
     * The "user" and "service" keys must match the ones read by retrieve and written in
     * onSaveInstanceState.
     */
    public static void show(User user, Service service, FragmentManager fm) {
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putParcelable("service", service);

        ServicePurchaseDialog dialog = new ServicePurchaseDialog();
        dialog.setArguments(args);
        dialog.show(fm, "SERV_PURCH");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = retrieve(savedInstanceState, "user");
        service = retrieve(savedInstanceState, "service");

        // After this dismiss, onCreateView checks the same two fields and returns a null view.
        if (user == null || service == null) this.dismiss();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Parcelable> T retrieve(Bundle bundle, String tag) {
        T val = null;
        if (getArguments() != null) {
            val = (T) getArguments().get(tag);
        }
        if (bundle != null && val == null) {
            val = bundle.getParcelable(tag);
        }
        return val;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (user != null && service != null) {
            // An enabled service gets the deactivate title and a disabled one the activate title,
            // each formatted with the service title.
            getDialog().setTitle(getString(service.getEnabled() ? R.string.service_deactivate : R.string.service_activate, service.getTitle()));
            // In the price lines below, a null on-price or next-price is shown as "0" before the
            // currency unit string.
            view = inflater.inflate(R.layout.dialog_purchase_service, container);
            ((TextView) view.findViewById(R.id.order_dialog_price)).setText((service.getOnPrice() !=null? FormatUtils.format2(service.getOnPrice()) : "0") + getString(R.string.unit_tenge));
            ((TextView) view.findViewById(R.id.order_dialog_subs)).setText((service.getNextPrice() !=null ? FormatUtils.format2(service.getNextPrice()) : "0") + getString(R.string.unit_tenge));
            ((TextView) view.findViewById(R.id.order_dialog_frq)).setText(service.getFreqType().getStrings());
            if (service.getDesc() != null && !service.getDesc().isEmpty()) {
                ((TextView) view.findViewById(R.id.order_dialog_text)).setText(service.getDesc());
            } else {
                // A null or empty description removes the text view from the layout rather than
                // leaving a blank line.
                view.findViewById(R.id.order_dialog_text).setVisibility(View.GONE);
            }
            view.findViewById(R.id.order_dialog_cancel).setOnClickListener(this);

            Button ok = (Button) view.findViewById(R.id.order_dialog_confirm);
            // The button label follows the same enabled check as the title: remove when enabled,
            // add when not.
            ok.setText(service.getEnabled() ? R.string.service_remove : R.string.service_add);
            ok.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user", user);
        outState.putParcelable("service", service);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_dialog_confirm:
                if (!execute) execute();
                break;
            case R.id.order_dialog_cancel:
                this.dismiss();
                break;
        }
    }

    /**
     * Adds "serv_id" to the session map and picks the add URL for a disabled service or the remove
     * URL for an enabled one. It queues the task on the RequestDisplacement singleton with this
     * dialog as both result and error listener.
     */
    private void execute() {
        execute = true;
        HashMap<String,Object> map = user.getSessionForRequest();
        map.put("serv_id", service.getId());
        IServerConnection connection = UrlUtils.createServerConnection(
                null,
                UrlUtils.getHttpsUrl(
                        !service.getEnabled() ? R.string.url_service_add : R.string.url_service_rem,
                        getActivity()),
                new UniReqConverter(map),
                new BooleanRespConverter(),
                null);
        ConnectionTask <Boolean> task = new ConnectionTask<>(getActivity(), connection, this, this);
        // The sender has to match the chosen URL: enabled means remove (1), so the callbacks pick
        // the right label.
        task.setSender(service.getEnabled() ? REM_SERVICE : ADD_SERVICE);
        RequestDisplacement.getInstance().put(task);
    }

    @Override
    public void onError(ConnectionException e, long timing, Object sender) {
        // The flag is cleared before the dialog is dismissed, as in onResult.
        execute = false;
        LoadFragment.checkSession(e, getContext());
        // Sender 1 (REM_SERVICE) is logged as "Remove Service"; any other value is logged as "Add
        // Service".
        Analytic.sendErrorTiming(getActivity(), 1 == ((Integer)sender) ? "Remove Service" : "Add Service", e.toString(), timing);
        Toast.makeText(getActivity(), FormatUtils.getErrorString(e.getCode()), Toast.LENGTH_SHORT).show();
        this.dismiss();
    }

    @Override
    public void onResult(Boolean result, Object sender) {
        execute = false;
        // A false result shows no toast and starts no refresh; the dialog still closes below.
        if (result) {
            Toast.makeText(
                    getActivity(),
                    (1 == ((Integer) sender) ? R.string.service_rem_success : R.string.service_add_success),
                    Toast.LENGTH_SHORT).show();
            // The list that opened this dialog loads again, so its switch shows the new state.
            if (getParentFragment() instanceof Fragment) {
                ((Fragment) getParentFragment()).onRefresh();
            }
        }
        this.dismiss();
    }
}
