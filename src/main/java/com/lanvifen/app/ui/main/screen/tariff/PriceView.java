/*
 * Shows a tariff price row. The constructor inflates view_tariff_item into this layout, keeps its
 * three text views and fills them through updateView with the price and the two lines of the given
 * TariffDetails.
 */
package com.lanvifen.app.ui.main.screen.tariff;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.intrface.IUpdatableView;
import com.lanvifen.app.core.model.TariffDetails;

/**
 * Класс реализует view цены для тарифа.
 */
public class PriceView extends RelativeLayout implements IUpdatableView<TariffDetails> {

    /** Цена. */
    private TextView priceView;
    /** Первая строчка. */
    private TextView line1View;
    /** Вторая строчка. */
    private TextView line2View;
    /** Сам объект. */
    private TariffDetails item;

    /**
     * Constructor.
     *
     * @param context
     *            context
     * @param item
     *            item
     */
    public PriceView(final Context context, final TariffDetails item) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_tariff_item, this);
        priceView = (TextView) findViewById(R.id.tariff_item_price);
        line1View = (TextView) findViewById(R.id.tariff_item_text);
        line2View = (TextView) findViewById(R.id.tariff_item_sub_text);

        updateView(item);
    }

    @Override
    public void updateView(final TariffDetails object) {
        // The check compares references. Passing the instance already shown, even after changing
        // its fields, leaves the texts as they are. The item starts as null, so the first non-null
        // object always fills the texts.
        if (item != object) {
            item = object;
            priceView.setText(item.getPrice().toString());
            line1View.setText(item.getLine1());
            line2View.setText(item.getLine2());
        }
    }
}
