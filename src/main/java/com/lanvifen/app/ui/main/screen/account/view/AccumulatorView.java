/*
 * Shows one accumulator resource: title, amount formatted by format2, a unit string looked up by
 * name, and expiry date. The constructor stores the resource before init, because init ends by
 * calling setValues, which reads it. updateView rebinds only when handed a different object.
 */
package com.lanvifen.app.ui.main.screen.account.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.intrface.IUpdatableView;
import com.lanvifen.app.core.model.ResourceAccumulator;
import com.lanvifen.app.core.utils.FormatUtils;

public class AccumulatorView extends RelativeLayout implements IUpdatableView<ResourceAccumulator> {

    private TextView titleView;
    private TextView amountView;
    private TextView unitView;
    private TextView expdateView;
    private ResourceAccumulator resource;

    public AccumulatorView(Context context, ResourceAccumulator resource) {
        super(context);
        this.resource = resource;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_res_accumulator, this);

        titleView = (TextView) findViewById(R.id.res_name);
        amountView = (TextView) findViewById(R.id.res_remain_value);
        unitView = (TextView) findViewById(R.id.res_unit);
        expdateView = (TextView) findViewById(R.id.res_exp_date);

        setValues();
    }

    private void setValues() {
        titleView.setText(resource.getTitle());
        // format2 formats the accumulated value for display.
        amountView.setText(FormatUtils.format2(resource.getValue()));
        // The unit is a resource name, turned into display text by FormatUtils.
        unitView.setText(FormatUtils.getStringResourceByName(resource.getUnit(), getContext()));
        expdateView.setText(FormatUtils.formatDate_dd_mm_yyyy(resource.getExpDate()));
    }

    @Override
    public void updateView(ResourceAccumulator object) {
        // The check uses reference equality. Passing the same instance after changing its fields
        // does not redraw it.
        if (resource != object) {
            resource = object;
            setValues();
        }

    }
}
