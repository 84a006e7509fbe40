// Stand-in of the ArcGIS Android runtime's internal (obfuscated) JSON parser factory (Jackson 1.9).
package com.esri.core.internal.util;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;

import java.io.IOException;
import java.io.InputStream;

public class c {

    private static final MappingJsonFactory FACTORY = new MappingJsonFactory();

    public static JsonParser a(InputStream in) throws IOException {
        return FACTORY.createJsonParser(in);
    }

    public static JsonParser c(String json) throws IOException {
        return FACTORY.createJsonParser(json);
    }
}
