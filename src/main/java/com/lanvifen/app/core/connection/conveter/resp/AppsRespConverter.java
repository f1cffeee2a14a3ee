/*
 * Gives JacksonRespConverter a List<App> TypeReference, so the inherited get() parses the response
 * body as a JSON array of App.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.App;

import java.util.List;

public class AppsRespConverter extends JacksonRespConverter<List<App>> {

    @Override
    public TypeReference<List<App>> getType() {
        return new TypeReference<List<App>>() {
        };
    }
}
