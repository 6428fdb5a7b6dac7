// Stand-in for Minecraft's EntityType: a factory with a size and a description id.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ =
            new EntityType<>(null, MobCategory.MISC, EntityDimensions.m_20395_(0.6F, 1.8F), "player");

    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20501_ =
            new EntityType<>(net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER, EntityDimensions.m_20395_(0.6F, 1.95F), "zombie");
    public static final EntityType<net.minecraft.world.entity.animal.Cow> f_20557_ =
            new EntityType<>(net.minecraft.world.entity.animal.Cow::new, MobCategory.CREATURE, EntityDimensions.m_20395_(0.9F, 1.4F), "cow");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, String name) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.descriptionId = name;
    }

    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    /** builtInRegistryHolder: the type's registry key; a type no mod registered is a vanilla minecraft:<name> type. */
    @SuppressWarnings("unchecked")
    public net.minecraft.core.Holder.Reference<EntityType<?>> m_204041_() {
        // Builds a new holder on each call and names an unregistered type minecraft:<name>, unlike
        // Minecraft, which returns the one holder each type gets when it is made.
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(this);
        if (id == null) {
            id = new net.minecraft.resources.ResourceLocation("minecraft", descriptionId);
        }
        return new net.minecraft.core.Holder.Reference<>(net.minecraft.resources.ResourceKey.m_135785_(
                net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getRegistryKey(), id), this);
    }

    public EntityDimensions m_20680_() {
        return dimensions;
    }

    public String m_20675_() {
        // Gives the bare name, such as zombie, unlike Minecraft, which gives a translation key
        // such as entity.minecraft.zombie.
        return descriptionId;
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.m_20395_(width, height);
            return this;
        }

        public EntityType<T> m_20712_(String name) {
            return new EntityType<>(factory, category, dimensions, name);
        }
    }
}
