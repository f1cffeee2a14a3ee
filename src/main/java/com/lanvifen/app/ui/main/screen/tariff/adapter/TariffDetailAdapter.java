/*
 * Feeds an expandable list from a list of Section objects. Each section is a group row, and each
 * child is either a CharSequence of info text or a TariffDetailsList of prices. getChildType picks
 * a card layout from the child's runtime class. getChildView inflates that card once, keeps its
 * holder in the view tag and reuses it for recycled views through the shared setData method. The
 * list is held by reference, so changes to it appear after notifyDataSetChanged. Backgrounds are
 * chosen by whether a row belongs to the last group, so the table's bottom edge closes there.
 */
package com.lanvifen.app.ui.main.screen.tariff.adapter;

import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.Section;
import com.lanvifen.app.core.model.wrapper.TariffDetailsList;
import com.lanvifen.app.core.type.TariffItemType;
import com.lanvifen.app.core.utils.TableBackgroundUtils;
import com.lanvifen.app.core.viewholder.GroupViewHolder;
import com.lanvifen.app.ui.main.screen.tariff.PriceView;

import java.util.List;

/**
 * Adapter to show sections of detail tariff plan.
 */
public class TariffDetailAdapter extends BaseExpandableListAdapter {
    /**
     * View type ids must stay within 0 to getChildTypeCount() minus one, because the list view
     * recycles child views by these values.
     */
    private static final int VIEW_DETAILS_LIST = 0;
    private static final int VIEW_DETAILS_INFO = 1;
    private Context context;
    private List<Section> sections;

    public TariffDetailAdapter(Context context, List<Section> sections) {
        this.context = context;
        this.sections = sections;
    }

    @Override
    public int getChildTypeCount() {
        // Must equal the number of distinct values getChildType can return, which here is the two
        // constants.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        Object child = getChild(groupPosition, childPosition);
        // Any CharSequence gets the info card, whose holder casts the data to Spanned, so info
        // children must be Spanned.
        if (child instanceof CharSequence) {
            return VIEW_DETAILS_INFO;
        } else if (child instanceof TariffDetailsList) {
            return VIEW_DETAILS_LIST;
        } else {
            // Sections may hold only the two child kinds above; any other class throws here and
            // from getChildView.
            throw new IllegalStateException("Child element is instance of not supported class!");
        }
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return sections.get(groupPosition).getChildCount();
    }

    @Override
    public Section getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).getChild(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition * childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Section section = getGroup(groupPosition);
        GroupViewHolder viewHolder = GroupViewHolder.getInstance(parent, convertView);
        viewHolder.setOpened(isExpanded);
        viewHolder.getTitleView().setText(section.getTitle());
        // The last flag is true only for the final section, so only that group header gets the
        // closing background.
        viewHolder.getItemView().setBackgroundResource(TableBackgroundUtils.getGroupBackground(isExpanded, false, groupPosition == (getGroupCount() - 1)));
        // return constructed view
        return viewHolder.getItemView();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Object child = getChild(groupPosition, childPosition);

        AViewHolder viewHolder;
        // Inflation happens only when there is no recycled view; the switch picks the card layout
        // matching the child's type.
        if (convertView == null) {
            View view;
            switch (getChildType(groupPosition, childPosition)) {
                case VIEW_DETAILS_INFO:
                    view = LayoutInflater.from(context).inflate(R.layout.view_tariff_details_info_card, parent, false);
                    viewHolder = new InfoViewHolder(view);
                    view.setTag(viewHolder);
                    break;
                case VIEW_DETAILS_LIST:
                    view = LayoutInflater.from(context).inflate(R.layout.view_tariff_details_card, parent, false);
                    viewHolder = new ViewHolder(view);
                    view.setTag(viewHolder);
                    break;
                default:
                    throw new IllegalStateException("Child element is of unregistered type");
            }
            convertView = view;
        } else {
            // A recycled view always comes from the same child type, so the tagged holder matches
            // the child's class.
            viewHolder = (AViewHolder) convertView.getTag();
        }
        // fill elements
        viewHolder.setData(child);
        // True only for the final child of the final group: with 3 groups and 4 children in the
        // last one, only (2, 3) qualifies.
        boolean isLastElement = (groupPosition == (getGroupCount() - 1)) && childPosition == (getChildrenCount(groupPosition) - 1);
        int background = TableBackgroundUtils.getChildBackground(isLastElement);
        convertView.setBackgroundResource(background);
        // return constructed view
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children don't react as list items; taps on links in info text are handled by the text
        // view's movement method.
        return false;
    }

    private static int getTypeName(int type) {
        // Maps a category id to the string resource id of its title, which setText then resolves.
        return TariffItemType.getById(type).getTitle();
    }

    public static abstract class AViewHolder {

        protected View itemView;

        public AViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Receives the raw object from getChild; each subclass casts it to the type its layout
         * shows.
         */
        public abstract void setData(Object data);
    }

    public static class InfoViewHolder extends AViewHolder {

        TextView textView;

        public InfoViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.view_tariff_details_card_info_text);
            // Lets links inside the spanned text respond to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public void setData(Object data) {
            textView.setText((Spanned) data);
        }
    }

    public static class ViewHolder extends AViewHolder {

        TextView titleView;
        LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.view_tariff_details_card_title);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.view_tariff_details_card_container);
        }

        @Override
        public void setData(Object data) {
            // clear all elements
            TariffDetailsList details = (TariffDetailsList) data;
            titleView.setText(getTypeName(details.getCat()));
            // A recycled holder still has the rows of its previous data, so they are removed
            // before new rows are added.
            if (linearLayout.getChildCount() > 0) {
                linearLayout.removeAllViewsInLayout();
            }
            // generate rows of subelements with prices
            final int columns = 2;
            // Rounds up, so 5 details give 3 rows and 0 details give none, leaving the container
            // empty.
            int rowCount = (int) Math.ceil(details.getDtls().size() * 1.0 / columns);
            // go trough all rows
            for (int i = 0; i < rowCount; i++) {
                // inflate row of prices
                LinearLayout linearRow = (LinearLayout) LayoutInflater.from(linearLayout.getContext())
                        .inflate(R.layout.view_tariff_row, linearLayout, false);
                // A weight of 1 on every cell gives each cell of a row an equal share of its
                // width.
                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                // go through all subelements/columns of prices in the row
                int j;
                // Row i covers indexes i*2 and i*2+1, capped at the list size: for 5 details, row
                // 2 holds only index 4.
                for (j = i * columns; j < (i + 1) * columns && j < details.getDtls().size(); j++) {
                    // create element of prices
                    PriceView priceView = new PriceView(linearRow.getContext(), details.getDtls().get(j));
                    linearRow.addView(priceView, childParams);
                }
                // fill row when number of elements is less than number of columns
                if (j < (i + 1) * columns) {
                    View view = new View(linearRow.getContext());
                    linearRow.addView(view, childParams);
                }
                linearLayout.addView(linearRow);
            }
        }
    }
}
