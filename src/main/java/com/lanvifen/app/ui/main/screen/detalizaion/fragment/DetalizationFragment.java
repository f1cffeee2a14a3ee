/*
 * Shows one day's usage detail for the user, filtered by a traffic-type tab. The user changes the
 * day with a date picker and the tab by tapping or by a horizontal swipe. load checks the date
 * window and then starts a ConnectionTask whose callbacks, onResult and onError, update the
 * screen. onResult replaces list and rebuilds filteredList, the very list the adapter shows.
 * Shared state is calendar (the chosen day), type (the current tab) and the two lists; a new day
 * or onTabSelected reloads through load, and tapping a voice row opens DetalizationDialog.
 */
package com.lanvifen.app.ui.main.screen.detalizaion.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.application.RecycleItemTouchListener;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.resp.DetaizationRespConverter;
import com.lanvifen.app.core.intrface.ITurnable;
import com.lanvifen.app.core.model.Detalization;
import com.lanvifen.app.core.type.TrafficType;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.ui.main.LoadFragment;
import com.lanvifen.app.ui.main.screen.detalizaion.DetalizationDialog;
import com.lanvifen.app.ui.main.screen.detalizaion.adapter.DetalizationAdapter;

import connection.cache.strategy.OfflineCache;
import connection.conn.IServerConnection;
import connection.converter.response.StringRespConverter;
import connection.exception.ConnectionException;
import connection.param.BaseParam;
import connection.task.ConnectionTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DetalizationFragment extends LoadFragment<List<Detalization>> implements
        View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Fling thresholds used by MyGestureDetector: more than 100 px sideways, at most 250 px of
     * vertical drift, and over 200 px/s horizontal speed.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * This order sets the tab indices that swiping moves through, and TABS[0], ALL, is the
     * starting type.
     */
    private static final TrafficType[] TABS = new TrafficType[] { TrafficType.ALL, TrafficType.VOICE, TrafficType.SMS, TrafficType.DATA, };

    private ProgressDialog progressDialog;

    private Calendar calendar;

    private GestureDetector gestureDetector;

    private RelativeLayout tableHeader;
    private EditText dateText;
    private RecyclerView.Adapter adapter;

    /**
     * list holds the last server result. filteredList is the subset for the current type and is
     * handed to the adapter, so it is refilled in place rather than reassigned.
     */
    private List<Detalization> list = new ArrayList<>();
    private List<Detalization> filteredList = new ArrayList<>();

    private TrafficType type = TABS[0];

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = retrieveParcelable(savedInstanceState, "user");
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Restores the saved day or takes the current time; the first load then starts at once
        // without cache.
        calendar.setTimeInMillis(retrieveLong(savedInstanceState, "date", System.currentTimeMillis()));

        load(false);
    }

    @Override
    public void onRefresh() {
        load(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detalization, container, false);

        tableHeader = (RelativeLayout) view.findViewById(R.id.table_header);

        dateText = (EditText) view.findViewById(R.id.detalisation_date);
        // Calendar months start at 0, hence the +1: day 5 of month index 2 shows as "05.03."
        // followed by the four-digit year.
        dateText.setText(String.format("%02d.%02d.%04d", calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
        dateText.setOnClickListener(this);
        dateText.requestFocus();

        gestureDetector = new GestureDetector(getActivity(), new MyGestureDetector());

        RecyclerView listView = (RecyclerView) view.findViewById(R.id.list_recycle_list);
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // Filtering before the adapter is built lets a recreated view show rows already in list.
        filterByType();
        adapter = new DetalizationAdapter(filteredList);

        listView.addOnItemTouchListener(
                new RecycleItemTouchListener(getActivity(), new RecycleItemTouchListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // Only the voice tab opens the number dialog; on the other tabs, including
                        // ALL, taps do nothing. The position indexes filteredList, which matches
                        // the adapter's rows.
                        if (TrafficType.VOICE.equals(type)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialed", filteredList.get(position).getDialed());
                            DetalizationDialog dialog = new DetalizationDialog();
                            dialog.setArguments(bundle);
                            dialog.show(getActivity().getSupportFragmentManager(), "DETAL_DIALOG");
                        }
                    }
                })
        );

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);

        if (getActivity() instanceof ITurnable) {
            ITurnable turnable = (ITurnable) getActivity();
            turnable.showTabs();

            // onTabSelected reads each tab's tag back as its TrafficType.
            for (TrafficType type : TABS) {
                turnable.addTab(getResources().getString(type.getStrings()), type);
            }

            turnable.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    type = (TrafficType) tab.getTag();
                    // Cache is offered only for days other than today; load narrows this further
                    // to days before today's midnight.
                    load(!DateUtils.isToday(calendar.getTimeInMillis()));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting the current tab reloads too, which serves as a manual refresh.
                    load(!DateUtils.isToday(calendar.getTimeInMillis()));
                }
            });
        }

        return view;
    }

    /**
     * This helper and setActiveTab are called only from onFling, inside its try block.
     */
    private Integer getActiveTab() {
        return ((ITurnable) getActivity()).getActiveTab();
    }

    private void setActiveTab(int i) {
        ((ITurnable) getActivity()).setActiveTab(i);
    }

    @Override public void onDetach() {
        super.onDetach();
        // Removes the tab strip that onCreateView added to the host.
        if (getActivity() instanceof ITurnable) {
            ((ITurnable) getActivity()).hideTabs();
        }
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Flings that drift more than 250 px vertically are taken as scrolls and ignored.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                Integer activeTab = getActiveTab();
                if (activeTab > -1) {
                    // right to left swipe
                    if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        // Indices wrap across 4 tabs: a right-to-left swipe from 3 goes to 0, and
                        // a left-to-right swipe from 0 goes to (0 - 1 + 4) % 4 = 3.
                        setActiveTab((activeTab + 1) % TABS.length);
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        setActiveTab((activeTab - 1 + TABS.length) % TABS.length);
                    }

                }
            } catch (Exception e) {
            }
            // Returns false, so the fling is not reported as consumed.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * Refuses days outside the window from four months ago to one minute from now: it shows a
     * toast and sends no request. This matches the picker's four-month range.
     */
    @Override protected void load(Boolean useCache) {
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -4);

        Calendar after = Calendar.getInstance();
        after.add(Calendar.MINUTE, 1);

        if (calendar.before(before) || calendar.after(after)) {
            Toast.makeText(getActivity(), R.string.detal_restriction, Toast.LENGTH_SHORT).show();
            return;
        }

        beforeExecute();

        Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);

        // The cache is read only when the caller asks and the day is before today's midnight, so
        // for today the cache flag is false.
        Boolean retrieveCache = useCache && calendar.before(today);
        String strDate = String.format("%02d.%02d.%04d", calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
        String typ = String.valueOf(type.getId());
        IServerConnection serverConnection = UrlUtils.createServerConnection(
                new OfflineCache(retrieveCache),
                UrlUtils.getHttpsUrl(R.string.url_detalisation, getActivity()),
                new DetaizationRespConverter(),
                new StringRespConverter(),
                BaseParam.getInstance("session", user.getSession()),
                BaseParam.getInstance("date", strDate),
                BaseParam.getInstance("type", typ));

        // The tag joins the cache tag, type id and date, e.g. "<tag>_1_dd.MM.yyyy" for type id 1,
        // so each day and type pair is kept apart.
        serverConnection.setTag(getCacheTag(R.string.url_detalisation) + "_" + typ + "_" + strDate);

        ConnectionTask<List<Detalization>> task = new ConnectionTask<>(getActivity(), serverConnection, this, this);
        task.execute();
    }

    /**
     * A null result keeps the previous rows. The header takes its full background when nothing
     * matches the type and its header background otherwise, and afterExecute runs in both cases.
     */
    @Override public void onResult(List<Detalization> result, Object sender) {
        if (result != null) {
            list.clear();
            list.addAll(result);
            filterByType();
            tableHeader.setBackgroundResource(filteredList.isEmpty() ? R.drawable.table_bg_full_white : R.drawable.table_bg_header_white);
            adapter.notifyDataSetChanged();
        }
        afterExecute();
    }

    /**
     * On error the old rows stay and the header background is recomputed from them. The error
     * timing goes to analytics, and a toast shows the text mapped from the error code.
     */
    @Override public void onError(ConnectionException e, long timing, Object sender) {
        super.onError(e, timing, sender);
        tableHeader.setBackgroundResource(filteredList.isEmpty() ? R.drawable.table_bg_full_white : R.drawable.table_bg_header_white);
        Analytic.sendErrorTiming(getActivity(), "Detalisation", e.toString(), timing);
        Toast.makeText(getActivity(), FormatUtils.getErrorString(e.getCode()), Toast.LENGTH_SHORT).show();
        afterExecute();
    }

    /**
     * ALL copies the whole list; other types keep only rows whose TrafficType equals type.
     * Clearing and refilling filteredList keeps the adapter's reference valid.
     */
    void filterByType() {
        List<Detalization> detalizations = new ArrayList<>();
        if (TrafficType.ALL.equals(type)) {
            detalizations = list;
        } else {
            for (Detalization detalization : list) {
                if (detalization.getTrafficType().equals(type)) {
                    detalizations.add(detalization);
                }
            }
        }
        filteredList.clear();
        filteredList.addAll(detalizations);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user", user);
        outState.putInt("type", type.getId());
        outState.putLong("date", calendar.getTimeInMillis());
    }

    /**
     * dateText is the only view given this listener here, so any click opens the picker. The
     * picker gets this calendar and this fragment as listener, and the target fragment lets a
     * picker rebuilt by the system reach this fragment again.
     */
    public void onClick(View view) {
        DatePickerFragment datePicker = new DatePickerFragment(this, calendar);
        datePicker.setTargetFragment(this, 0);
        datePicker.show(getFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Picking the day already shown does nothing, so no duplicate request is sent. set changes
        // only year, month and day, keeping the time of day.
        if (calendar.get(Calendar.YEAR) != year || calendar.get(Calendar.MONTH) != monthOfYear || calendar.get(Calendar.DATE) != dayOfMonth) {
            dateText.setText(String.format("%02d.%02d.%04d", dayOfMonth, monthOfYear + 1, year));
            calendar.set(year, monthOfYear, dayOfMonth);
            load(!DateUtils.isToday(calendar.getTimeInMillis()));
        }
    }

    @Override public Integer getTitle() {
        return R.string.mnu_detail;
    }
}
