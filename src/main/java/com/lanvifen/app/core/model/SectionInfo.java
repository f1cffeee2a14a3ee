package com.lanvifen.app.core.model;

import android.text.Html;
import android.text.Spanned;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/***
 * Class represents the accordion section which has method of passing HTML formatted data
 *
 */
public class SectionInfo extends Section {
    /***
     * The HTML text as field. Field JSON deserialization
     */
    @JsonProperty("text")
    private String text;

    /***
     * The HTML text deserialized to Spanned object. Field {@link #text} is source of the value
     */
    @JsonIgnore
    private Spanned htmlText;

    /***
     * Constructor for JSON deserialization
     */
    public SectionInfo() {
    }

    /***
     * Constructor for standard usage in application;
     * @param id Section id.
     * @param title Section title.
     * @param text Section. HTML formatted text.
     */
    public SectionInfo(Long id, String title, String text) {
        super(id, title);
        this.text = text;
    }

    /**
     * Getter of text
     *
     * @return text
     */
    public String getText() {
        return text;
    }

    /**
     * Getter of htmlText to provide opportunity of use the text straight into the views.
     * Source of the data is text field
     *
     * @return HTML text
     */
    public Spanned getHtmlText() {
        // Parsed on first access and cached in htmlText; later calls reuse the cached value.
        if (htmlText == null) {
            htmlText = Html.fromHtml(text);

        }
        return htmlText;
    }

    /**
     * The method of accessing the field information. SectionInfo contain raw html String. You can get by {@link
     * #getHtmlText()} method
     *
     * @return 1
     */
    @Override
    public int getChildCount() {
        return 1;
    }

    /***
     * {@inheritDoc}
     */
    @Override
    public Spanned getChild(int position) {
        // Only position 0 exists. Any other position returns null instead of throwing.
        return position == 0 ? getHtmlText() : null;
    }

}
