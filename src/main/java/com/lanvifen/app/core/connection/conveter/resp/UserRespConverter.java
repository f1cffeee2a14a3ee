/*
 * Gives JacksonRespConverter the User type, so the response body is parsed as one User object.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.User;

public class UserRespConverter extends JacksonRespConverter<User> {

    @Override
    public TypeReference<User> getType() {
        return new TypeReference<User>() {
        };
    }
}
