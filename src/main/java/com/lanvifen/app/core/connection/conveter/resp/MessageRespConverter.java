/*
 * Gives JacksonRespConverter a List<Message> TypeReference, so the inherited get() parses the
 * response body as an array of Message objects.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.Message;

import java.util.List;

public class MessageRespConverter extends JacksonRespConverter<List<Message>> {

    @Override
    public TypeReference<List<Message>> getType() {
        return new TypeReference<List<Message>>() {
        };
    }
}
