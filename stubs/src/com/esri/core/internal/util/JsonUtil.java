// Stand-in of the ArcGIS Android runtime's internal JSON helpers (Jackson 1.9).
package com.esri.core.internal.util;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonUtil {

    public static JsonParser createParser(String json) throws IOException {
        return c.c(json);
    }

    /** Moves to the first token if there is none yet; true if it starts an object. */
    public static boolean startsObject(JsonParser parser) throws IOException {
        return (parser.getCurrentToken() != null ? parser.getCurrentToken() : parser.nextToken()) == JsonToken.START_OBJECT;
    }

    /** Reads the object the parser stands on into a map; whole numbers become Long. */
    public static Map<String, Object> parseMap(JsonParser parser) throws IOException {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        while (parser.nextToken() == JsonToken.FIELD_NAME) {
            String name = parser.getCurrentName();
            map.put(name, parser.nextToken() == JsonToken.VALUE_NUMBER_INT ? parser.getLongValue() : parser.readValueAs(Object.class));
        }
        return map;
    }
}
