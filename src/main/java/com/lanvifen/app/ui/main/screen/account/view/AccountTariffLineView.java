/*
 * Tariff row. It adds an image that Picasso loads from the tariff's image URL, and a reconnect
 * button whose listener and visibility MainInfoView sets after construction. init and setValues
 * extend the parent's hooks, so both extra views are found before the image load starts.
 */
package com.lanvifen.app.ui.main.screen.account.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lanvifen.app.R;
import com.lanvifen.app.core.model.AccountSingleLine;
import com.lanvifen.app.core.model.AccountTariffLine;

public class AccountTariffLineView extends AccountLineView {
    private ImageView imageView;
    private Button reconnectButton;

    public AccountTariffLineView(Context context, AccountTariffLine line) {
        super(context, line);
    }

    @Override
    protected void setValues(AccountSingleLine obj) {
        super.setValues(obj);
        if (obj instanceof AccountTariffLine) {
            AccountTariffLine line = (AccountTariffLine) obj;
            // With no URL the image view keeps whatever visibility its layout gives it. A
            // successful load shows it, and a failed load hides it.
            if (line.getImageUrl() != null) {
                try {
                    Picasso.with(getContext()).load(line.getImageUrl()).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            imageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            imageView.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    // An exception thrown while starting the load also hides the image. GONE here
                    // resolves to View.GONE through inheritance.
                    imageView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * The button comes from view_acc_tariff_line through init, so it exists as soon as the
     * constructor returns.
     */
    public void setReconnectButtonOnClickListener(OnClickListener listener) {
        reconnectButton.setOnClickListener(listener);
    }

    public void setReconnectButtonVisibility(final int visibility) {
        reconnectButton.setVisibility(visibility);
    }

    @Override
    protected int getLayout() {
        return R.layout.view_acc_tariff_line;
    }

    @Override
    protected void init() {
        super.init();
        imageView = (ImageView) findViewById(R.id.acc_card_image);
        reconnectButton = (Button) findViewById(R.id.tariff_reconnect);
    }
}
