package com.lanvifen.app.ui.main.screen.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.MenuOption;

import java.util.List;

/**
 * Drawer rows over the caller's list, which it may refill in place. Each row shows the option's
 * text, its icon (the pressed one on the selected row) and its count when above zero.
 */
public class MenuAdapter extends BaseAdapter {

    private final Context context;
    private final List<MenuOption> options;
    /**
     * Index of the highlighted option, -1 for none. The first option (the dashboard shown at
     * start) is highlighted at first.
     */
    private int selected = 0;

    public MenuAdapter(Context context, List<MenuOption> options) {
        this.context = context;
        this.options = options;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public MenuOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.view_menu_item, parent, false);
        MenuOption option = getItem(position);
        boolean isSelected = position == selected;

        TextView text = (TextView) view.findViewById(R.id.menu_item_text);
        text.setText(option.getName());
        text.setTextColor(context.getResources().getColor(isSelected ? R.color.cyan : R.color.colorBlack));
        ((ImageView) view.findViewById(R.id.menu_item_icon)).setImageResource(isSelected
                ? option.getType().getResourcePressed() : option.getType().getResourceNormal());
        TextView count = (TextView) view.findViewById(R.id.menu_item_count);
        count.setText(String.valueOf(option.getCount()));
        count.setVisibility(option.getCount() > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
