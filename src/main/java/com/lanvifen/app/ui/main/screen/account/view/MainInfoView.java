/*
 * Header at the top of the account list. It is a table built from the prepaid balances, the user's
 * tariff and the next fee date. The constructor seeds one main-balance entry from the user's
 * current balance, so the first render has a balance row before results arrive, and then init
 * inflates the layout and builds the rows. setPrepaids only swaps the data; reload must run to
 * rebuild the table. Subclasses supply reconnectTariff, which the tariff row's button calls.
 */
package com.lanvifen.app.ui.main.screen.account.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.AccountLine;
import com.lanvifen.app.core.model.AccountSingleLine;
import com.lanvifen.app.core.model.AccountTariffLine;
import com.lanvifen.app.core.model.ResourcePrepaid;
import com.lanvifen.app.core.model.User;
import com.lanvifen.app.core.type.PositionType;
import com.lanvifen.app.core.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class MainInfoView extends RelativeLayout {
    private User user;
    private List<ResourcePrepaid> prepaids;

    public MainInfoView(Context context, User user) {
        super(context);
        this.user = user;
        prepaids = new ArrayList<>();
        // The seeded entry must exist before init, because init calls reload, which iterates
        // prepaids.
        prepaids.add(new ResourcePrepaid(getResources().getString(R.string.main_balance),
                this.user.getBalance(),
                "unit_tenge"));
        init();
    }

    public void setPrepaids(List<ResourcePrepaid> prepaids) {
        // Stores the list reference and does not redraw. A later reload reads it.
        this.prepaids = prepaids;
    }

    /**
     * The bal_value string receives the number and the unit's display text.
     */
    private String formatPrepaidValue(Double value, String unit) {
        return getResources().getString(R.string.bal_value, value, FormatUtils.getStringResourceByName(unit, getContext()));
    }

    private String formatActualDate(Date date) {
        return getResources().getString(R.string.bal_actual_on_date, FormatUtils.formatDate_dd_mm_yy_hh_mm_ss(date));
    }

    private List<AccountSingleLineView> getRowViews() {
        List<AccountSingleLineView> list = new ArrayList<>();

        // add balance
        for (ResourcePrepaid pr : prepaids) {
            // Each prepaid becomes a two-line row: the title followed by ":", then the value with
            // its unit, then "actual on" with the current time. The timestamp therefore records
            // when the row was built, not when the data arrived.
            AccountLineView accountLine = new AccountLineView(getContext(), new AccountLine(pr.getTitle() + ":",
                    formatPrepaidValue(pr.getValueAsDouble(), pr.getUnit()), formatActualDate(new Date())));
            list.add(accountLine);
        }

        // add tariff

        if (user.getTariff() != null) {
            AccountTariffLineView tariffLine = new AccountTariffLineView(getContext(), new AccountTariffLine(
                    getResources().getString(R.string.mnu_tariff),
                    user.getTariff().getTitle(),
                    null,
                    user.getTariff().getImageUrl()));

            // Only a reusable tariff keeps the reconnect button, and it calls the subclass's
            // reconnectTariff. Otherwise the button is removed from layout.
            if (user.getTariff().isReusable()) {
                tariffLine.setReconnectButtonOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reconnectTariff();
                    }
                });
            } else {
                tariffLine.setReconnectButtonVisibility(GONE);
            }

            list.add(tariffLine);
        }
        // add next fee


        if (user.getTariff() != null && user.getTariff().getNextFeeDate() != null) {
            AccountSingleLineView nextDate = new AccountSingleLineView(getContext(),
                    new AccountSingleLine(getResources().getString(R.string.next_fee_date,
                            FormatUtils.formatDate_dd_mm_yyyy(user.getTariff().getNextFeeDate()))));
            list.add(nextDate);
        }

        return list;
    }

    protected abstract void reconnectTariff();

    public void reload() {
        displayRows(getRowViews());
    }

    private void displayRows(List<AccountSingleLineView> vlist) {
        TableLayout table = (TableLayout) findViewById(R.id.acc_info_tab);
        // Rows are cleared first, so each reload replaces the table instead of adding to it.
        table.removeAllViews();

        for (int i = 0; i<vlist.size(); i++) {
            TableRow tr = new TableRow(getContext());

            AccountSingleLineView v = vlist.get(i);
            // The position comes from the index and the total, so each row gets its background for
            // that place. For example, three rows get positions for indexes 0, 1 and 2 of 3.
            v.setPosition(PositionType.get(i, vlist.size()));
            tr.addView(vlist.get(i));
            tr.setLayoutParams(new TableRow.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            table.addView(tr);
        }
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_acc_head, this);

        // Builds the first set of rows from the seeded main-balance entry and the user's current
        // tariff.
        reload();

    }
}
