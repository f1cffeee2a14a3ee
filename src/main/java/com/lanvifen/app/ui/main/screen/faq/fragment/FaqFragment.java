/*
 * Shows one FAQ entry: the question as plain text, and the answer parsed from HTML with tappable
 * links. onCreateView reads the Faq from the "FAQ" argument, inflates the layout through
 * initializeView, then fills it through setFaq. Subclasses can call these two steps separately.
 */
package com.lanvifen.app.ui.main.screen.faq.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvifen.app.R;
import com.lanvifen.app.core.model.Faq;
import com.lanvifen.app.ui.main.Fragment;

public class FaqFragment extends Fragment {
    private TextView questionView;
    private TextView answerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The arguments bundle and its "FAQ" entry must both be present, or the calls below throw
        // a NullPointerException.
        Faq faq = (Faq) bundle.get("FAQ");

        this.setHasOptionsMenu(false);

        View view = initializeView(inflater, container);
        setFaq(faq);
        
        return view;
    }

    /**
     * This must run before setFaq, which writes to the views captured here.
     */
    protected View initializeView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.view_faq, container, false);

        questionView = (TextView) view.findViewById(R.id.view_faq_question);
        answerView = (TextView) view.findViewById(R.id.view_faq_answer);
        
        return view;
    }

    @Override
    public void onRefresh() {}

    protected void setFaq(Faq faq) {
        questionView.setText(faq.getQuestion());

        answerView.setText(Html.fromHtml(faq.getAnswer()));
        // Without LinkMovementMethod, links in the HTML answer would be displayed but would not
        // respond to taps.
        answerView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public Integer getTitle() {
        return R.string.mnu_faq;
    }
}
