/*
 * Lists branches as collapsible cards: a header with title and city toggles a body with the HTML
 * snippet, a call row and a navigate row. Open state lives in the adapter's isOpened set, keyed by
 * position, so it outlives view recycling. onBindViewHolder hands each position to
 * ViewHolder.setData, which reapplies that state through setOpen. Clicks reach the hosting
 * Activity either as a tel: intent or as a broadcast carrying the branch id.
 */
package com.lanvifen.app.ui.main.screen.contact.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.MarkerPoint;
import com.lanvifen.app.core.utils.TableBackgroundUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {

    private List<MarkerPoint> branches;
    private Activity activity;
    /**
     * Positions of expanded cards. Because they are keyed by index and not by branch, replacing
     * the list keeps the same positions open.
     */
    private Set<Integer> isOpened;

    public ContactListAdapter(List<MarkerPoint> branches, Activity activity) {
        this.branches = branches;
        this.activity = activity;
        isOpened = new HashSet<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_branch_info, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        MarkerPoint branch = branches.get(i);
        viewHolder.setData(branch, i);
    }

    @Override
    public int getItemCount() {
        return branches != null ? branches.size() : 0;
    }

    /**
     * setOpen uses this to pick backgrounds for the final card; with 3 items, only position 2 is
     * last.
     */
    public boolean isLast(int i) {
        return i == getItemCount() - 1;
    }

    /**
     * Non-static, so the click handlers and setOpen can reach the adapter's activity, isOpened and
     * isLast.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout cardView;
        LinearLayout groupView;
        TextView titleView;
        LinearLayout cardBody;
        ImageView indicator;
        TextView textView;
        TextView branchCityView;
        LinearLayout phoneContainer;
        TextView phoneNumber;
        LinearLayout branchNavigate;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = (LinearLayout) itemView.findViewById(R.id.view_branch_card);
            groupView = (LinearLayout) itemView.findViewById(R.id.view_group_title);
            titleView = (TextView) itemView.findViewById(R.id.view_branch_title);
            cardBody = (LinearLayout) itemView.findViewById(R.id.view_branch_body);
            indicator = (ImageView) itemView.findViewById(R.id.view_indicator);
            textView = (TextView) itemView.findViewById(R.id.view_branch_text);
            branchCityView = (TextView) itemView.findViewById(R.id.view_branch_city);
            phoneContainer = (LinearLayout) itemView.findViewById(R.id.view_branch_call);
            phoneNumber = (TextView) itemView.findViewById(R.id.view_branch_phone);
            branchNavigate = (LinearLayout) itemView.findViewById(R.id.view_branch_navigate);
        }

        public void setData(final MarkerPoint branch, final int i) {
            titleView.setText(branch.getTitle());
            branchCityView.setText(branch.getCity());

            String phone = branch.getPhoneNumber();
            // A null number hides the call row. A recycled holder needs the explicit GONE, or the
            // previous branch's row and listener would stay visible.
            if (phone != null) {
                phoneContainer.setVisibility(View.VISIBLE);
                phoneNumber.setText(phone);
                phoneContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Opens the number through whichever app handles tel: URIs.
                        intent.setData(Uri.parse("tel:" + phone));
                        activity.startActivity(intent);
                    }
                });
            } else {
                phoneContainer.setVisibility(View.GONE);
            }

            branchNavigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sent as a broadcast, not as a direct call, so any receiver for this action
                    // gets the branch id under "markerId".
                    Intent intent = new Intent("com.lanvifen.SHOW_MARKER_POPUP");
                    intent.putExtra("markerId", branch.getId());
                    activity.sendBroadcast(intent);
                }
            });

            textView.setText(Html.fromHtml(branch.getSnippet()));
            // Stored state is applied on every bind, so a recycled view drops the previous
            // position's expanded look.
            setOpen(isOpened.contains(i), i);

            groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The set is updated before setOpen, so a later rebind of this position shows
                    // the same state.
                    if (isOpened.contains(i)) {
                        isOpened.remove(i);
                        setOpen(false, i);
                    } else {
                        isOpened.add(i);
                        setOpen(true, i);
                    }
                }
            });
        }

        /**
         * Derives every visual from isOpen and isLast: header background, body visibility, arrow
         * icon, and title and city color (black when open, light gray when closed). The body
         * background depends only on isLast, since the body is hidden when closed.
         */
        public void setOpen(boolean isOpen, int i) {
            groupView.setBackgroundResource(TableBackgroundUtils.getGroupBackground(isOpen, false, isLast(i)));
            cardBody.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            cardBody.setBackgroundResource(TableBackgroundUtils.getChildBackground(isLast(i)));
            indicator.setImageResource(isOpen ? R.drawable.ic_arrow_up : R.drawable.ic_arow_down);
            int textColor = isOpen ? Color.BLACK : titleView.getContext().getResources().getColor(R.color.light_gray);
            titleView.setTextColor(textColor);
            branchCityView.setTextColor(textColor);
        }
    }
}
