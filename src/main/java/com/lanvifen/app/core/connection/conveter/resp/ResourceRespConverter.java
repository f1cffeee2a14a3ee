/*
 * Gives JacksonRespConverter the ResourceWrapper type, so the inherited get() parses the response
 * body as one ResourceWrapper object.
 */
package com.lanvifen.app.core.connection.conveter.resp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lanvifen.app.core.connection.JacksonRespConverter;
import com.lanvifen.app.core.model.wrapper.ResourceWrapper;

public class ResourceRespConverter extends JacksonRespConverter<ResourceWrapper> {

    @Override
    public TypeReference<ResourceWrapper> getType() {
        return new TypeReference<ResourceWrapper>() {
        };
    }
}
