/*
 * Base row for the account header table. The constructor calls init, which inflates the layout
 * returned by getLayout and finds the title, and then calls setValues. Subclasses override those
 * three hooks to add views and data, and all of them run during construction. setPosition picks a
 * rounded or middle background from the row's place in the table.
 */
package com.lanvifen.app.ui.main.screen.account.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.AccountSingleLine;
import com.lanvifen.app.core.type.PositionType;

public class AccountSingleLineView extends LinearLayout {
    private TextView titleView;

    public AccountSingleLineView(Context context, AccountSingleLine line) {
        super(context);
        init();

        setValues(line);
    }

    /**
     * MainInfoView passes the position derived from the row's index. Values not listed leave the
     * background unchanged.
     */
    public void setPosition(PositionType position) {
        switch (position) {
            case TOP:
                setBackgroundResource(R.drawable.table_bg_header_gray);
                break;

            case MIDDLE:
                setBackgroundResource(R.drawable.table_bg_middle_gray);
                break;

            case BOTTOM:
                setBackgroundResource(R.drawable.table_bg_bottom_gray);
                break;
            case FULL:
                setBackgroundResource(R.drawable.table_bg_full_white);
                break;
            default:
                break;
        }
    }

    protected void setValues(AccountSingleLine obj) {
        // The data object is only read here and is not kept, so a row shows fixed text after
        // construction.
        titleView.setText(obj.getTitle());
    }

    protected int getLayout() {
        return R.layout.view_account_single_line;
    }

    protected void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as the parent, so the layout's children become this
        // LinearLayout's children. The findViewById calls then search them.
        inflater.inflate(getLayout(), this);
        titleView = (TextView) findViewById(R.id.acc_card_title);
    }
}
