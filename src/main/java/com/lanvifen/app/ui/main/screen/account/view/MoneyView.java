/*
 * Shows one prepaid resource as a title, a formatted balance and a unit label, inflated from a
 * layout into this RelativeLayout. The constructor stores the resource before init runs, because
 * init fills the three text views from it. updateView later swaps in another resource and
 * refreshes the same views, but only when a different object is passed. The balance goes through
 * FormatUtils.format2, and the unit text is looked up as a string resource by the name the
 * resource carries.
 */
package com.lanvifen.app.ui.main.screen.account.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.intrface.IUpdatableView;
import com.lanvifen.app.core.model.ResourcePrepaid;
import com.lanvifen.app.core.utils.FormatUtils;

public class MoneyView extends RelativeLayout implements IUpdatableView<ResourcePrepaid>, View.OnClickListener {

    TextView titleView;

    TextView balanceView;

    TextView unitsView;

    private ResourcePrepaid resource;

    public MoneyView(Context context, ResourcePrepaid res) {
        super(context);
        // Must be assigned before init(), which reads it to fill the views; a null resource would
        // fail inside init.
        resource = res;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.view_res_balance, this);
        titleView = (TextView) findViewById(R.id.res_name);
        balanceView = (TextView) findViewById(R.id.res_remain_value);
        unitsView = (TextView) findViewById(R.id.res_unit);
        titleView.setText(resource.getTitle());
        balanceView.setText(FormatUtils.format2(resource.getValue()));
        unitsView.setText(FormatUtils.getStringResourceByName(resource.getUnit(), getContext()));
    }

    public ResourcePrepaid getResource() {

        return resource;
    }

    private void setValues() {
        titleView.setText(resource.getTitle());
        balanceView.setText(resource.getValue().toString());
        unitsView.setText(R.string.unit_tenge);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void updateView(ResourcePrepaid obj) {
        // This is a reference comparison. Passing the same object again, even after its values
        // changed, leaves the texts untouched, while a new object with equal values still
        // refreshes them.
        if (this.resource != obj) {
            this.resource = obj;
            titleView.setText(obj.getTitle());
            balanceView.setText(FormatUtils.format2(obj.getValue()));
            unitsView.setText(FormatUtils.getStringResourceByName(obj.getUnit(), getContext()));
        }
    }
}
