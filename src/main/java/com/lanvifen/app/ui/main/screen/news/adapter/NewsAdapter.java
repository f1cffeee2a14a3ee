/*
 * Shows news items as collapsible cards: a header with title and date, and a body with linked text
 * and an optional image loaded by Picasso. Which rows are expanded is kept as one set of adapter
 * positions that every view holder reads, so the state survives view recycling. Tapping a header
 * toggles its position in the set and restyles the card at once. Backgrounds depend on whether a
 * row is open, first or last.
 */
package com.lanvifen.app.ui.main.screen.news.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanvifen.app.R;
import com.lanvifen.app.core.model.News;
import com.lanvifen.app.core.utils.FormatUtils;
import com.lanvifen.app.core.utils.TableBackgroundUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    private List<News> newsList;

    /**
     * Holds positions of expanded cards, not news ids, and nothing here clears it when the list
     * contents change.
     */
    private Set<Integer> isOpened;

    public NewsAdapter(List<News> dataList) {
        this.newsList = dataList;
        isOpened = new HashSet<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_news_card, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final News news = newsList.get(position);
        viewHolder.setData(news, position);
    }

    /**
     * Marks a position as expanded so the next bind of that row shows it open.
     */
    public void addOpened(int itemPosition) {
        isOpened.add(itemPosition);
    }

    @Override
    public int getItemCount() {
        return newsList != null ? newsList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView dateView;
        TextView textView;
        ImageView imageView;
        ImageView indicator;
        LinearLayout cardView;
        LinearLayout groupView;
        LinearLayout newsBody;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = (LinearLayout) itemView.findViewById(R.id.view_news_card);
            groupView = (LinearLayout) itemView.findViewById(R.id.view_group_title);
            titleView = (TextView) itemView.findViewById(R.id.view_news_title);
            newsBody = (LinearLayout) itemView.findViewById(R.id.view_news_body);
            indicator = (ImageView) itemView.findViewById(R.id.view_indicator);
            textView = (TextView) itemView.findViewById(R.id.view_news_text);
            dateView = (TextView) itemView.findViewById(R.id.view_news_date);
            imageView = (ImageView) itemView.findViewById(R.id.view_news_image);

            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        public void setData(News news, final int position) {
            titleView.setText(news.getTitle());
            dateView.setText(FormatUtils.formatDate_dd_mm_yyyy(news.getDate()));
            textView.setText(news.getContent());

            // A null or empty URL hides the image with GONE, so it takes no space. Visibility is
            // set on both branches because a recycled holder may have shown another row.
            if (news.getImgUrl() != null && !news.getImgUrl().isEmpty()) {
                imageView.setVisibility(View.VISIBLE);
                Picasso.with(imageView.getContext()).load(news.getImgUrl()).into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }

            // Restores the saved open state on each bind, since the holder may last have shown
            // another row.
            setOpen(isOpened.contains(position), position);

            // The listener captures the position from bind time, and toggling uses that value.
            groupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOpened.contains(position)) {
                        isOpened.remove(position);
                        setOpen(false, position);
                    } else {
                        isOpened.add(position);
                        setOpen(true, position);
                    }
                }
            });
        }

        /**
         * For example, an open card at position 0 of 3 gets the first-row open header background
         * and a visible body. A closed card at position 2 of 3 gets the last-row closed header and
         * a hidden body. Closed titles are light gray and open ones are black.
         */
        public void setOpen(boolean isOpen, int position) {
            groupView.setBackgroundResource(
                    TableBackgroundUtils.getGroupBackground(isOpen, position == 0, isLast(position))
            );
            newsBody.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            newsBody.setBackgroundResource(TableBackgroundUtils.getChildBackground(isLast(position)));
            indicator.setImageResource(isOpen ? R.drawable.ic_arrow_up : R.drawable.ic_arow_down);
            titleView.setTextColor(isOpen ? Color.BLACK : titleView.getContext().getResources().getColor(R.color.light_gray));
        }
    }

    /**
     * True only when the position equals the count minus one; on an empty list that value is -1.
     */
    public boolean isLast(int position) {
        return position == getItemCount() - 1;
    }
}
