/*
 * Checks two GeckoLib items, the Hogyoku and Ea, through one helper. The renderer from the item's
 * client extensions must be the expected class. Its model and texture paths must follow the
 * voidscythe geo/item and textures/item layout for the given asset name. One GUI render must leave
 * an "idle" controller in the stack's animation manager.
 */
package com.sysalix.voidscythe.v6.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.v6.registry.V6Items;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.junit.jupiter.api.Test;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/** The Hogyoku and Ea install their GeckoLib renderers, which draw them with the defaulted asset paths. */
class GeoItemRenderersTest {
    @Test
    void hogyokuAndEaDrawWithTheirGeoRenderers() {
        // This only boots the host; the returned game is not needed here.
        HostBoot.game();
        check(V6Items.HOGYOKU.get(), HogyokuRenderer.class, "hogyoku");
        check(ModItems.EA.get(), EaAnomaliesRenderer.class, "ea_anomalies");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void check(Item item, Class<?> rendererType, String asset) {
        BlockEntityWithoutLevelRenderer renderer = IClientItemExtensions.of(item).getCustomRenderer();
        assertInstanceOf(rendererType, renderer);
        GeoItemRenderer geo = (GeoItemRenderer) renderer;
        // For the asset "hogyoku" this expects voidscythe:geo/item/hogyoku.geo.json, and for the
        // texture voidscythe:textures/item/hogyoku.png.
        assertEquals(new ResourceLocation("voidscythe", "geo/item/" + asset + ".geo.json"), geo.getGeoModel().getModelResource((GeoItem) item));
        assertEquals(new ResourceLocation("voidscythe", "textures/item/" + asset + ".png"), geo.getGeoModel().getTextureResource((GeoItem) item));

        ItemStack stack = new ItemStack(item);
        PoseStack pose = new PoseStack();
        // Renders through the client's buffer source with light 0xF000F0 and an overlay value from
        // OverlayTexture.
        renderer.m_108829_(stack, ItemDisplayContext.GUI, pose, HostBoot.game().client.m_91269_().m_110104_(), 0xF000F0,
                OverlayTexture.f_118083_);
        // The controller key is looked up under the stack's id, the same id the render used.
        assertTrue(((GeoItem) item).getAnimatableInstanceCache().getManagerForId(GeoItem.getId(stack))
                .getAnimationControllers().containsKey("idle"), "the render ran the item's idle controller");
    }
}
