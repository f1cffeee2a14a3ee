/*
 * Renders one offer: a header image, a title, HTML header text, a vertical list of lines that each
 * have an optional icon and HTML text, then HTML footer text and a footer image. The offer comes
 * from the "offer" parcelable argument and is saved under the same key when state is saved.
 * initializeView must run before setOffer, because setOffer writes into the views that
 * initializeView looks up. Images load through Picasso, and links inside the HTML text are made
 * clickable with LinkMovementMethod.
 */
package com.lanvifen.app.ui.main.screen.offer.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanvifen.app.R;
import com.lanvifen.app.core.model.OfferLine;
import com.lanvifen.app.core.model.wrapper.OfferWrapper;
import com.lanvifen.app.ui.main.Fragment;

public class OfferDetailsFragment extends Fragment {

    /**
     * Made visible by each setOffer call.
     */
    private View mainView;

    private ImageView headerImage;
    private TextView titleView;
    private TextView headerView;
    private LinearLayout lines;
    private TextView footerView;
    private ImageView footerImage;

    /**
     * This is protected so that LoadableOfferDetailsFragment can replace it with a fetched offer;
     * setOffer reads the line list from this field.
     */
    protected OfferWrapper offer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        offer = retrieveParcelable(savedInstanceState, "offer");
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry a non-null "offer", since setOffer dereferences it without a
        // check; this replaces any value restored in onCreate.
        offer = getArguments().getParcelable("offer");

        View view = initializeView(inflater, container);
        setOffer(offer, inflater);
        return view;
    }

    protected void setOffer(OfferWrapper offer) {
        setOffer(offer, LayoutInflater.from(getContext()));
    }

    protected void setOffer(OfferWrapper offer, LayoutInflater inflater) {
        mainView.setVisibility(View.VISIBLE);

        // The image is hidden when its URL is null or empty, or when starting the Picasso request
        // throws. A download that fails after it starts does not hide it, because Picasso's into
        // is asynchronous.
        if (!loadImageInto(offer.getOffer().getHeaderImageUrl(), headerImage)) {
            headerImage.setVisibility(View.GONE);
        }

        // A null title, or null header text below, leaves the text the view already had.
        if (offer.getOffer().getTitle() != null) {
            titleView.setText(offer.getOffer().getTitle());
        }
        if (offer.getOffer().getHeaderText() != null) {
            headerView.setText(Html.fromHtml(offer.getOffer().getHeaderText()));
        }

        // One params object is shared by every added line: full width, height that wraps the
        // content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, getResources().getDimension(R.dimen.common_side_margin));
        // The old lines are cleared so that a repeated setOffer call, such as a reload in the
        // subclass, does not append duplicates.
        lines.removeAllViews();

        if (this.offer.getLines() != null) {
            for (OfferLine offerLine : this.offer.getLines()) {
                // The line is inflated against lines with attachToRoot false, so the parent is
                // used for its layout but the view is attached only by the addView call below.
                LinearLayout line = (LinearLayout) inflater.inflate(R.layout.view_offer_line, lines, false);

                ImageView icon = (ImageView) line.findViewById(R.id.view_offer_icon);
                TextView lineText = (TextView) line.findViewById(R.id.view_offer_line);

                // The icon is hidden for a null URL; an empty URL or a throwing load also hides
                // it, because loadImageInto returns false for those.
                if (offerLine.getImageUrl() == null || loadImageInto(offerLine.getImageUrl(), icon) == false) {
                    icon.setVisibility(View.GONE);
                }
                if (offerLine.getLine() != null) {
                    lineText.setMovementMethod(LinkMovementMethod.getInstance());
                    lineText.setText(Html.fromHtml(offerLine.getLine()));
                }

                lines.addView(line, params);
            }
        }
        if (offer.getOffer().getFooterText() != null) {
            footerView.setText(Html.fromHtml(offer.getOffer().getFooterText()));
        }

        if (!loadImageInto(offer.getOffer().getFooterImageUrl(), footerImage)) {
            footerImage.setVisibility(View.GONE);
        }
    }

    /**
     * The views are cached in fields for later setOffer calls. LoadableOfferDetailsFragment calls
     * this directly instead of the parent onCreateView.
     */
    protected View initializeView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.view_offer_details, container, false);
        mainView = view.findViewById(R.id.view_offer_container);
        headerImage = (ImageView) view.findViewById(R.id.view_offer_header_image);
        titleView = (TextView) view.findViewById(R.id.view_offer_title);
        headerView = (TextView) view.findViewById(R.id.view_offer_header);
        lines = (LinearLayout) view.findViewById(R.id.view_offer_lines);
        footerView = (TextView) view.findViewById(R.id.view_offer_footer);
        footerImage = (ImageView) view.findViewById(R.id.view_offer_footer_image);

        // This makes links in the HTML header and footer clickable; lines get the same treatment
        // in setOffer.
        headerView.setMovementMethod(LinkMovementMethod.getInstance());
        footerView.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    /**
     * Returns true as soon as a Picasso request has been queued for a non-empty URL. It returns
     * false for null or "" and for any exception thrown while the request is being built; for
     * example, "" gives false and the caller hides the view.
     */
    private boolean loadImageInto(String imageUrl, ImageView imageView) {
        try {
            if (imageUrl != null && imageUrl.isEmpty() == false) {
                Picasso.with(getContext()).load(imageUrl).into(imageView);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This uses the key that onCreate reads back through retrieveParcelable.
        outState.putParcelable("offer", offer);
    }

    @Override
    public Integer getTitle() {
        return R.string.mnu_offers;
    }

}
