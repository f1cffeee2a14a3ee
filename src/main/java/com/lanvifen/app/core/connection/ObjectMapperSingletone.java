package com.lanvifen.app.core.connection;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanvifen.app.core.utils.Constants;

public class ObjectMapperSingletone {

    /**
     * Volatile so the double-checked locking below publishes one shared mapper to all threads.
     */
    private static volatile ObjectMapper mapper;

    public static ObjectMapper getMapper() {
        if (mapper == null) {
            synchronized (JacksonRespConverter.class) {
                if (mapper == null) {
                    mapper = new ObjectMapper();
                    // JSON dates use the app-wide format from Constants.
                    mapper.setDateFormat(Constants.DATA_JSON_FORMAT)
                            .getVisibilityChecker()
                            .withFieldVisibility(JsonAutoDetect.Visibility.ANY);
                }
            }
        }

        return mapper;
    }
}
