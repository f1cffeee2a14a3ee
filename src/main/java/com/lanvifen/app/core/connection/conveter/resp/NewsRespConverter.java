/*
 * Gives JacksonRespConverter a List<News> TypeReference, so the inherited get() parses the
 * response as a JSON array of News.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.News;

import java.util.List;

public class NewsRespConverter extends JacksonRespConverter<List<News>> {

    @Override
    public TypeReference<List<News>> getType() {
        return new TypeReference<List<News>>() {
        };
    }
}
