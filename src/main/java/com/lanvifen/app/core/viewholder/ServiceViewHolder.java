/*
 * Binds one Service to the views of a list row: the title, the frequency text, two formatted
 * prices and an enabled switch. The holder keeps the listener passed to its constructor. Each
 * setService call replaces the panel's click handler, so a tap reports the currently bound service
 * to that listener instead of toggling the switch directly.
 */
package com.lanvifen.app.core.viewholder;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.Service;
import com.lanvifen.app.core.type.FrequencyType;
import com.lanvifen.app.core.utils.FormatUtils;

public class ServiceViewHolder {

    private TextView titleView;
    private TextView freqView;
    private TextView amountView;
    private TextView priceView;
    private CompoundButton switchView;
    private ServiceCheckedChangeListener listener;
    private LinearLayout layout;

    public ServiceViewHolder(View view, ServiceCheckedChangeListener listener) {
        this.titleView = (TextView) view.findViewById(R.id.view_expandable_body_title);
        this.freqView = (TextView) view.findViewById(R.id.view_expandable_body_type);
        this.amountView = (TextView) view.findViewById(R.id.view_expandable_body_next_pay);
        this.priceView = (TextView) view.findViewById(R.id.view_expandable_body_price);
        this.switchView = (CompoundButton) view.findViewById(R.id.view_expandable_body_switcher);
        this.layout = (LinearLayout) view.findViewById(R.id.srv_add_panel);
        this.listener = listener;
    }

    public void setService(final Service service) {
        freqView.setText(service.getFreqType().getStrings());
        amountView.setText(FormatUtils.getPriceFormat(service.getNextPrice(), amountView.getContext()));
        priceView.setText(FormatUtils.getPriceFormat(service.getOnPrice(), priceView.getContext()));
        // The switch is hidden while its checked state is set, then shown again.
        switchView.setVisibility(View.INVISIBLE);
        switchView.setChecked(service.getEnabled());
        switchView.setVisibility(View.VISIBLE);
        // A new handler on each bind captures this service, so a recycled row reports the service
        // it shows now rather than one bound earlier.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onCheckedChangeListener(service);
            }
        });

        titleView.setText(service.getTitle());
        // The next-pay amount is hidden for FrequencyType.ONCE; INVISIBLE keeps its space in the
        // layout.
        amountView.setVisibility(FrequencyType.ONCE.equals(service.getFreqType()) ? View.INVISIBLE : View.VISIBLE);
        // The getOnPrice value shows only while the service is disabled: getEnabled() false gives
        // VISIBLE.
        priceView.setVisibility(!service.getEnabled() ? View.VISIBLE : View.INVISIBLE);
    }
}
