/*
 * Backs an expandable list that shows a country's roaming data as one table made of two sections.
 * Group positions below services.size() are service rows with no children. The positions after
 * them map to ServicePrice groups whose children are TrafficPrice rows. For example, with 2
 * services and 3 price groups there are 5 groups, and group 3 maps to prices index 1. The lists
 * are held by reference, so the owner edits them and calls notifyDataSetChanged. Subclasses supply
 * the ServiceCheckedChangeListener reaction, which each ServiceViewHolder receives through this
 * adapter.
 */
package com.lanvifen.app.ui.main.screen.roaming.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.Service;
import com.lanvifen.app.core.model.ServicePrice;
import com.lanvifen.app.core.model.TrafficPrice;
import com.lanvifen.app.core.utils.TableBackgroundUtils;
import com.lanvifen.app.core.viewholder.GroupViewHolder;
import com.lanvifen.app.core.viewholder.ServiceCheckedChangeListener;
import com.lanvifen.app.core.viewholder.ServiceViewHolder;

import java.util.List;

public abstract class RoamingAdapter extends BaseExpandableListAdapter implements ServiceCheckedChangeListener {
	private static final int GROUP_SERVICE = 0;
	private static final int GROUP_PRICE = 1;

	private List<Service> services;
	private List<ServicePrice> prices;
	private Context context;

	public RoamingAdapter(List<Service> services, List<ServicePrice> prices, Context context) {
		this.services = services;
		this.prices = prices;
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return services.size() + prices.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int index = groupPosition - services.size();
		// Service positions give a negative index and so have no children, for example group 1
		// with 2 services gives -1.
		return index < 0 ? 0 : prices.get(index).getPrices().size();
	}

	@Override
	public int getGroupTypeCount() {
		// Two group view types let the list hand getGroupView only a convertView of the matching
		// layout, so the holder casts below hold.
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return groupPosition < services.size() ? GROUP_SERVICE : GROUP_PRICE;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns a Service for service rows but the group's name String for price rows, which
		// getPriceView relies on when it casts.
		return groupPosition < services.size() ? services.get(groupPosition) : prices.get(groupPosition - services.size()).getServiceName();
	}

	@Override
	public TrafficPrice getChild(int groupPosition, int childPosition) {
		return groupPosition < services.size() ? null : prices.get(groupPosition - services.size()).getPrices().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within their group, which is consistent with hasStableIds
		// returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public int getBackground(int groupPosition, boolean isExpanded) {
		// The rounded bottom drawable goes only on the final group while it is collapsed. With 5
		// groups, group 4 collapsed gets the bottom drawable and group 3 gets the middle one.
		// Service rows always pass false for isExpanded.
		return (groupPosition + 1 == getGroupCount()) && !isExpanded ? R.drawable.table_bg_bottom_gray : R.drawable.table_bg_middle_gray;
	}

	private View getServiceView(int groupPosition, View convertView, ViewGroup parent) {
		ServiceViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.view_expandable_body, parent, false);
			// The holder gets this adapter as its listener, so toggling a service reaches the
			// subclass's onCheckedChangeListener.
			holder = new ServiceViewHolder(convertView, this);
			convertView.setTag(holder);
		} else {
			holder = (ServiceViewHolder) convertView.getTag();
		}

		Service service = services.get(groupPosition);
		holder.setService(service);
		convertView.setBackgroundResource(getBackground(groupPosition, false));
		return convertView;
	}

	private View getPriceView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder = GroupViewHolder.getInstance(parent, convertView);

		viewHolder.getTitleView().setText((String) getGroup(groupPosition));
		viewHolder.setOpened(isExpanded);

		// Price headers pick their shape from three facts: whether they are expanded, whether they
		// are the first group and whether they are the last group.
		viewHolder.getItemView().setBackgroundResource(
				TableBackgroundUtils.getGroupBackground(isExpanded,
						groupPosition == 0, groupPosition == getGroupCount() - 1));
		return viewHolder.getItemView();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Stays null only for a type outside the two constants, which getGroupType never returns.
		View view = null;

		switch (getGroupType(groupPosition)) {
			case GROUP_SERVICE:
				view = getServiceView(groupPosition, convertView, parent);
				break;
			case GROUP_PRICE:
				view = getPriceView(groupPosition, isExpanded, convertView, parent);
				break;
		}

		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.view_roaming_price_row, parent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.setPrice(getChild(groupPosition, childPosition));
		// Only the last child of the last group is flagged, so only that row closes the table.
		holder.getItemView().setBackgroundResource(
				TableBackgroundUtils.getChildBackground(
						groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(groupPosition) - 1)
		);

		return holder.getItemView();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public static class ViewHolder {
		private View itemView;
		private TextView textView;
		private TextView priceView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
			this.textView = (TextView) itemView.findViewById(R.id.view_roaming_price_row_text);
			this.priceView = (TextView) itemView.findViewById(R.id.view_roaming_price_row_price);
		}

		public void setPrice(TrafficPrice price) {
			textView.setText(price.getTrafficName());
			// The amount's toString is joined directly to the tenge unit string, with no separator
			// added here.
			priceView.setText(price.getPrice().toString() + priceView.getContext().getString(R.string.unit_tenge));
		}

		public View getItemView() {
			return itemView;
		}
	}
}
