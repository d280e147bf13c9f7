// Stand-in for Minecraft 1.20.1's GsonHelper: only the members this project calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

/** Typed reads from JSON objects; a missing or mistyped member throws JsonSyntaxException. */
public class GsonHelper {
    private static JsonElement required(JsonObject json, String member, String expected) {
        // A null object is reported as a missing member here, whereas Minecraft's GsonHelper calls
        // has on it directly and so throws NullPointerException.
        if (json == null || !json.has(member)) {
            throw new JsonSyntaxException("Missing " + member + ", expected to find " + expected);
        }
        return json.get(member);
    }

    private static JsonSyntaxException wrongType(String member, String expected, JsonElement found) {
        // The message carries the element's whole JSON text, or null, whereas Minecraft's version
        // names the JSON type and shortens the text.
        return new JsonSyntaxException("Expected " + member + " to be " + expected + ", was " + found);
    }

    private static String string(JsonElement element, String member) {
        if (element instanceof JsonPrimitive p && !p.isJsonNull()) {
            return p.getAsString();
        }
        throw wrongType(member, "a string", element);
    }

    // getAsString
    public static String m_13906_(JsonObject json, String member) {
        return string(required(json, member, "a string"), member);
    }

    private static int integer(JsonElement element, String member) {
        if (element instanceof JsonPrimitive p && p.isNumber()) {
            return p.getAsInt();
        }
        throw wrongType(member, "an int", element);
    }

    // getAsInt with a default
    public static int m_13824_(JsonObject json, String member, int fallback) {
        return json.has(member) ? integer(json.get(member), member) : fallback;
    }

    // getAsFloat with a default
    public static float m_13820_(JsonObject json, String member, float fallback) {
        if (!json.has(member)) {
            return fallback;
        }
        if (json.get(member) instanceof JsonPrimitive p && p.isNumber()) {
            return p.getAsFloat();
        }
        throw wrongType(member, "a float", json.get(member));
    }

    // convertToJsonObject
    public static JsonObject m_13918_(JsonElement element, String member) {
        if (element != null && element.isJsonObject()) {
            return element.getAsJsonObject();
        }
        throw wrongType(member, "a JsonObject", element);
    }

    // getAsJsonObject
    public static JsonObject m_13930_(JsonObject json, String member) {
        return m_13918_(required(json, member, "a JsonObject"), member);
    }

    private static JsonArray array(JsonElement element, String member) {
        if (element != null && element.isJsonArray()) {
            return element.getAsJsonArray();
        }
        throw wrongType(member, "a JsonArray", element);
    }

    // getAsJsonArray
    public static JsonArray m_13933_(JsonObject json, String member) {
        return array(required(json, member, "a JsonArray"), member);
    }

    // getAsJsonArray with a default
    public static JsonArray m_13832_(JsonObject json, String member, JsonArray fallback) {
        return json.has(member) ? array(json.get(member), member) : fallback;
    }
}
