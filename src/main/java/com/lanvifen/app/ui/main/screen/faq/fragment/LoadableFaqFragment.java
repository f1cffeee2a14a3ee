/*
 * Shows one FAQ entry fetched from the server by id, instead of one passed in the arguments.
 * onCreateView only reads the "ELEMENT_ID" argument and inflates the views. onStart posts load to
 * the view's queue, and onResult fills the views through the inherited setFaq. A refresh repeats
 * the same load.
 */
package com.lanvifen.app.ui.main.screen.faq.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.resp.FaqRespConverter;
import com.lanvifen.app.core.model.Faq;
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

public class LoadableFaqFragment extends FaqFragment implements OnResultListener<Faq>, OnErrorListener {
    /**
     * Null when there are no arguments, and Long.MIN_VALUE when the id key is absent.
     */
    private Long faqId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class turns the options menu off inside its onCreateView. That method is
        // overridden here without calling super, so this setting stays in effect.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        faqId = arguments != null ? Long.valueOf(arguments.getLong("ELEMENT_ID", Long.MIN_VALUE)) : null;

        // super.onCreateView is skipped, so no "FAQ" argument is required; the views stay empty
        // until a result arrives.
        return initializeView(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        
        View view = getView();
        
        if (view != null) {
            // Posting defers load until the view's message queue runs it. Since this happens on
            // every onStart, returning to the screen fetches the entry again.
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
    public void onError(ConnectionException e, long timestamp, Object tag) {
        LoadFragment.checkSession(e, getContext());

        Analytic.sendErrorTiming(getActivity(), "Faq",
                e.toString(), timestamp);
        
        Toast.makeText(getActivity(), FormatUtils.getErrorString(e.getCode()), Toast.LENGTH_SHORT).show();
        afterExecute();
    }

    @Override
    public void onResult(Faq result, Object tag) {
        // A null result leaves the views as they were, but afterExecute still ends the loading
        // state.
        if (result != null) {
            setFaq(result);
        }

        afterExecute();
    }

    private void load() {
        // Long.MIN_VALUE marks a missing id argument
        if (faqId != null && faqId != Long.MIN_VALUE && faqId != Long.MAX_VALUE) {
            beforeExecute();

            IServerConnection conn = UrlUtils.createServerConnection(
                    OfflineCache.getInstance(false),
                    UrlUtils.getHttpsUrl(R.string.url_faq_by_id, getActivity()),
                    new FaqRespConverter(),
                    new StringRespConverter(),
                    BaseParam.getInstance("lang", String.valueOf(user.getLang())),
                    BaseParam.getInstance("faq_id", String.valueOf(faqId)));

            ConnectionTask<Faq> task = new ConnectionTask<>(getActivity(), conn, this, this);
            RequestDisplacement.getInstance().put(task);
        }
    }
}
