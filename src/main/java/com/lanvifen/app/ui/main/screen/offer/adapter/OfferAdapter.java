/*
 * Backs a grid with the caller's list of wrappers and shows each one's inner Offer. Cells are
 * reused through convertView, and Picasso fetches images asynchronously.
 */
package com.lanvifen.app.ui.main.screen.offer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.Offer;
import com.lanvifen.app.core.model.wrapper.OfferWrapper;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Offer grid cells over the caller's list: the offer's mini image and its title.
 */
public class OfferAdapter extends BaseAdapter {

    /**
     * Held by reference, so the caller must call notifyDataSetChanged after changing the list.
     */
    private final List<OfferWrapper> offers;

    public OfferAdapter(List<OfferWrapper> offers) {
        this.offers = offers;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public OfferWrapper getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.view_offer_item, parent, false);
        Offer offer = getItem(position).getOffer();
        ((TextView) view.findViewById(R.id.offer_item_title)).setText(offer.getTitle());
        ImageView image = (ImageView) view.findViewById(R.id.offer_item_image);
        // Picasso only gets a non-empty URL. Otherwise the image is cleared, so a reused cell does
        // not keep the previous offer's picture.
        if (offer.getMiniImageUrl() != null && !offer.getMiniImageUrl().isEmpty()) {
            Picasso.with(image.getContext()).load(offer.getMiniImageUrl()).into(image);
        } else {
            image.setImageDrawable(null);
        }
        return view;
    }
}
