package com.lanvifen.app.ui.main.screen.tariff.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvifen.app.R;
import com.lanvifen.app.core.Analytic;
import com.lanvifen.app.core.connection.conveter.req.UniReqConverter;
import com.lanvifen.app.core.connection.conveter.resp.CheckPaybackResultConverter;
import com.lanvifen.app.core.connection.conveter.resp.TariffDetailRespConverter;
import com.lanvifen.app.core.connection.conveter.resp.TariffsRespConverter;
import com.lanvifen.app.core.model.CheckPaybackResult;
import com.lanvifen.app.core.model.Section;
import com.lanvifen.app.core.model.Tariff;
import com.lanvifen.app.core.model.wrapper.TariffDetailWrapper;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.UrlUtils;
import com.lanvifen.app.ui.main.LoadFragment;
import com.lanvifen.app.ui.main.screen.tariff.TariffPurchaseDialog;
import com.lanvifen.app.ui.main.screen.tariff.TariffPurchasePaybackDialog;
import com.lanvifen.app.ui.main.screen.tariff.TariffReconnectionDialog;
import com.lanvifen.app.ui.main.screen.tariff.adapter.TariffDetailAdapter;

import connection.cache.strategy.OfflineCache;
import connection.conn.IServerConnection;
import connection.exception.ConnectionException;
import connection.param.BaseParam;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;

import java.util.ArrayList;
import java.util.List;

/**
 * Display details about tariff plans
 */
public class TariffDetailFragment extends LoadFragment<Object> {

    private static final int LOAD_TARIFF_LIST = 0;
    private static final int LOAD_TARIFF_DETAILS = 1;
    private static final int CHECK_PAYBACK = 2;

    private List<Button> buttons;
    private TextView title;
    private HorizontalScrollView scrollView;
    private LinearLayout header;
    private LinearLayout buttonContainer;
    private TariffDetailAdapter adapter;
    private List<Section> tariffDetails;
    private List<Tariff> tariffs;
    private ExpandableListView listView;
    private Button changeTariffButton;
    private Button reconnectTariffButton;

    /**
     * Index into tariffs of the selected plan. It stays 0 until a list arrives, and
     * isValidTariffIndex guards every use.
     */
    private Integer tariffIndex = 0;
    private Long tariffId = null;
    /**
     * Default change price, used until a details response supplies one or when that response has
     * none.
     */
    private Double price = 99.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buttons = new ArrayList<>();
        // Restored from the bundle written in onSaveInstanceState under the same key.
        user = retrieveParcelable(savedInstanceState, "user");
        tariffDetails = new ArrayList<>();

        // nested fragments are not loaded here
        if (!isNestedFragment) {
            load(false);
        }
    }

    @Override
    public void onRefresh() {
        load(false);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Long.MIN_VALUE marks "no id passed". processResult(List) treats it the same as null.
        tariffId = retrieveLong(getArguments(), "ELEMENT_ID", Long.MIN_VALUE);
        View view = inflater.inflate(R.layout.view_tariff, container, false);
        title = (TextView) view.findViewById(R.id.tariff_title);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.scroll_view);
        buttonContainer = (LinearLayout) view.findViewById(R.id.tariff_list);
        header = (LinearLayout) view.findViewById(R.id.tariff_list_header);
        // initialise buttons and action for changing tariff plans
        changeTariffButton = (Button) view.findViewById(R.id.tariff_change);
        reconnectTariffButton = (Button) view.findViewById(R.id.tariff_reconnect);
        changeTariffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check payback before changing the tariff plan
                immediateChangeTariffPlanCheck();
            }
        });
        reconnectTariffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TariffReconnectionDialog.openDialog(user, getFragmentManager());
            }
        });
        // create adapter and listeners
        adapter = new TariffDetailAdapter(getContext(), tariffDetails);
        listView = (ExpandableListView) view.findViewById(R.id.tariff_details_list);
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Every load starts with the tariff list. Details are requested only after that result selects
     * a tariff through selectTariff.
     */
    @Override
    protected void load(Boolean cache) {
        loadTariffList(cache);
    }

    protected void loadTariffList(Boolean cache) {
        beforeExecute();
        IServerConnection connection = UrlUtils.createServerConnection(OfflineCache.getInstance(cache), UrlUtils.getHttpsUrl(R.string.url_tariffs, getActivity()),
                new UniReqConverter(user.getSessionForRequest()), new TariffsRespConverter(), null);
        connection.setTag(getCacheTag(R.string.url_tariffs));
        ConnectionTask t = new ConnectionTask<>(getActivity(), connection, this, this);
        // The sender value is how onResult and onError tell the three request kinds apart.
        t.setSender(LOAD_TARIFF_LIST);
        RequestDisplacement.getInstance().put(t);
    }

    private boolean isValidTariffIndex() {
        return isValidTariffIndex(this.tariffIndex);
    }

    private boolean isValidTariffIndex(Integer tariffIndex) {
        // False before the first list response, while tariffs is still null.
        return tariffIndex != null && tariffs != null && tariffIndex >= 0 && tariffIndex < tariffs.size();
    }

    protected void loadTariffDetails(Boolean cache) {
        beforeExecute();
        if (isValidTariffIndex()) {
            IServerConnection connection = UrlUtils.createServerConnection(OfflineCache.getInstance(cache),
                    UrlUtils.getHttpsUrl(R.string.url_tariff_dtl, getActivity()), new TariffDetailRespConverter(),
                    BaseParam.getInstance("session", user.getSession()),
                    BaseParam.getInstance("trpl_id", tariffs.get(tariffIndex).getId().toString()));
            connection.setTag(getCacheTag(R.string.url_tariff_dtl));
            ConnectionTask t = new ConnectionTask<>(getActivity(), connection, this, this);
            t.setSender(LOAD_TARIFF_DETAILS);
            RequestDisplacement.getInstance().put(t);
        }
    }

    public void setPrice(Double price) {
        // precondition: when price is null default value is used
        this.price = price == null ? 99.0 : price;
    }

    /**
     * Update ui elements (buttons and selected tariff plan).
     *
     * @param list response
     */
    private void processResult(List<Tariff> list) {
        buttons.clear();
        buttonContainer.removeAllViews();
        Long tariffId = null;
        // assign new tariff id depending on validity of chosen tariff
        if (this.tariffId != null && this.tariffId != Long.MIN_VALUE) {
            tariffId = this.tariffId;
            // The id from the arguments is used only once, so later refreshes keep the user's own
            // selection instead.
            this.tariffId = null;
        } else if (isValidTariffIndex()) {
            tariffId = this.tariffs.get(this.tariffIndex).getId();
        }
        this.tariffs = list;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.common_side_margin), 0);
        for (int i = 0; i < list.size(); i++) {
            Button button = getTariffButton(i);
            buttons.add(button);
            buttonContainer.addView(button, layoutParams);
        }
        // calculate new tariff position when is valid
        Integer position = getNewPosition(tariffId);
        if (position != null) {
            selectTariff(position, true);
        }
    }

    /**
     * Update ui elements (header, price of change tariff plan and tariff details).
     *
     * @param result response
     */
    private void processResult(TariffDetailWrapper result) {
        // The list is cleared first so it never mixes two tariffs. Price sections come before info
        // sections, which fixes the group order in the list.
        tariffDetails.clear();
        setPrice(result.getTariffChangePrice());

        tariffDetails.addAll(result.getPriceDetails());
        tariffDetails.addAll(result.getInfoDetails());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        title.setText(tariffs.get(tariffIndex).getTitle());
        // show header
        header.setVisibility(View.VISIBLE);
        // expand first items
        if (!tariffDetails.isEmpty()) {
            // The first group is opened so some details are visible without a tap.
            listView.expandGroup(0);
        }
        // header background depends on whether details are present
        if (tariffDetails.isEmpty()) {
            header.setBackgroundResource(R.drawable.table_bg_full_white);
        } else {
            header.setBackgroundResource(R.drawable.table_bg_header_white);
        }
    }

    /**
     * Calculate new position of selected tariff plan.
     *
     * @param tariffId id of tariff
     * @return position or null if it cannot be calculated
     */
    private Integer getNewPosition(Long tariffId) {
        // For example, with ids [7, 9, 12], id 9 gives 1, while id 5 or null gives 0. An empty or
        // null list gives null.
        Integer position = null;
        // when tariffs are not empty
        if (tariffs != null && tariffs.size() > 0) {
            position = 0;
            for (int i = 0; i < tariffs.size(); i++) {
                if (tariffs.get(i).getId().equals(tariffId)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Construct buttons on the fly and their listeners.
     *
     * @param position position in the list of tariffs in the internal collection
     * @return button to add to scrollview
     */
    private Button getTariffButton(final int position) {
        final Button button = new Button(getContext());
        Tariff tariff = tariffs.get(position);
        button.setText(tariff.getTitle());
        setNormalButtonStyle(button);
        // The dimension is already in pixels, so the PX unit prevents it from being scaled a
        // second time.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_small));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap selects the plan without scrolling, since the button is already on screen.
                selectTariff(position, false);
            }
        });
        return button;
    }

    /**
     * Change of button drawable and text color
     *
     * @param button button
     */
    private void setPressedButtonStyle(Button button) {
        button.setBackgroundResource(R.drawable.sub_tab_outlined);
        button.setTextColor(getResources().getColor(R.color.gray_button));
    }

    /**
     * Change of button drawable and text color
     *
     * @param button button
     */
    private void setNormalButtonStyle(Button button) {
        button.setBackgroundResource(R.drawable.sub_tab);
        button.setTextColor(Color.WHITE);
    }

    /**
     * Select tariff plan and update all user interface elements.
     *
     * @param position tariff plan position in internal collection
     * @param scroll   true for scrolling to the selected button
     */
    private void selectTariff(int position, boolean scroll) {
        // The previous index is kept so its button can be restored to the normal style after the
        // switch.
        Integer oldIndex = tariffIndex;
        // change current tariff index and load details
        if (isValidTariffIndex(position)) {
            tariffIndex = position;
            // switch highlight of button
            final Button newButton = buttons.get(tariffIndex);
            setPressedButtonStyle(newButton);
            // update tariff index to be consistent with selected tariff
            tariffIndex = position;
            // load details of the selected tariff
            loadTariffDetails(false);
            // scroll to the selected button
            if (scroll) {
                // Posting defers the scroll until layout, when getLeft holds the measured
                // position.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(newButton.getLeft(), 0);
                    }
                });
            }
            Tariff tariff = tariffs.get(tariffIndex);
            // button re-connect
            if (tariff.equals(user.getTariff())) {
                reconnectTariffButton.setVisibility(user.getTariff().isReusable() ? View.VISIBLE : View.GONE);
                changeTariffButton.setVisibility(View.GONE);
            } else {
                // button swap of tariffs
                reconnectTariffButton.setVisibility(View.GONE);
                changeTariffButton.setVisibility(View.VISIBLE);
            }
            // change style of last button
            if (isValidTariffIndex(oldIndex) && !oldIndex.equals(position)) {
                Button oldButton = buttons.get(oldIndex);
                setNormalButtonStyle(oldButton);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user", user);
    }

    @Override
    public synchronized void onResult(Object result, Object sender) {
        // Called for every response, including a null result. This pairs it with the beforeExecute
        // issued by the request.
        afterExecute();
        if (result != null) {
            switch ((Integer) sender) {
                case LOAD_TARIFF_LIST:
                    processResult((List<Tariff>) result);
                    break;
                case LOAD_TARIFF_DETAILS:
                    processResult((TariffDetailWrapper) result);
                    break;
                case CHECK_PAYBACK:
                    processResult((CheckPaybackResult) result);
                    break;
            }
        }
    }

    /**
     * Display dialog for change tariff plan after validation of payback.
     *
     * @param result payback result from backend
     */
    private void processResult(CheckPaybackResult result) {
        changeTariffPlanWithPayback(result);
    }

    /**
     * Display dialog for change tariff plan when error occurs in a validation.
     */
    private void onErrorCheckPayback() {
        changeTariffPlan();
    }

    @Override
    public synchronized void onError(ConnectionException exception, long timeMilis, Object sender) {
        super.onError(exception, timeMilis, sender);
        int senderNumber = (Integer) sender;
        // Only a payback-check error with code 543 falls back. Every other error, including other
        // payback-check codes, goes to the toast branch.
        if (senderNumber == CHECK_PAYBACK &&
                exception.getCode() == 543) {
            // payback check failed: fall back to the plain purchase dialog
            onErrorCheckPayback();
            afterExecute();
        } else {
            // header background depends on whether details are present
            if (tariffDetails.isEmpty()) {
                header.setBackgroundResource(R.drawable.table_bg_full_white);
            } else {
                header.setBackgroundResource(R.drawable.table_bg_header_white);
            }
            Analytic.sendErrorTiming(getActivity(), "TariffDetail", exception.toString(), timeMilis);
            Toast.makeText(getActivity(), FormatUtils.getErrorString(exception.getCode()), Toast.LENGTH_SHORT).show();
            afterExecute();
        }
    }

    /**
     * Check payback when changing immediately tariff plan.
     */
    private void immediateChangeTariffPlanCheck() {
        beforeExecute();
        if (isValidTariffIndex()) {
            // Cache strategy false, matching load(false) elsewhere, for the payback check.
            IServerConnection conn = UrlUtils.createServerConnection(OfflineCache.getInstance(false),
                    UrlUtils.getHttpsUrl(R.string.url_check_payback, getActivity()), new CheckPaybackResultConverter(),
                    BaseParam.getInstance("session", user.getSession()),
                    BaseParam.getInstance("trpl_id", tariffs.get(tariffIndex).getId().toString()));
            conn.setTag(getCacheTag(R.string.url_check_payback));
            ConnectionTask t = new ConnectionTask<>(getActivity(), conn, this, this);
            t.setSender(CHECK_PAYBACK);
            RequestDisplacement.getInstance().put(t);
        }
    }

    /**
     * Open the payback purchase dialog for the selected tariff plan.
     *
     * @param result payback result from backend
     */
    private void changeTariffPlanWithPayback(CheckPaybackResult result) {
        // construct bundle
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        // The tariff is taken at the current tariffIndex when the response arrives, together with
        // the price from the last details response or the 99.0 default.
        args.putParcelable("tariff", tariffs.get(tariffIndex));
        args.putParcelable("paybackResult", result);
        args.putDouble("price", price);
        TariffPurchasePaybackDialog dialog = new TariffPurchasePaybackDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "TRPL_PAYBACK");
    }

    /**
     * Open the purchase dialog for the selected tariff plan.
     */
    private void changeTariffPlan() {
        // construct bundle
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putParcelable("tariff", tariffs.get(tariffIndex));
        args.putDouble("price", price);
        TariffPurchaseDialog dialog = new TariffPurchaseDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "TRPL_PURCH");
    }

    @Override
    public Integer getTitle() {
        return R.string.tariff;
    }

}
