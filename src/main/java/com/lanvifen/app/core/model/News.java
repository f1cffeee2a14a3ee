package com.lanvifen.app.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * One news item. JSON fields: id, title, date ("yyyy-MM-dd"), content, imgUrl.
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

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
