// Stand-in for GeckoLib's GeoItemRenderer: on each item render it bakes the item's geo model and runs the stack's
// animation controllers at the client's current tick inside its own pose (nothing is drawn).
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer {
    protected final GeoModel<T> model;
    protected T animatable;
    protected ItemStack currentItemStack;
    protected ItemDisplayContext renderPerspective;

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers,
            int packedLight, int packedOverlay) {
        this.animatable = (T) stack.m_41720_();
        this.currentItemStack = stack;
        this.renderPerspective = context;
        Minecraft minecraft = Minecraft.m_91087_();
        double tick = minecraft == null || minecraft.f_91073_ == null ? 0.0 : minecraft.f_91073_.m_46467_();
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0.51, 0.5);
        model.getBakedModel(model.getModelResource(animatable));
        // GeckoLib passes the frame's partial tick and works out the animation time itself; here
        // the partial tick is always 0 and the time is the level's game time, or 0 with no level.
        model.handleAnimations(animatable, GeoItem.getId(stack), new AnimationState<>(animatable, 0.0F), tick);
        poseStack.m_85849_();
    }
}
