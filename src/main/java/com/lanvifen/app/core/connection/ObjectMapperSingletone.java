/*
 * Lazily builds one Jackson ObjectMapper, shared by all the converters here, using double-checked
 * locking on a volatile field.
 */
package com.lanvifen.app.core.connection;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanvifen.app.core.utils.Constants;

public class ObjectMapperSingletone {

    private static volatile ObjectMapper mapper;

    public static ObjectMapper getMapper() {
        if (mapper == null) {
            synchronized (JacksonRespConverter.class) {
                // Checked again under the lock so that threads which waited for it do not build a
                // second mapper.
                if (mapper == null) {
                    // Published only once configured, since other threads read it unlocked.
                    ObjectMapper configured = new ObjectMapper();
                    // Dates use Constants.DATA_JSON_FORMAT, and fields of any visibility, private
                    // included, are read and written without needing getters or setters.
                    configured.setDateFormat(Constants.DATA_JSON_FORMAT)
                            .setVisibility(configured.getVisibilityChecker()
                            .withFieldVisibility(JsonAutoDetect.Visibility.ANY));
                    mapper = configured;
                }
            }
        }

        return mapper;
    }
}
