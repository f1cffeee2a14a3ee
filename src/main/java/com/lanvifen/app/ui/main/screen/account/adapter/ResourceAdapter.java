/*
 * Shows one list row per traffic-type group of resources. Each row is a container with a title and
 * a horizontal RecyclerView. getView writes the group key's text into the title and hands the
 * group's resource list to that row's nested ResourceContainerAdapter. The ViewHolder is built
 * once per inflated row and stored as the row's tag, so a recycled row reuses its title view and
 * nested adapter without looking them up again.
 */
package com.lanvifen.app.ui.main.screen.account.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.Resource;
import com.lanvifen.app.core.type.TrafficType;

import java.util.List;
import java.util.Map;

public class ResourceAdapter extends ArrayAdapter<Map.Entry<TrafficType, List<Resource>>> {
    /**
     * This is the same list passed to super. The fragment changes it in place and then calls
     * notifyDataSetChanged, and getView reads groups from it by position.
     */
    private List<Map.Entry<TrafficType, List<Resource>>> resources;

    public ResourceAdapter(Activity context, int textViewResourceId, List<Map.Entry<TrafficType, List<Resource>>> resources) {
        super(context, textViewResourceId, resources);
        this.resources = resources;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LinearLayout resView = (LinearLayout) view;
        Map.Entry<TrafficType, List<Resource>> resGroup = resources.get(position);

        // Only a fresh row is inflated. A recycled view already carries the ViewHolder tag set in
        // getResourceContainer, and the cast below depends on that tag.
        if (resView == null) {
            resView = getResourceContainer(viewGroup);
        }
        ViewHolder holder = (ViewHolder) resView.getTag();

        holder.title.setText(resGroup.getKey().getStrings());
        holder.setResources(resGroup.getValue());
        return resView;
    }

    private LinearLayout getResourceContainer(ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout retVal = (LinearLayout) inflater.inflate(R.layout.view_resource_container, viewGroup, false);
        // The holder is attached as the tag before the row is returned, so every row getView
        // handles has one.
        retVal.setTag(new ViewHolder(retVal));
        return retVal;
    }

    public static class ViewHolder {
        private TextView title;
        private RecyclerView container;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.res_group_name);
            container = (RecyclerView) view.findViewById(R.id.resource_container);
            container.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Each row owns its own nested adapter. setResources reaches it through getAdapter and
            // casts it, so that adapter must stay a ResourceContainerAdapter.
            container.setAdapter(new ResourceContainerAdapter());
        }

        public void setResources(List<Resource> resources) {
            ((ResourceContainerAdapter) container.getAdapter()).setResources(resources);
        }
    }

}
