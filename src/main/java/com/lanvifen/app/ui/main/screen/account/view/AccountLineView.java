/*
 * Two-line account row. It swaps in its own layout through getLayout and finds two extra text
 * views in init. The superclass constructor calls init before setValues, so these fields are
 * already set when setValues uses them, and since they have no initializers they are not reset
 * afterwards.
 */
package com.lanvifen.app.ui.main.screen.account.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.AccountLine;
import com.lanvifen.app.core.model.AccountSingleLine;

public class AccountLineView extends AccountSingleLineView {
    private TextView firstLineView;
    private TextView secondLineView;

    public AccountLineView(Context context, AccountLine line) {
        super(context, line);
    }

    @Override
    protected void setValues(AccountSingleLine obj) {
        super.setValues(obj);
        // Objects of the base type get only the title from super.
        if (obj instanceof AccountLine) {
            AccountLine line = (AccountLine) obj;
            firstLineView.setText(line.getFirstLine());
            secondLineView.setText(line.getSecondLine());
            // The second line is hidden when it is null or only whitespace, for example "  ".
            if ((line.getSecondLine() != null) && !line.getSecondLine().trim().equals("")) {
                secondLineView.setVisibility(View.VISIBLE);
            } else {
                secondLineView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.view_account_line;
    }

    @Override
    protected void init() {
        super.init();
        firstLineView = (TextView) findViewById(R.id.acc_card_first_line);
        secondLineView = (TextView) findViewById(R.id.acc_card_second_line);
    }
}
