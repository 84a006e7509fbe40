// Stand-in of the ArcGIS Android runtime class com.esri.core.geodatabase.Relationship: one entry of
// a layer description's "relationships".
package com.esri.core.geodatabase;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Relationship {

    private final JsonNode json;

    Relationship(JsonNode json) {
        this.json = json;
    }

    /** Reads the "relationships" of the layer description the parser starts at. */
    public static List<Relationship> listFromJson(JsonParser parser, Geodatabase gdb) throws IOException {
        List<Relationship> list = new ArrayList<Relationship>();
        for (JsonNode n : new ObjectMapper().readTree(parser).path("relationships")) list.add(new Relationship(n));
        return list;
    }
}
