/*
 * Loads clan definitions once into a single shared registry that answers lookups by id and
 * weighted random picks. get builds the instance on its first call from load, which parses the
 * JSON array on the class path into ClanDefinition values. The constructor then indexes them by id
 * in file order, the order rollWeighted walks. A missing or unreadable resource surfaces as an
 * IllegalStateException from that first get.
 */
package net.quavivel.system.clan;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.util.RandomSource;

/** The clan definitions, read once from data/quavivel/clans/clans.json on the class path. */
public final class ClanRegistry {
    private static final String RESOURCE = "data/quavivel/clans/clans.json";
    private static ClanRegistry instance;

    private final Map<String, ClanDefinition> clans = new LinkedHashMap<>();

    /**
     * Synchronized so two threads calling first at once cannot both parse the file; if load
     * throws, instance stays null and the next call tries again.
     */
    public static synchronized ClanRegistry get() {
        if (instance == null) {
            instance = new ClanRegistry(load());
        }
        return instance;
    }

    ClanRegistry(List<ClanDefinition> definitions) {
        for (ClanDefinition definition : definitions) {
            // A later definition with the same id replaces the earlier one but keeps the earlier
            // one's place in the iteration order.
            clans.put(definition.id(), definition);
        }
    }

    public ClanDefinition byId(String id) {
        return id == null ? null : clans.get(id);
    }

    /** Picks a clan with chance proportional to its rarezaPeso; null when no clan has any weight. */
    public ClanDefinition rollWeighted(RandomSource random) {
        int total = 0;
        for (ClanDefinition clan : clans.values()) {
            total += clan.rarezaPeso();
        }
        if (total <= 0) {
            return null;
        }
        // Example: weights 5, 3 and 2 give a total of 10; a roll of 6 becomes 1 after the first
        // clan and -2 after the second, so the second clan is picked.
        int roll = random.m_188503_(total);
        for (ClanDefinition clan : clans.values()) {
            roll -= clan.rarezaPeso();
            if (roll < 0) {
                return clan;
            }
        }
        return null;
    }

    private static List<ClanDefinition> load() {
        List<ClanDefinition> out = new ArrayList<>();
        try (InputStream in = ClanRegistry.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException("Missing clan data " + RESOURCE);
            }
            JsonArray array = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement element : array) {
                JsonObject o = element.getAsJsonObject();
                // id and nombre must be present; tier and kekkeiGenkai default to null, rarezaPeso
                // to 0 (a clan with 0 is never rolled), fallback to false, and absent lists to
                // empty.
                out.add(new ClanDefinition(o.get("id").getAsString(), o.get("nombre").getAsString(),
                        o.has("tier") ? o.get("tier").getAsString() : null, strings(o, "naturalezas"),
                        o.has("kekkeiGenkai") ? o.get("kekkeiGenkai").getAsString() : null, strings(o, "jutsus"),
                        o.has("rarezaPeso") ? o.get("rarezaPeso").getAsInt() : 0,
                        o.has("fallback") && o.get("fallback").getAsBoolean()));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read clan data " + RESOURCE, e);
        }
        return out;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }
}
