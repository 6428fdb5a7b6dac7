// Stand-in for GeckoLib's GeoRenderer: what a render layer asks of the GeckoLib renderer it belongs to.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    ResourceLocation getTextureLocation(T animatable);

    /** Renders the baked model again with another render type and colour, for layers such as glows. */
    void reRender(BakedGeoModel model, PoseStack poseStack, MultiBufferSource bufferSource, T animatable, RenderType renderType,
            VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue,
            float alpha);
}
