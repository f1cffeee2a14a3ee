/*
 * Renders one contact row by inflating a layout into this RelativeLayout and filling an icon and
 * an HTML text from a Contact. The constructor looks up both child views before calling
 * updateView, so updateView can rely on them; later calls may pass another Contact to repaint the
 * same view.
 */
package com.lanvifen.app.ui.main.screen.contact;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanvifen.app.R;
import com.lanvifen.app.core.intrface.IUpdatableView;
import com.lanvifen.app.core.model.Contact;

/**
 * Custom UI component for showing contact information,
 * included the logo and link to some resource.
 */
public class ContactItemView extends RelativeLayout implements IUpdatableView<Contact> {

    private Contact contact;
    private TextView textView;
    private ImageView imageView;

    public ContactItemView(Context context, Contact contact) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.view_contact_card_item, this);

        textView = (TextView) findViewById(R.id.view_contact_card_item_text);
        imageView = (ImageView) findViewById(R.id.view_contact_card_item_img);

        updateView(contact);
    }

    @Override
    public void updateView(Contact object) {
        // The identity check skips repainting the same object. On the first call the field is
        // null, so any non-null contact is drawn, while a null one leaves the view blank.
        if (contact == object) {
            return;
        }
        contact = object;

        // A local icon name takes precedence. getIdentifier returns 0 when no drawable has that
        // name, and only then is the remote URL loaded. With neither icon, the image view keeps
        // what it already showed.
        if (contact.getInIcon() == null || contact.getInIcon().isEmpty()) {
            if (contact.getOutIcon() != null && !contact.getOutIcon().isEmpty()) {
                Picasso.with(getContext()).load(contact.getOutIcon())
                        .resizeDimen(R.dimen.common_icon_size, R.dimen.common_icon_size).into(imageView);
            }
        } else {
            int res = 0;
            try {
                res = getResources().getIdentifier(contact.getInIcon(), "drawable", getContext().getPackageName());
            } catch (Exception ignored) {
            }

            if (res != 0) {
                imageView.setImageResource(res);
            } else if (contact.getOutIcon() != null && !contact.getOutIcon().isEmpty()) {
                Picasso.with(getContext()).load(contact.getOutIcon())
                        .resizeDimen(R.dimen.common_icon_size, R.dimen.common_icon_size).into(imageView);
            }
        }
        // The text is parsed as HTML, and LinkMovementMethod makes its links respond to taps.
        textView.setText(Html.fromHtml(contact.getText()));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
