/*
 * Holds a keyframe curve as parallel arrays of times and values. parse validates JSON into a curve
 * and throws JsonParseException with a path naming the bad element, and sample reads the curve at
 * a given age. A missing or constant input becomes a single key at time 0, which sample returns
 * for every t.
 */
package net.quavivel.client.vfx;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * A scalar over a particle's normalized age (0 = born, 1 = expired). In JSON it is either a number
 * (constant) or an array of [t, value] keyframes with t rising from 0 to 1; values between keys are
 * linearly interpolated and held flat beyond the first and last key.
 */
public final class NydoCurve {
    private final float[] times;
    private final float[] values;

    private NydoCurve(float[] times, float[] values) {
        this.times = times;
        this.values = values;
    }

    /**
     * min and max bound only the values. Key times are always checked against 0..1, and path is
     * used only in error messages.
     */
    public static NydoCurve parse(JsonElement element, String path, float defaultValue, float min, float max) {
        if (element == null || element.isJsonNull()) {
            return new NydoCurve(new float[] {0.0F}, new float[] {defaultValue});
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            return new NydoCurve(new float[] {0.0F}, new float[] {checked(element.getAsFloat(), min, max, path)});
        }
        // Anything other than null, a number, or an array of 1 to 16 entries is rejected,
        // including strings, booleans, objects and an empty array.
        if (!element.isJsonArray() || element.getAsJsonArray().size() < 1 || element.getAsJsonArray().size() > 16) {
            throw new JsonParseException(path + " must be a number or 1..16 [t,value] keyframes");
        }
        JsonArray keys = element.getAsJsonArray();
        float[] times = new float[keys.size()];
        float[] values = new float[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            String keyPath = path + "[" + i + "]";
            JsonElement key = keys.get(i);
            if (!key.isJsonArray() || key.getAsJsonArray().size() != 2
                    || !key.getAsJsonArray().get(0).isJsonPrimitive() || !key.getAsJsonArray().get(1).isJsonPrimitive()
                    || !key.getAsJsonArray().get(0).getAsJsonPrimitive().isNumber()
                    || !key.getAsJsonArray().get(1).getAsJsonPrimitive().isNumber()) {
                throw new JsonParseException(keyPath + " must be [t,value]");
            }
            times[i] = checked(key.getAsJsonArray().get(0).getAsFloat(), 0.0F, 1.0F, keyPath + "[0]");
            values[i] = checked(key.getAsJsonArray().get(1).getAsFloat(), min, max, keyPath + "[1]");
            // Times must strictly increase, so duplicate times fail. This also keeps the division
            // in sample from having a zero denominator.
            if (i > 0 && times[i] <= times[i - 1]) {
                throw new JsonParseException(keyPath + " time must be greater than the previous key's");
            }
        }
        return new NydoCurve(times, values);
    }

    private static float checked(float value, float min, float max, String path) {
        if (!Float.isFinite(value) || value < min || value > max) {
            throw new JsonParseException(path + " must be finite and inside [" + min + "," + max + "]");
        }
        return value;
    }

    public float sample(float t) {
        // A single key returns its value for every t, and any t at or before the first key is
        // clamped to the first value. For example, a first key at t=0.2 holds its value across
        // 0..0.2.
        if (times.length == 1 || t <= times[0]) {
            return values[0];
        }
        for (int i = 1; i < times.length; i++) {
            if (t <= times[i]) {
                // With keys (0,1) and (0.5,3), t=0.25 gives progress 0.5 and a value of 1 + 2 *
                // 0.5 = 2.
                float progress = (t - times[i - 1]) / (times[i] - times[i - 1]);
                return values[i - 1] + (values[i] - values[i - 1]) * progress;
            }
        }
        // Reached only when t lies beyond the last key, whose value is then held flat.
        return values[values.length - 1];
    }
}
