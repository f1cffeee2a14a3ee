/*
 * Loads the user's messages from the server, marks the ones the user has scrolled past as read,
 * and lets read messages be dismissed by swipe or by the close button. Loaded messages are copied
 * into one list that the adapter also holds, so clearing and refilling it, then notifying the
 * adapter, updates the rows. Every request goes through ConnectionTask with this fragment as
 * listener, and a sender tag tells onResult which reply arrived. The unread counter lives on the
 * hosting activity when it implements IMenuHeaderSettable. The session comes from the user
 * restored in onCreate.
 */
package com.lanvifen.app.ui.main.screen.news.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.req.UniReqConverter;
import com.lanvifen.app.core.connection.conveter.resp.MessageRespConverter;
import com.lanvifen.app.core.intrface.IMenuHeaderSettable;
import com.lanvifen.app.core.model.Message;
import com.lanvifen.app.core.model.StatusChangeInput;
import com.lanvifen.app.core.model.User;
import com.lanvifen.app.core.type.MessageType;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.ui.main.LoadFragment;
import com.lanvifen.app.ui.main.screen.news.adapter.MessageAdapter;

import connection.cache.strategy.OfflineCache;
import connection.conn.IServerConnection;
import connection.converter.response.BooleanRespConverter;
import connection.exception.ConnectionException;
import connection.param.BaseParam;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListFragment extends LoadFragment<Object> {

    /**
     * These are sender tags, which onResult reads modulo 100. The read-status request also stores
     * its message count in the hundreds.
     */
    private static final int LOAD_MESSAGES = 1;
    private static final int MARK_MESSAGE_READ = 2;
    private static final int MARK_MESSAGE_REMOVED = 2;

    private RecyclerView listView;
    private MessageAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * This is the same instance as the adapter's list; it is refilled in place and never replaced.
     */
    private List<Message> messages = new ArrayList<>();

    private User user;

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
        View view = inflater.inflate(R.layout.view_recycle, container, false);
        listView = (RecyclerView) view.findViewById(R.id.list);

        layoutManager = new LinearLayoutManager(getActivity());
        // Removing a message reports it to the server and re-runs the read check, since rows below
        // move up into view.
        adapter = new MessageAdapter(messages) {
            @Override
            public void onMessageRemove(Message message) {
                messageRemoved(message.getId());
                messagesRead();
            }
        };

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        // When scrolling stops, the messages now on screen are marked read.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    messagesRead();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        // Allows left swipes only and no dragging; getSwipeDirs below can disable swiping for each
        // row.
        ItemTouchHelper swipeToDismissTouchHelper = new ItemTouchHelper(
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        int swipeFlags = super.getSwipeDirs(recyclerView, viewHolder);
                        int position = viewHolder.getAdapterPosition();
                        // Unread messages return no swipe directions. This keeps dismissal to read
                        // messages, matching the close button in the adapter. A row being removed
                        // has no position and returns none either.
                        if (position == RecyclerView.NO_POSITION)
                            swipeFlags = 0;
                        else if (position < messages.size())
                            if(!messages.get(position).isRead())
                                swipeFlags = 0;
                        return swipeFlags;
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        // Uses the same removal path as the close button, so the server is told
                        // too.
                        adapter.removeAt(viewHolder.getAdapterPosition());
                    }
                });
        swipeToDismissTouchHelper.attachToRecyclerView(listView);


        return view;
    }

    @Override
    protected void load(Boolean useCache) {
        beforeExecute();

        IServerConnection connection = UrlUtils.createServerConnection(
                OfflineCache.getInstance(useCache),
                UrlUtils.getHttpsUrl(R.string.url_messages, getActivity()),
                new MessageRespConverter(),
                BaseParam.getInstance("session", user.getSession())
        );
        ConnectionTask task = new ConnectionTask<>(getActivity(), connection, this, this);
        task.setSender(LOAD_MESSAGES);

        RequestDisplacement.getInstance().put(task);
    }

    /**
     * Waits 1000 ms, then treats every message from the top down to the last fully visible row as
     * seen. For example, with rows 0-4 fully visible and rows 1 and 3 unread, both are set read
     * locally and rebound so their close buttons show, and their ids go out in one request. If no
     * row is fully visible the position is -1 and nothing is marked.
     */
    protected void messagesRead() {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                List<Long> read = new ArrayList<Long>();
                for (int i = 0; i <= lastVisiblePosition && i < messages.size(); i++) {
                    Message m = messages.get(i);
                    if (m != null && !m.isRead()) {
                        m.setRead(true);
                        adapter.notifyItemChanged(i);
                        read.add(m.getId());
                    }
                }
                messageReadSend(read);
            }
        }, 1000);

    }

    /**
     * An empty list sends nothing. The tag packs the count: 3 ids give 3*100+2 = 302, which
     * onResult splits into case 2 and a count of 3 to subtract from the unread counter.
     */
    protected void messageReadSend(List<Long> read) {
        if (read == null || read.isEmpty())
            return;
        IServerConnection connection = UrlUtils.createServerConnection(
                null,
                UrlUtils.getHttpsUrl(R.string.url_message_list_change_status, getActivity()),
                new UniReqConverter(new StatusChangeInput(MessageType.READ.getId(), read, user.getSession())),
                new BooleanRespConverter(),
                null
        );
        ConnectionTask task = new ConnectionTask<>(getActivity(), connection, this, this);
        task.setSender(read.size() * 100 + MARK_MESSAGE_READ);

        RequestDisplacement.getInstance().put(task);
    }

    /**
     * Sends one status change for a single message, with the session, the message id and the
     * removed status as request parameters.
     */
    protected void messageRemoved(Long messageId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("session", user.getSession());
        params.put("message_id", messageId);
        params.put("status", MessageType.REMOVED.getId());
        IServerConnection connection = UrlUtils.createServerConnection(
                null,
                UrlUtils.getHttpsUrl(R.string.url_message_change_status, getActivity()),
                new UniReqConverter(params),
                new BooleanRespConverter(),
                null
        );
        ConnectionTask task = new ConnectionTask<>(getActivity(), connection, this, this);
        task.setSender(MARK_MESSAGE_REMOVED);

        RequestDisplacement.getInstance().put(task);
    }

    /**
     * Replaces the list contents with the reply and sets the unread counter to the number of
     * unread messages in it.
     */
    protected void addMessageList(List<Message> body) {
        int count = 0;
        messages.clear();
        for (Message m: body) {
            messages.add(m);
            if (!m.isRead())
                ++count;
        }
        setNewMessageCount(count);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(Object body, Object tag) {
        // Tag 1 gives 1 % 100 = 1 and 1 / 100 = 0. A removal reply, tagged 2, gives case 2 with a
        // count of 0. So neither changes the counter in the shared branch.
        switch ((int) tag % 100) {
            case LOAD_MESSAGES:
                if (body != null && body instanceof List) {
                    addMessageList((List<Message>) body);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    // Returns to the top after a reload, before the delayed read check runs.
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    messagesRead();
                }
                afterExecute();
                // falls through: re-applies the unread counter
            case MARK_MESSAGE_READ:
                int readCount = (int) tag / 100;
                setNewMessageCount(getNewMessageCount() - readCount);
                break;
        }
    }

    /**
     * Returns zero when the activity is absent or does not implement the interface.
     */
    protected int getNewMessageCount() {
        if (getActivity() instanceof IMenuHeaderSettable) {
            return ((IMenuHeaderSettable) getActivity()).getMessageNewCount();
        }
        return 0;
    }

    protected void setNewMessageCount(int count) {
        if (getActivity() instanceof IMenuHeaderSettable) {
            ((IMenuHeaderSettable) getActivity()).setMessageNewCount(count);
        }
    }

    /**
     * Every failed request, whatever its tag, ends the loading state and shows the error text for
     * its code.
     */
    @Override
    public void onError(ConnectionException e, long timing, Object tag) {
        super.onError(e, timing, tag);
        //sends timing for analitycs
        Analytic.sendErrorTiming(getActivity(), "Messages", e.toString(), timing);
        //show error message
        Toast.makeText(getActivity(), FormatUtils.getErrorString(e.getCode()), Toast.LENGTH_SHORT).show();
        afterExecute();
    }

    @Override
    public Integer getTitle() {
        return R.string.mnu_notifications;
    }
}
