/*
 * Shows one discount resource. Its progress bar is filled to the used percentage, and the same
 * number appears as text. It also shows a title with the total value or an unlimited label, the
 * remaining amount, the unit and the expiry date. The progress drawable comes from the resource.
 * The constructor stores the resource before init, because init calls setValues and setDrawable,
 * which both read it. updateView repeats both only for a different object.
 */
package com.lanvifen.app.ui.main.screen.account.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.intrface.IUpdatableView;
import com.lanvifen.app.core.model.ResourceDiscount;
import com.lanvifen.app.core.utils.FormatUtils;

public class DiscountView extends RelativeLayout implements IUpdatableView<ResourceDiscount> {

    private TextView titleView;
    private TextView remainView;
    private TextView unitView;
    private TextView expDate;
    private ProgressBar progressBar;
    private TextView progressTextView;
    private ResourceDiscount resource;

    public DiscountView(Context context, ResourceDiscount resource) {
        super(context);
        this.resource = resource;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_res_discount, this);

        titleView = (TextView) findViewById(R.id.res_name);
        remainView = (TextView) findViewById(R.id.res_remain_value);
        expDate = (TextView) findViewById(R.id.res_exp_date);
        unitView = (TextView) findViewById(R.id.res_unit);
        progressBar= (ProgressBar)findViewById(R.id.res_progress_bar);
        progressTextView=(TextView)findViewById(R.id.res_progress_text);

        setValues();
        setDrawable(resource);
    }

    private void setValues() {
        // The bar and the text below both take the whole used percentage.
        progressBar.setProgress(resource.getUsedPercentage());
        // The title takes the form "title (value unit)". A null value means unlimited, so the
        // unit_unlim string replaces the value, and the unit is still appended.
        titleView.setText(String.format("%s (%s %s)",resource.getTitle(), resource.getValue()!=null?resource.getValue():getContext().getString(R.string.unit_unlim), FormatUtils.getStringResourceByName(resource.getUnit(),getContext())));
        // The used percentage fills the format argument of bal_used_percent.
        progressTextView.setText(getContext().getString(R.string.bal_used_percent, resource.getUsedPercentage()));
        // The remaining field shows the unused amount, not the total.
        remainView.setText(FormatUtils.format2(resource.getUnUsed()));
        expDate.setText(FormatUtils.formatDate_dd_mm_yyyy(resource.getExpDate()));
        unitView.setText(FormatUtils.getStringResourceByName(resource.getUnit(), getContext()));
    }

    /**
     * The parameter shadows the field. updateView passes the field after reassigning it, so both
     * are the same object.
     */
    private void setDrawable(ResourceDiscount resource){
        Drawable drawable = null;
        // From Lollipop on, the two-argument getDrawable is used with a null theme. Older versions
        // use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(resource.getDrawable(),null);
        } else {
            drawable = getResources().getDrawable(resource.getDrawable());
        }
        // If no drawable is found, the bar keeps the drawable it already has.
        if(drawable != null) {
            progressBar.setProgressDrawable(drawable);
        }
    }

    @Override
    public void updateView(ResourceDiscount object) {
        // Reference equality: an object that is the same but changed is not redrawn.
        if (resource != object) {
            resource = object;
            setValues();
            setDrawable(resource);
        }

    }
}
