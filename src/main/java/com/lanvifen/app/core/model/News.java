package com.lanvifen.app.core.model;

import android.text.Html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * One news item. JSON fields: id, title, date ("yyyy-MM-dd"), content (HTML), imgUrl.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class News {
    private Long id;
    private String title;
    private Date date;
    private String content;
    private String imgUrl;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    /**
     * The content rendered from its HTML, so that its links can be followed.
     */
    public CharSequence getContent() {
        return content != null ? Html.fromHtml(content) : null;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
