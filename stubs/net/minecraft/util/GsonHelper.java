// Stand-in for Minecraft's GsonHelper: typed reads of JSON object members with defaults and clear errors.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement primitive(JsonObject object, String key, String type) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonPrimitive()) {
            // The message shows the element itself; Minecraft's names its JSON type instead.
            throw new JsonSyntaxException("Expected " + key + " to be a " + type + ", was " + (element == null ? "missing" : element));
        }
        return element;
    }

    /** getAsString(object, key) */
    public static String m_13906_(JsonObject object, String key) {
        if (!object.has(key)) {
            throw new JsonSyntaxException("Missing " + key + ", expected to find a string");
        }
        return primitive(object, key, "string").getAsString();
    }

    /** getAsString(object, key, fallback) */
    public static String m_13851_(JsonObject object, String key, String fallback) {
        return object.has(key) ? m_13906_(object, key) : fallback;
    }

    /** getAsInt(object, key, fallback) */
    public static int m_13824_(JsonObject object, String key, int fallback) {
        if (!object.has(key)) {
            return fallback;
        }
        JsonElement element = primitive(object, key, "Int");
        if (!element.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Expected " + key + " to be a Int, was " + element);
        }
        return element.getAsInt();
    }

    /** getAsFloat(object, key, fallback) */
    public static float m_13820_(JsonObject object, String key, float fallback) {
        if (!object.has(key)) {
            return fallback;
        }
        JsonElement element = primitive(object, key, "Float");
        if (!element.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Expected " + key + " to be a Float, was " + element);
        }
        return element.getAsFloat();
    }

    /** getAsBoolean(object, key, fallback) */
    public static boolean m_13855_(JsonObject object, String key, boolean fallback) {
        if (!object.has(key)) {
            return fallback;
        }
        JsonElement element = primitive(object, key, "Boolean");
        // Stricter than Minecraft, which takes any primitive here and reads it as a boolean, so a
        // string such as "true" passes there but throws here.
        if (!element.getAsJsonPrimitive().isBoolean()) {
            throw new JsonSyntaxException("Expected " + key + " to be a Boolean, was " + element);
        }
        return element.getAsBoolean();
    }

    /** getAsJsonArray(object, key) */
    public static JsonArray m_13933_(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || !element.isJsonArray()) {
            // A missing key gives this same message; Minecraft reports it as missing.
            throw new JsonSyntaxException("Expected " + key + " to be a JsonArray, was " + (element == null ? "missing" : element));
        }
        return element.getAsJsonArray();
    }
}
