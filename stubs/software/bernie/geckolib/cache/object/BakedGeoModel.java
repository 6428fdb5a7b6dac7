// Stand-in for GeckoLib's BakedGeoModel: the bone tree read from a .geo.json file (bones and pivots; cubes are not
// kept, nothing is drawn).
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class BakedGeoModel {
    private final List<GeoBone> topLevelBones = new ArrayList<>();
    private final Map<String, GeoBone> bonesByName = new HashMap<>();

    /** The first geometry of a geo file: each bone joins its parent (parents come first in the file, as Blockbench writes). */
    public static BakedGeoModel fromGeoJson(JsonObject root) {
        BakedGeoModel model = new BakedGeoModel();
        JsonArray geometries = root == null ? null : root.getAsJsonArray("minecraft:geometry");
        if (geometries == null || geometries.isEmpty()) {
            return model;
        }
        JsonArray bones = geometries.get(0).getAsJsonObject().getAsJsonArray("bones");
        for (JsonElement element : bones == null ? new JsonArray() : bones) {
            JsonObject json = element.getAsJsonObject();
            GeoBone parent = json.has("parent") ? model.bonesByName.get(json.get("parent").getAsString()) : null;
            JsonArray pivot = json.getAsJsonArray("pivot");
            // GeckoLib negates the pivot's X and applies the bone's rotation from the file. This
            // stub keeps the pivot as written and starts every rotation at zero.
            GeoBone bone = new GeoBone(parent, json.get("name").getAsString(),
                    pivot == null ? 0 : pivot.get(0).getAsFloat(), pivot == null ? 0 : pivot.get(1).getAsFloat(),
                    pivot == null ? 0 : pivot.get(2).getAsFloat());
            (parent == null ? model.topLevelBones : parent.getChildBones()).add(bone);
            model.bonesByName.put(bone.getName(), bone);
        }
        return model;
    }

    public List<GeoBone> topLevelBones() {
        return topLevelBones;
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(bonesByName.get(name));
    }
}
