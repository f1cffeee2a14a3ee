/*
 * Loads news in the user's language and shows it as expandable cards. It can open and scroll to
 * one item whose id was passed in the arguments as ELEMENT_ID. The id is read when the view is
 * created and matched against each loaded item. It is cleared once a match is opened, so later
 * reloads do not reopen it.
 */
package com.lanvifen.app.ui.main.screen.news.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.resp.NewsRespConverter;
import com.lanvifen.app.core.model.News;
import com.lanvifen.app.core.model.User;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.ui.main.LoadFragment;
import com.lanvifen.app.ui.main.screen.news.adapter.NewsAdapter;

import connection.cache.strategy.OfflineCache;
import connection.conn.IServerConnection;
import connection.exception.ConnectionException;
import connection.param.BaseParam;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends LoadFragment<List<News>> {

    private User user;

    private NewsAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private List<News> newses = new ArrayList<>();
    /**
     * Holds Long.MIN_VALUE when no id was passed, and null after the matching card has been
     * opened.
     */
    private Long openNewsId = null;
    /**
     * Holds the index of the matching item in the current load, or null; it is cleared after
     * scrolling.
     */
    private Integer currentPosition = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = retrieveParcelable(savedInstanceState, "user");
    }

    @Override
    public void onRefresh() {
        this.load(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // Read here, so recreating the view picks up the argument again.
        openNewsId = retrieveLong(getArguments(), "ELEMENT_ID", Long.MIN_VALUE);
        
        View view = inflater.inflate(R.layout.view_recycle, container, false);
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.list);

        layoutManager = new LinearLayoutManager(getActivity());

        adapter = new NewsAdapter(newses);

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    protected void load(Boolean useCache) {
        beforeExecute();

        // The news request carries only the language, with no session.
        IServerConnection connection = UrlUtils.createServerConnection(
                OfflineCache.getInstance(useCache),
                UrlUtils.getHttpsUrl(R.string.url_news, getActivity()),
                new NewsRespConverter(),
                BaseParam.getInstance("lang", String.valueOf(user.getLang()))
        );
        ConnectionTask task = new ConnectionTask<>(getActivity(), connection, this, this);

        RequestDisplacement.getInstance().put(task);
    }

    /**
     * Refills the shared list in place. If several items match the id, the last one wins, and a
     * null openNewsId matches nothing.
     */
    private void addNews(List<News> body) {
        newses.clear();
        currentPosition = null;
        for (int i = 0; i < body.size(); i++) {
            News n = body.get(i);
            newses.add(n);
            if (n.getId().equals(openNewsId))
                currentPosition = i;
        }
    }

    @Override
    public void onResult(List<News> body, Object tag) {
        if (body != null) {
            addNews(body);
            // Opens the matched card before notifying, so its first bind already shows it
            // expanded.
            if (currentPosition != null) {
                adapter.addOpened(currentPosition);
                openNewsId = null;
            }

            if (adapter != null)
                adapter.notifyDataSetChanged();

            // For example, an id matching the fifth item gives position 4; that card is opened and
            // the list scrolled to it.
            if (currentPosition != null) {
                layoutManager.scrollToPosition(currentPosition);
                currentPosition = null;
            }
        }
        afterExecute();
    }

    /**
     * A failure still ends the loading state and leaves any earlier news on screen.
     */
    @Override
    public void onError(ConnectionException e, long timing, Object tag) {
        //sends timing for analitycs
        Analytic.sendErrorTiming(getActivity(), "News", e.toString(), timing);
        //show error message
        Toast.makeText(getActivity(), FormatUtils.getErrorString(e.getCode()), Toast.LENGTH_SHORT).show();
        afterExecute();
    }

    @Override
    public Integer getTitle() {
        return R.string.mnu_news;
    }
}
