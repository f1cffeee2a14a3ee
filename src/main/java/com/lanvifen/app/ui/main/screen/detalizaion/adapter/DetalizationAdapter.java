/*
 * Binds a list of detalization records to RecyclerView rows, each showing a name and number, a
 * roaming note, the amount used, the date, the price and a traffic icon. For each row with a
 * non-empty number, getContactInfo looks the number up in the device contacts. A match supplies
 * the display name and the stored number, and the contact's photo is read through openPhoto. The
 * list is held by reference, so the owner must change that same list and notify the adapter for
 * new rows to appear.
 */
package com.lanvifen.app.ui.main.screen.detalizaion.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.Detalization;
import com.lanvifen.app.core.type.InOutType;
import com.lanvifen.app.core.type.TrafficType;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.T2Log;

import java.io.InputStream;
import java.util.List;

public class DetalizationAdapter extends RecyclerView.Adapter<DetalizationAdapter.ViewHolder> {

    /**
     * Held as given; getItemCount treats a null list as empty.
     */
    private List<Detalization> list;

    public DetalizationAdapter(List<Detalization> list) {
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_detalization, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Get element from your dataset at this position and replace the contents of the view with that element
        Detalization detalization = list.get(i);
        // Contact stays null when the number is null or empty, or when the lookup finds nothing or
        // fails; the row then falls back to the raw number.
        Contact contact = null;
        if (detalization.getDialed() != null && !detalization.getDialed().isEmpty()) {
            if (isNumber(detalization.getDialed())) {
                contact = getContactInfo(detalization.getDialed(), viewHolder.itemView.getContext());
            }
        }
        // Title and phone are set in both branches because rows are recycled and would otherwise
        // keep text from an earlier item.
        if (contact != null) {
            viewHolder.titleView.setText(contact.getName());
            if (contact.getPhone() != null && !contact.getPhone().isEmpty()) {
                viewHolder.phoneView.setText(contact.getPhone());
            } else {
                viewHolder.phoneView.setText(detalization.getDialed());
            }
        } else {
            viewHolder.titleView.setText(detalization.getDialed());
            viewHolder.phoneView.setText(null);
            if (detalization.isRoaming()) {
                viewHolder.textView.setText(detalization.getDesc());
            }
        }
        // Roaming rows show the description and the roaming badge; other rows clear the text and
        // hide the badge with GONE, so it takes no space.
        if (detalization.isRoaming()) {
            viewHolder.textView.setText(detalization.getDesc());
            viewHolder.roamingView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.textView.setText(null);
            viewHolder.roamingView.setVisibility(View.GONE);
        }
        viewHolder.durationView.setText(getDuration(detalization, viewHolder.durationView.getContext()));
        viewHolder.dateView.setText(detalization.getDate());
        // The price is formatted by FormatUtils.format2 and followed by a space and the tenge unit
        // string.
        viewHolder.priceView.setText(FormatUtils.format2(detalization.getPrice()) + " " + viewHolder.priceView.getContext().getString(R.string.unit_tenge));

        Integer icon = getIcon(detalization.getTrafficType(), detalization.getDir());
        if (icon != null) {
            viewHolder.imageView.setImageResource(icon);
        }

        // Only the last row gets the bottom-edge background that closes the table; with three
        // items, position 2 gets table_bg_bottom_white, and 0 and 1 get the middle one.
        viewHolder.itemView.setBackgroundResource(i == getItemCount() - 1 ? R.drawable.table_bg_bottom_white : R.drawable.table_bg_middle_white);
    }

    /**
     * Voice rows pick the incoming or outgoing icon from the direction, where anything but IN
     * counts as outgoing. Any traffic type not listed, such as ALL, yields null.
     */
    private Integer getIcon(TrafficType trafficType, InOutType type) {
        Integer img = null;
        switch (trafficType) {
            case VOICE:
                img = InOutType.IN.equals(type) ? R.drawable.ic_incomig_calls : R.drawable.ic_outgoin;
                break;
            case DATA:
                img = R.drawable.ic_internet;
                break;
            case PAY:
                img = R.drawable.ic_packages;
                break;
            case SMS:
                img = R.drawable.ic_messages;
                break;
        }
        return img;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView phoneView;
        TextView textView;
        TextView durationView;
        TextView dateView;
        TextView priceView;

        View roamingView;

        ImageView imageView;
        /**
         * Finds each child view once per inflated row, so binding reuses them. roamingView stays a
         * plain View because only its visibility changes.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.view_detalization_name);
            phoneView = (TextView) itemView.findViewById(R.id.view_detalization_phone);
            textView = (TextView) itemView.findViewById(R.id.view_detalization_desc);
            durationView = (TextView) itemView.findViewById(R.id.view_detalization_duration);
            dateView = (TextView) itemView.findViewById(R.id.view_detalization_date);
            priceView = (TextView) itemView.findViewById(R.id.view_detalization_price);
            roamingView = itemView.findViewById(R.id.view_detalization_roaming);
            imageView = (ImageView) itemView.findViewById(R.id.view_detalization_image);
        }
    }

    private boolean isNumber(String text) {
        return true;
    }

    /**
     * Reads the duration value in each type's unit: call time via getCallDuration for voice,
     * megabytes via format2 for data, and a whole count for SMS, where intValue drops any
     * fraction. Any other type gives an empty string.
     */
    private String getDuration(final Detalization detalization, final Context context) {
        StringBuilder builder = new StringBuilder("");
        switch (detalization.getTrafficType()) {
            case VOICE:
                builder.append(FormatUtils.getCallDuration(detalization.getDuration()));
                break;
            case DATA:
                builder.append(FormatUtils.format2(detalization.getDuration())).append(context.getString(R.string.unit_mb));
                break;
            case SMS:
                builder.append(detalization.getDuration().intValue()).append(context.getString(R.string.unit_sms));
                break;
        }
        return builder.toString();
    }

    /**
     * Queries the PhoneLookup filter for the number and builds a Contact from the first match,
     * then decodes its photo. Returns null when no row matches, when the cursor is null, or when
     * the query or the read throws. A failed read is logged with its exception; a failed query is
     * logged with a fixed message.
     */
    public Contact getContactInfo(String number, Context mContext) {
        String str = number;
        // "77" followed by nine digits: drop the leading 7 before the lookup
        if (str.matches("^7{2}\\d{9}")) {
            // For example, "77123456789" is looked up as "7123456789".
            str = str.substring(1);
        }

        // Uri.encode escapes characters such as "+", so the number stays one path segment of the
        // filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(str));
        Cursor cursor = null;
        try {
            // NORMALIZED_NUMBER exists only from API 16, so older devices read NUMBER. The index
            // reads below (0, 1, 2) depend on this projection order.
            cursor = mContext.getContentResolver()
                    .query(
                            uri,
                            new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? PhoneLookup.NORMALIZED_NUMBER : PhoneLookup.NUMBER},
                            null,
                            null,
                            null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        Contact contact = new Contact(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
                        contact.setImg(BitmapFactory.decodeStream(openPhoto(contact.getId(), mContext)));
                        // The cursor is closed here on the match path; every other path, including
                        // a read that threw, falls through to the close below.
                        cursor.close();
                        return contact;
                    }
                } catch (Exception e) {
                    T2Log.e("Contact", e);
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // Any exception from the query ends here, for example one raised without contacts
            // permission, and the method returns null.
            T2Log.e("Access to contacts denied");
        }

        return null;
    }


    /**
     * Builds the contact's content URI from its id and opens its stored photo;
     * Contacts.openContactPhotoInputStream returns null when the contact has no photo.
     */
    public InputStream openPhoto(long contactId, final Context mContext) {
        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
        return Contacts.openContactPhotoInputStream(mContext.getContentResolver(), contactUri);
    }

    /**
     * One contacts match: the id used for the photo lookup, the display name, the number column
     * chosen by API level, and the decoded photo.
     */
    private class Contact {
        private long id;
        private String name;
        private String phone;
        private Bitmap img;

        public Contact(long id, String name, String phone) {
            this.id = id;
            this.name = name;
            this.phone = phone;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public Bitmap getImg() {
            return img;
        }

        public void setImg(Bitmap img) {
            this.img = img;
        }

        @Override
        public String toString() {
            return "Contact{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", phone='" + phone + '\'' +
                    ", img=" + img +
                    '}';
        }
    }

}
