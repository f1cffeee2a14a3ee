/*
 * Backs the horizontal strip of resources inside one traffic-type group. setResources replaces the
 * list and redraws the strip. onCreateViewHolder inflates view_resource, and onBindViewHolder
 * passes the resource at each position to that view.
 */
package com.lanvifen.app.ui.main.screen.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.Resource;
import com.lanvifen.app.ui.main.screen.account.view.ResourceView;

import java.util.List;

public class ResourceContainerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is kept as the reference given, and it is null until setResources runs.
     * getItemCount reads its size, so a list must be set before the RecyclerView asks for items.
     */
    List<Resource> resources;

    public void setResources(List<Resource> resources) {
        this.resources = resources;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_resource, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The root of view_resource is cast to ResourceView. The holder keeps no other view
        // references, so binding works only through itemView.
        ResourceView resourceView = (ResourceView) holder.itemView;
        resourceView.setResource(resources.get(position));
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
