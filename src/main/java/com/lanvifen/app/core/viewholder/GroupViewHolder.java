/*
 * Caches the title and indicator views of a group row so a list adapter can inflate the row once
 * and reuse it when the row is recycled. getInstance stores the holder as the view's tag and reads
 * it back later, and setOpened switches the arrow icon and title color between the open and closed
 * looks.
 */
package com.lanvifen.app.core.viewholder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvifen.app.R;

public class GroupViewHolder {

    private TextView titleView;
    private ImageView indicatorView;
    private View itemView;

    public GroupViewHolder(View view) {
        this.itemView = view;
        this.titleView = (TextView) view.findViewById(R.id.view_group_title);
        this.indicatorView = (ImageView) view.findViewById(R.id.view_indicator);
    }

    /**
     * A recycled convertView is expected to carry a holder in its tag, which holds only for rows
     * inflated here, because each new row gets its holder as the tag right after inflating.
     */
    public static GroupViewHolder getInstance(ViewGroup parent, View convertView) {
        GroupViewHolder viewHolder;
        if (convertView == null) {
            // inflate the layout
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_group_item, parent, false);
            viewHolder = new GroupViewHolder(view);
            view.setTag(viewHolder);
        } else {
            // reuse the holder stored on the recycled view
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        return viewHolder;
    }

    public void setOpened(boolean opened) {
        indicatorView.setImageResource(opened ? R.drawable.ic_arrow_up : R.drawable.ic_arow_down);
        // Open groups get a black title, and closed ones use the light_gray color resource.
        titleView.setTextColor(opened ? Color.BLACK : titleView.getContext().getResources().getColor(R.color.light_gray));
    }

    public View getItemView() {
        return itemView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ImageView getIndicatorView() {
        return indicatorView;
    }
}
