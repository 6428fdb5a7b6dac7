// Stand-in for Forge's EntityRenderersEvent: the mod-bus events that register model layers, entity renderers and extra
// layers on the built renderers.
package net.minecraftforge.client.event;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    /** Each layer's definition joins the model set; the supplier runs once, as the game bakes it. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final EntityModelSet modelSet;

        public RegisterLayerDefinitions(EntityModelSet modelSet) {
            this.modelSet = modelSet;
        }

        public void registerLayerDefinition(ModelLayerLocation layerLocation, Supplier<LayerDefinition> supplier) {
            // The supplier runs here, at registration, unlike Forge, which keeps it and runs it
            // when the layers are baked.
            modelSet.register(layerLocation, supplier.get());
        }
    }

    /** Each provider is built with the shared context and its renderer joins the dispatcher. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final EntityRendererProvider.Context context;

        public RegisterRenderers(EntityRendererProvider.Context context) {
            this.context = context;
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType,
                EntityRendererProvider<T> entityRendererProvider) {
            // Built at once, unlike Forge, which builds renderers on resource reload.
            context.m_174022_().register(entityType, entityRendererProvider.m_174009_(context));
        }
    }

    /** Posted once every renderer is built, so mods can add layers to them. */
    public static class AddLayers extends EntityRenderersEvent {
        private final EntityRenderDispatcher dispatcher;
        private final EntityModelSet modelSet;

        public AddLayers(EntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
            this.dispatcher = dispatcher;
            this.modelSet = modelSet;
        }

        /** The player renderer of a skin model ("default" or "slim"), or null. */
        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends net.minecraft.world.entity.player.Player>> R getSkin(String skinName) {
            return (R) dispatcher.m_114394_().get(skinName);
        }

        public EntityModelSet getEntityModels() {
            return modelSet;
        }
    }
}
