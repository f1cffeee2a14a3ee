/*
 * Shows one card per ContactListWrapper: a header with the group name and a body holding one
 * ContactItemView per Contact. The adapter reads the list it was given, so the owner updates that
 * list and calls notifyDataSetChanged to refresh. Backgrounds depend on position, so the first
 * header and the last body get their own drawables.
 */
package com.lanvifen.app.ui.main.screen.contact.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.Contact;
import com.lanvifen.app.core.model.wrapper.ContactListWrapper;
import com.lanvifen.app.core.utils.TableBackgroundUtils;
import com.lanvifen.app.ui.main.screen.contact.ContactItemView;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    /**
     * Held by reference and not copied; getItemCount treats null as an empty list.
     */
    private List<ContactListWrapper> contactGroups;

    public ContactAdapter(List<ContactListWrapper> contactGroups) {
        this.contactGroups = contactGroups;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_contact_card, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        ContactListWrapper cg = contactGroups.get(i);
        viewHolder.titleView.setText(cg.getGroup());
        // The middle argument is true only for position 0, so the first header gets its own
        // background.
        viewHolder.headerView.setBackgroundResource(TableBackgroundUtils.getGroupBackground(true, i == 0, false));
        // A recycled holder still contains the previous group's children, so they are cleared
        // before the new item views are added; otherwise rows would pile up.
        viewHolder.linearLayout.removeAllViews();
        for (Contact con : cg.getContacts()) {
            ContactItemView contactView = new ContactItemView(viewHolder.linearLayout.getContext(), con);
            viewHolder.linearLayout.addView(contactView);
        }
        // With 5 groups, only position 4 gets the bottom background; positions 0 to 3 get the
        // middle one.
        viewHolder.linearLayout.setBackgroundResource(i == getItemCount() - 1 ? R.drawable.table_bg_bottom_white : R.drawable.table_bg_middle_white);
    }

    @Override
    public int getItemCount() {
        return contactGroups != null ? contactGroups.size() : 0;
    }

    /**
     * Caches the header, title and item container, looked up once per inflated card.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout headerView;
        TextView titleView;
        LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            headerView = (LinearLayout) itemView.findViewById(R.id.header);
            titleView = (TextView) itemView.findViewById(R.id.view_contact_card_title);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.view_contact_card_container);
        }
    }
}
