/*
 * Adapts groups of services into a sectioned list in which each ServiceWrapper is one section with
 * a header row and a row for each Service. Headers show the group's category on a background that
 * cycles through five colours, and body rows use a bottom background on a section's last row. Row
 * holders get this adapter as their ServiceCheckedChangeListener, so subclasses supply the
 * checked-change handler. Both view methods reuse recycled views through their tags.
 */
package com.lanvifen.app.ui.main.screen.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.application.SectionedArrayAdapter;
import com.lanvifen.app.core.model.Service;
import com.lanvifen.app.core.model.wrapper.ServiceWrapper;
import com.lanvifen.app.core.viewholder.ServiceCheckedChangeListener;
import com.lanvifen.app.core.viewholder.ServiceViewHolder;

import java.util.List;

public abstract class ServiceAdapter extends SectionedArrayAdapter<ServiceWrapper> implements ServiceCheckedChangeListener {

    /**
     * Picked by section index modulo five, so section 6 gets index 6 % 5 = 1, the orange header.
     */
    private final static int HEADERS [] = {
            R.drawable.table_bg_header_green,
            R.drawable.table_bg_header_orange,
            R.drawable.table_bg_header_blue,
            R.drawable.table_bg_header_black,
            R.drawable.table_bg_header_red
    };

    public class SectionViewHolder {
        RelativeLayout sectionBlockView;
        TextView        titleView;

        public SectionViewHolder(View view) {
            sectionBlockView = (RelativeLayout) view.findViewById(R.id.section_block);
            titleView = (TextView) view.findViewById(R.id.section_title);
        }
    }

    public ServiceAdapter(Context context, List<ServiceWrapper> objects) {
        // The layout passed to the superclass is not used by the view methods below, which inflate
        // their own layouts.
        super(context, R.layout.list_text_view, objects);
    }

    public int getHeader(int section) {
        return HEADERS[section%HEADERS.length];
    }

    public int getBody(int section, int row) {
        // For a section with 3 rows, row 2 gives 2+1 == 3 and gets the bottom background; rows 0
        // and 1 get the middle one.
        return (row+1 == rows.get(section).getNumberOfRows()) ? R.drawable.table_bg_bottom_gray : R.drawable.table_bg_middle_gray;
    }

    @Override
    public View getSectionView(int section, View headerView, ViewGroup parent) {
        SectionViewHolder holder;
        // A new view is inflated only when none is recycled; otherwise the holder stored in the
        // tag is reused.
        if (headerView == null) {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.view_section_header, parent, false);
            holder = new SectionViewHolder(headerView);
            headerView.setTag(holder);
        } else {
            holder = (SectionViewHolder) headerView.getTag();
        }

        holder.titleView.setText(rows.get(section).getCat());
        holder.sectionBlockView.setBackgroundResource(getHeader(section));
        return headerView;
    }

    @Override
    public View getBodyView(int section, int row, View convertView, ViewGroup container) {
        ServiceViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_expandable_body, container, false);
            // The adapter passes itself, so checked changes in a row reach the subclass's
            // onCheckedChangeListener.
            holder = new ServiceViewHolder(convertView, this);
            convertView.setTag(holder);
        } else {
            holder = (ServiceViewHolder) convertView.getTag();
        }

        Service service = rows.get(section).getChild(row);
        holder.setService(service);
        convertView.setBackgroundResource(getBody(section, row));
        return convertView;
    }
}
