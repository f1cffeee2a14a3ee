/*
 * Adapts a list of FAQ category wrappers to an ExpandableListView. Each wrapper becomes a group
 * row titled with its category, and each of its entries becomes a child row showing the entry's
 * question. Both row kinds are built through the same GroupViewHolder, so a recycled view can come
 * from either kind. Backgrounds are chosen so the first and last groups and the final child of the
 * final group get edge styling. The constructor keeps the caller's list by reference, so a caller
 * that changes it in place must call notifyDataSetChanged to redraw.
 */
package com.lanvifen.app.ui.main.screen.faq.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.wrapper.FaqListWrapper;
import com.lanvifen.app.core.utils.TableBackgroundUtils;
import com.lanvifen.app.core.viewholder.GroupViewHolder;

import java.util.List;

public class FaqAdapter extends BaseExpandableListAdapter {
    private static final Typeface TYPEFACE_NORMAL = Typeface.create((String) null, Typeface.NORMAL);

    private Context context;
    private List<FaqListWrapper> faqListWrappers;
    
    public FaqAdapter(List<FaqListWrapper> faqListWrappers, Context context) {
        this.faqListWrappers = faqListWrappers;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so the list view shows nothing instead of throwing.
        return this.faqListWrappers == null ? 0 : this.faqListWrappers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only a null list is guarded here; groupPosition must be a valid index into the list.
        return this.faqListWrappers == null ? 0 : this.faqListWrappers.get(groupPosition).getChildCount();
    }

    @Override
    public String getGroup(int groupPosition) {
        return this.faqListWrappers == null ? null : this.faqListWrappers.get(groupPosition).getCat();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.faqListWrappers == null ? null : this.faqListWrappers.get(groupPosition).getChild(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions. Because hasStableIds returns false, the list view does not rely
        // on them staying the same across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Children in different groups share ids here, since only childPosition is used.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder = GroupViewHolder.getInstance(parent, convertView);
        
        viewHolder.getTitleView().setText(this.getGroup(groupPosition));
        viewHolder.setOpened(isExpanded);
        // The background depends on expanded state and on edge position. For example, with 3
        // groups, position 0 passes first=true, and position 2 passes last=true because
        // getGroupCount() - 1 is 2.
        viewHolder.getItemView().setBackgroundResource(TableBackgroundUtils.getGroupBackground(
                isExpanded, groupPosition == 0, groupPosition == this.getGroupCount() - 1));
        
        return viewHolder.getItemView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder = GroupViewHolder.getInstance(parent, convertView);
        
        // Group and child rows share one holder type, so the typeface and indicator are set on
        // every child bind. Otherwise a recycled view could keep the look it was given elsewhere.
        viewHolder.getTitleView().setTypeface(TYPEFACE_NORMAL);
        viewHolder.getTitleView().setText(faqListWrappers.get(groupPosition).getChild(childPosition).getQuestion());
        viewHolder.getIndicatorView().setImageResource(R.drawable.ic_arrow_right);
        // Only the last child of the last group gets the closing background. For example, with 2
        // groups where group 1 has 3 children, only (1, 2) passes true.
        viewHolder.getItemView().setBackgroundResource(TableBackgroundUtils.getChildBackground(
                groupPosition == this.getGroupCount() - 1 && childPosition == this.getChildrenCount(groupPosition) - 1));
        
        return viewHolder.getItemView();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach the list's OnChildClickListener.
        return true;
    }
}
