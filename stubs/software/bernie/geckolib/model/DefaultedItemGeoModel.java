// Stand-in for GeckoLib's DefaultedItemGeoModel: the geo/item, textures/item and animations/item paths of one name.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class DefaultedItemGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation model;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public DefaultedItemGeoModel(ResourceLocation assetSubpath) {
        String ns = assetSubpath.m_135827_();
        String name = assetSubpath.m_135815_();
        this.model = new ResourceLocation(ns, "geo/item/" + name + ".geo.json");
        this.texture = new ResourceLocation(ns, "textures/item/" + name + ".png");
        this.animation = new ResourceLocation(ns, "animations/item/" + name + ".animation.json");
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return model;
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return animation;
    }
}
