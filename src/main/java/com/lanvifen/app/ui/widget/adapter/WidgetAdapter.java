/*
 * Shows resources as tappable rows in a RecyclerView, with each row's title on a background chosen
 * by its position, and hands a tapped resource to the subclass through the abstract row-click
 * hook. The list is held by reference, so its owner changes it in place and then notifies the
 * adapter.
 */
package com.lanvifen.app.ui.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.Resource;

import java.util.List;

public abstract class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.ViewHolder>{
	private List<Resource> resources;
	private Context context;

	public WidgetAdapter(List<Resource> resources, Context context) {
		this.resources = resources;
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		//Inflate the layout, initialize the View Holder
		return new ViewHolder(
				LayoutInflater.from(
						viewGroup.getContext()
				).inflate(R.layout.widget_config_line, viewGroup, false)
		);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		final Resource resource = resources.get(position);
		// After the title, the background is picked by position: a lone row gets the full shape,
		// and otherwise the first row gets the header, the last the bottom and the rest the
		// middle, so three rows give header, middle, bottom.
		viewHolder.titleView.setText(resource.getTitle());

		// set background
		viewHolder.itemView.setBackgroundResource(
				resources.size() == 1 ? R.drawable.table_bg_full_white :
				position == 0 ? R.drawable.table_bg_header_white :
				position == resources.size()-1 ? R.drawable.table_bg_bottom_white : R.drawable.table_bg_middle_white
		);

		// The final resource captured above makes each listener report its own row's item.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRowClickListener(resource);
			}
		});
	}

	/**
	 * Called with the tapped row's resource; subclasses decide what a selection does.
	 */
	public abstract void onRowClickListener(Resource resource);

	@Override
	public int getItemCount() {
		// A null list counts as empty, so no rows are bound.
		return resources != null ? resources.size() : 0;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;

		public ViewHolder(View itemView) {
			super(itemView);
			// The row layout must contain widget_config_title; it is looked up once per holder,
			// not on every bind.
			titleView = (TextView) itemView.findViewById(R.id.widget_config_title);
		}
	}
}
