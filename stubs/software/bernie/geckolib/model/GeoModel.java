// Stand-in for GeckoLib's GeoModel: names the geo, texture and animation files and drives the controllers; clip
// lengths are read from the animation file ("animation_length" in seconds). A geo or animation file missing from the
// class path fails, as GeckoLib does.
package software.bernie.geckolib.model;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private Map<String, Animation> animations;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The named clip of this model's animation file, or null when the clip is absent. */
    public Animation getAnimation(T animatable, String name) {
        if (animations == null) {
            // Read once per model object, unlike GeckoLib, which looks up the current resource on
            // each call.
            animations = load(getAnimationResource(animatable));
        }
        return animations.get(name);
    }

    private static final Map<ResourceLocation, software.bernie.geckolib.cache.object.BakedGeoModel> BAKED =
            new java.util.concurrent.ConcurrentHashMap<>();
    private software.bernie.geckolib.cache.object.BakedGeoModel currentModel;

    /** The baked bone tree of a geo file; it becomes the model whose bones getBone finds. */
    public software.bernie.geckolib.cache.object.BakedGeoModel getBakedModel(ResourceLocation location) {
        currentModel = BAKED.computeIfAbsent(location, file -> {
            String path = "assets/" + file.m_135827_() + "/" + file.m_135815_();
            try (InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) {
                    throw new IllegalStateException("Unable to find model " + file);
                }
                return software.bernie.geckolib.cache.object.BakedGeoModel.fromGeoJson(
                        JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (java.io.IOException e) {
                throw new IllegalStateException("Could not read " + path, e);
            }
        });
        return currentModel;
    }

    /** A bone of the model last baked for rendering. */
    public java.util.Optional<software.bernie.geckolib.cache.object.GeoBone> getBone(String name) {
        return currentModel == null ? java.util.Optional.empty() : currentModel.getBone(name);
    }

    /** The per-frame hook after the controllers ran, where a model poses its bones by code. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        // The base model poses no bone by code; subclasses override this hook.
    }

    /** Runs every controller of the instance once at the given animation time (ticks). */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state, double seekTime) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            // Unlike GeckoLib, no keyframe poses a bone here.
            controller.process(this, state, seekTime);
        }
    }

    private static Map<String, Animation> load(ResourceLocation file) {
        Map<String, Animation> clips = new HashMap<>();
        String path = "assets/" + file.m_135827_() + "/" + file.m_135815_();
        try (InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Unable to find animation " + file);
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> clip : root.getAsJsonObject("animations").entrySet()) {
                JsonElement length = clip.getValue().getAsJsonObject().get("animation_length");
                // Without animation_length a clip lasts 0 ticks, not to its last keyframe as in
                // GeckoLib; 1.5 s is 30.
                clips.put(clip.getKey(), new Animation(clip.getKey(), length == null ? 0.0 : length.getAsDouble() * 20.0));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Could not read " + path, e);
        }
        return clips;
    }
}
