/*
 * Lazily builds one shared Jackson ObjectMapper on the first call; the method is synchronized, so
 * concurrent first calls still build only one.
 */
package lt.telnolor.telcoqsdk.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Json wrapper for serializing and deserializing data
 */
public class JsonMapperHolder {

  private static ObjectMapper mapper;

  public static synchronized ObjectMapper getMapper() {
    if (mapper == null) {
      mapper = new ObjectMapper();
      // When writing, null fields and null map values are left out; when reading, unknown JSON
      // properties are ignored instead of failing.
      mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      mapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
    }
    return mapper;
  }
}
