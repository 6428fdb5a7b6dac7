/*
 * Collects the mod's entity types in one deferred register. Each field registers a type by name
 * through the type helper, which fixes its category and default box size. Other code, such as the
 * jutsu constructors and the attribute listener, reaches the built types through these
 * RegistryObject fields. Nothing is built until the register fires, because each builder runs
 * inside a supplier.
 */
package net.quavivel.init;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.entity.EntityChibakuTenseiBall;
import net.quavivel.entity.EntityChidori;
import net.quavivel.entity.EntityHakkeshoKeiten;
import net.quavivel.entity.EntityIntonRaiha;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.entity.EntityKunaiExplosive;
import net.quavivel.entity.EntityKunaiShuriken;
import net.quavivel.entity.EntityLightningArc;
import net.quavivel.entity.EntityNinjaMob;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.entity.EntityRasenshuriken;
import net.quavivel.entity.EntitySusanooClothed;
import net.quavivel.entity.EntitySusanooSkeleton;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.entity.EntityTailedBeast;

/**
 * Quavivel entity types, registered by Quavivel. Add one line per type, e.g.
 * {@code public static final RegistryObject<EntityType<X>> NAME = REGISTRY.register("name",
 *     () -> EntityType.Builder.<X>m_20704_(X::new, MobCategory.MISC).m_20699_(w, h).m_20712_("name"));}
 * Attributes of living types go in their EntityAttributeCreationEvent listener.
 */
public final class ModEntities {
    /**
     * Namespace quavivel; every type below is registered through this register.
     */
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "quavivel");

    // Jutsu, projectiles and summons (net.quavivel.entity); V6Entities hands out these same objects.
    public static final RegistryObject<EntityType<EntityKunaiShuriken>> KUNAI_PROJECTILE =
            type("kunai_projectile", EntityKunaiShuriken::new, MobCategory.MISC, 0.5F, 0.5F);
    /**
     * Same class and factory as the kunai type. The item that spawns the projectile picks which of
     * the two types it gets.
     */
    public static final RegistryObject<EntityType<EntityKunaiShuriken>> SHURIKEN_PROJECTILE =
            type("shuriken_projectile", EntityKunaiShuriken::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final RegistryObject<EntityType<EntityKunaiExplosive>> KUNAI_EXPLOSIVE_PROJECTILE =
            type("kunai_explosive_projectile", EntityKunaiExplosive::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final RegistryObject<EntityType<EntityIntonRaiha.EC>> INTON_RAIHA =
            type("inton_raiha", EntityIntonRaiha.EC::new, MobCategory.MISC, 0.1F, 0.1F);
    public static final RegistryObject<EntityType<EntityLightningArc>> LIGHTNING_ARC =
            type("lightning_arc", EntityLightningArc::new, MobCategory.MISC, 0.1F, 0.1F);
    /**
     * This type has an attribute entry in QuavivelEntityAttributes.
     */
    public static final RegistryObject<EntityType<EntitySusanooSkeleton.EntityCustom>> SUSANOO_SKELETON =
            type("susanoo_skeleton", EntitySusanooSkeleton.EntityCustom::new, MobCategory.MISC, 2.4F, 2.4F);
    public static final RegistryObject<EntityType<EntitySusanooClothed.EntityCustom>> SUSANOO_CLOTHED =
            type("susanoo_clothed", EntitySusanooClothed.EntityCustom::new, MobCategory.MISC, 3.2F, 8.0F);
    public static final RegistryObject<EntityType<EntitySusanooWinged.EntityCustom>> SUSANOO_WINGED =
            type("susanoo_winged", EntitySusanooWinged.EntityCustom::new, MobCategory.MISC, 6.4F, 16.0F);
    public static final RegistryObject<EntityType<EntitySusanooClothed.EntityMagatama>> YASAKA_MAGATAMA =
            type("yasaka_magatama", EntitySusanooClothed.EntityMagatama::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final RegistryObject<EntityType<EntityRasengan.EC>> RASENGAN =
            type("rasengan", EntityRasengan.EC::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final RegistryObject<EntityType<EntityRasenshuriken.EC>> RASENSHURIKEN =
            type("rasenshuriken", EntityRasenshuriken.EC::new, MobCategory.MISC, 1.0F, 1.0F);
    /**
     * The 1.0 × 1.0 here is only the default box. The ball's class sets its box to 0.5 × size
     * through ThrownJutsuEntity, so size 2 gives 1.0 and size 4 gives 2.0.
     */
    public static final RegistryObject<EntityType<EntityTailedBeast.EntityTailBeastBall>> TAIL_BEAST_BALL =
            type("tail_beast_ball", EntityTailedBeast.EntityTailBeastBall::new, MobCategory.MISC, 1.0F, 1.0F);
    /**
     * Player-sized 0.6 × 1.8 box; this type also has an attribute entry.
     */
    public static final RegistryObject<EntityType<EntityKageBunshin.EC>> KAGE_BUNSHIN =
            type("kage_bunshin", EntityKageBunshin.EC::new, MobCategory.MISC, 0.6F, 1.8F);
    public static final RegistryObject<EntityType<EntityChidori.EC>> CHIDORI =
            type("chidori", EntityChidori.EC::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final RegistryObject<EntityType<EntityChibakuTenseiBall.EntityCustom>> CHIBAKU_TENSEI_BALL =
            type("chibaku_tensei_ball", EntityChibakuTenseiBall.EntityCustom::new, MobCategory.MISC, 1.0F, 1.0F);
    public static final RegistryObject<EntityType<EntityHakkeshoKeiten.EC>> HAKKESHO_KEITEN =
            type("hakkesho_keiten", EntityHakkeshoKeiten.EC::new, MobCategory.MISC, 4.0F, 4.0F);

    // NPCs.
    public static final RegistryObject<EntityType<EntityNinjaMob.Base>> NINJA =
            type("ninja", EntityNinjaMob.DojutsuNinja::new, MobCategory.MONSTER, 0.6F, 1.8F);

    /**
     * Width and height set the type's default box. The same name goes to the register and to the
     * builder's final call.
     */
    private static <T extends Entity> RegistryObject<EntityType<T>> type(String name, EntityType.EntityFactory<T> factory,
            MobCategory category, float width, float height) {
        // The builder runs only when the register calls the supplier, not when the field is
        // initialised.
        return REGISTRY.register(name, () -> EntityType.Builder.m_20704_(factory, category).m_20699_(width, height).m_20712_(name));
    }

    private ModEntities() {
    }
}
