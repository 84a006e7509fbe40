/*
 * Wraps a raw JSON object about a cadaster item and flattens it for display. getInfoData turns its
 * top-level scalar members into ordered key/value text, and getInfo groups the entries of its
 * nested "objects" member by ObjectType as lists of strings. Nothing is cached, so each call walks
 * the JSON again.
 */
package lv.lanribex.mobile.models.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lv.lanribex.mobile.core.App;

public class CadasterInfoObject {
    private JsonObject mObject;

    public JsonObject getmObject() {
        return mObject;
    }

    public CadasterInfoObject(JsonObject mObject) {
        this.mObject = mObject;
    }

    public Set<Map.Entry<String, String>> getInfoData() {
        // LinkedHashMap keeps the members in the order the JSON object lists them.
        Map<String, String> tempMap = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> stringJsonElementEntry : this.mObject.entrySet()) {
            if (App.DEBUG) {
                new StringBuilder().append(stringJsonElementEntry.getKey()).append(stringJsonElementEntry.getValue());
            }
            // Scalars become their string form and JSON null becomes "-"; nested objects and
            // arrays are skipped, so {"area":12,"owner":null,"parts":[]} gives area=12 and
            // owner=-.
            if (stringJsonElementEntry.getValue().isJsonPrimitive()) {
                tempMap.put(stringJsonElementEntry.getKey(), stringJsonElementEntry.getValue().getAsString());
            } else if (stringJsonElementEntry.getValue().isJsonNull()) {
                tempMap.put(stringJsonElementEntry.getKey(), "-");
            }
        }
        return tempMap.entrySet();
    }

    public Map<ObjectType, List<String>> getInfo(ObjectType excluded) {
        Map<ObjectType, List<String>> result = new HashMap<>();
        // Expects the wrapped JSON to hold an "objects" member that is itself an object.
        for (Map.Entry<String, JsonElement> entry : this.mObject.getAsJsonObject("objects").entrySet()) {
            ObjectType currentObjectType = ObjectType.fromString(entry.getKey());
            // Entries whose key maps to the excluded type are dropped. The result is a HashMap, so
            // type order is not kept, and two keys mapping to one type leave only the list put
            // last.
            if (currentObjectType != excluded) {
                JsonElement element = entry.getValue();
                List<String> typeResult = new ArrayList<>();
                if (element.isJsonArray()) {
                    for (JsonElement item : element.getAsJsonArray()) {
                        // Array items go through getAsString, which Gson supports for scalar items
                        // only.
                        typeResult.add(item.getAsString());
                    }
                } else if (element.isJsonObject()) {
                    JsonObject asObject = element.getAsJsonObject();
                    Set<Map.Entry<String, JsonElement>> entrySet = asObject.entrySet();

                    if (App.DEBUG) {
                        String.valueOf(asObject);
                    }
                    for (Map.Entry<String, JsonElement> e : entrySet) {
                        if (App.DEBUG) {
                            new StringBuilder("S - ").append(String.valueOf(entrySet));
                        }
                        // Object members are encoded as the key, "|||", then the value's JSON
                        // text, so {"a":"b"} yields a|||"b" with the quotes kept.
                        typeResult.add(String.valueOf(e.getKey() + "|||" + e.getValue()));
                    }
                } else if (element.isJsonPrimitive()) {
                    typeResult.add(element.getAsString());
                }

                result.put(currentObjectType, typeResult);
            }
        }
        return result;
    }
}
