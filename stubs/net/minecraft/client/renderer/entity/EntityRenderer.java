// Stand-in for Minecraft's EntityRenderer: the renderer one entity type is drawn with.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
}
