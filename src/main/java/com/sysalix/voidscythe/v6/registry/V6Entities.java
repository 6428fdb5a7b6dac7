/*
 * Declares the expansion's entity types through a deferred register under "voidscythe". Two types
 * have their own classes, six share NydoEntity and eleven share NydoMob, all built through type.
 * Types quavivel already has are not registered again; their fields point at ModEntities' own
 * objects. PLAIN_MOBS lists the NydoMob types for attribute setup. Nothing in ENTITIES exists
 * until register has added it to the mod bus.
 */
package com.sysalix.voidscythe.v6.registry;

import com.sysalix.voidscythe.v6.entity.MenmaRasenringuEntity;
import com.sysalix.voidscythe.v6.entity.NydoEntity;
import com.sysalix.voidscythe.v6.entity.NydoMob;
import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.entity.EntityChibakuTenseiBall;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.entity.EntityKunaiExplosive;
import net.quavivel.entity.EntityKunaiShuriken;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.entity.EntityRasenshuriken;
import net.quavivel.entity.EntitySusanooClothed;
import net.quavivel.entity.EntitySusanooSkeleton;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.entity.EntityTailedBeast;
import net.quavivel.init.ModEntities;

/**
 * The expansion's entity types. Types quavivel also names are quavivel's own objects (registered by Quavivel), so
 * entities built by quavivel code and the renderers registered here agree.
 */
public final class V6Entities {
    /**
     * Entries are only queued here; they are created when the mod bus fires registration after
     * register(modBus) has been called, and until then the RegistryObjects hold no value.
     */
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "voidscythe");

    /**
     * A 1 by 1 MISC type with its own entity class, unlike the shared plain types further down.
     */
    public static final RegistryObject<EntityType<MenmaRasenringuEntity>> MENMA_RASENRINGU =
            type("menma_rasenringu", MenmaRasenringuEntity::new, MobCategory.MISC, 1.0F, 1.0F);
    public static final RegistryObject<EntityType<TenShadowsSummonEntity>> TEN_SHADOWS_SUMMON =
            type("ten_shadows_summon", TenShadowsSummonEntity::new, MobCategory.CREATURE, 0.9F, 1.4F);

    /**
     * These fields are never added to ENTITIES. They are the very RegistryObjects held by
     * ModEntities, so each type is registered once, by quavivel.
     */
    public static final RegistryObject<EntityType<EntityRasengan.EC>> RASENGAN = ModEntities.RASENGAN;
    public static final RegistryObject<EntityType<EntityRasenshuriken.EC>> RASENSHURIKEN = ModEntities.RASENSHURIKEN;
    public static final RegistryObject<EntityType<EntityTailedBeast.EntityTailBeastBall>> TAIL_BEAST_BALL = ModEntities.TAIL_BEAST_BALL;
    public static final RegistryObject<EntityType<EntityKageBunshin.EC>> KAGE_BUNSHIN = ModEntities.KAGE_BUNSHIN;
    public static final RegistryObject<EntityType<EntityKunaiShuriken>> KUNAI_PROJECTILE = ModEntities.KUNAI_PROJECTILE;
    /**
     * KUNAI_PROJECTILE and SHURIKEN_PROJECTILE share the EntityKunaiShuriken class but are
     * separate types.
     */
    public static final RegistryObject<EntityType<EntityKunaiShuriken>> SHURIKEN_PROJECTILE = ModEntities.SHURIKEN_PROJECTILE;
    public static final RegistryObject<EntityType<EntityKunaiExplosive>> KUNAI_EXPLOSIVE_PROJECTILE = ModEntities.KUNAI_EXPLOSIVE_PROJECTILE;
    public static final RegistryObject<EntityType<EntityChibakuTenseiBall.EntityCustom>> CHIBAKU_TENSEI_BALL = ModEntities.CHIBAKU_TENSEI_BALL;
    public static final RegistryObject<EntityType<EntitySusanooSkeleton.EntityCustom>> SUSANOO_SKELETON = ModEntities.SUSANOO_SKELETON;
    public static final RegistryObject<EntityType<EntitySusanooClothed.EntityCustom>> SUSANOO_CLOTHED = ModEntities.SUSANOO_CLOTHED;
    public static final RegistryObject<EntityType<EntitySusanooClothed.EntityMagatama>> YASAKA_MAGATAMA = ModEntities.YASAKA_MAGATAMA;
    public static final RegistryObject<EntityType<EntitySusanooWinged.EntityCustom>> SUSANOO_WINGED = ModEntities.SUSANOO_WINGED;

    /**
     * All six plain types share the NydoEntity class and factory in the MISC category; only the
     * name and hitbox differ, for example SUSANOO_PERFECT_SLICE is 2 wide and 0.5 tall.
     */
    public static final RegistryObject<EntityType<NydoEntity>> ASURA_CANON_MISSILE = plain("asura_canon_missile", 0.5F, 0.5F);
    public static final RegistryObject<EntityType<NydoEntity>> BLACK_RECEIVER_PROJECTILE = plain("black_receiver_projectile", 0.25F, 0.25F);
    public static final RegistryObject<EntityType<NydoEntity>> CHIBAKU_SATELLITE = plain("chibaku_satellite", 1.0F, 1.0F);
    public static final RegistryObject<EntityType<NydoEntity>> EARTH_BLOCKS = plain("earth_blocks", 1.0F, 1.0F);
    public static final RegistryObject<EntityType<NydoEntity>> PRETA_SHIELD = plain("preta_shield", 2.0F, 2.0F);
    public static final RegistryObject<EntityType<NydoEntity>> SUSANOO_PERFECT_SLICE = plain("susanoo_perfect_slice", 2.0F, 0.5F);
    /**
     * The eleven mob types share NydoMob in the CREATURE category, and each is also listed in
     * PLAIN_MOBS.
     */
    public static final RegistryObject<EntityType<NydoMob>> KING_OF_HELL = mob("king_of_hell", 3.0F, 4.0F);
    public static final RegistryObject<EntityType<NydoMob>> GIANT_DOG_2H = mob("giant_dog_2h", 3.0F, 3.0F);
    public static final RegistryObject<EntityType<NydoMob>> GIANT_CHAMELEON = mob("giant_chameleon", 3.0F, 2.5F);
    public static final RegistryObject<EntityType<NydoMob>> GIANT_BIRD = mob("giant_bird", 4.0F, 3.0F);
    public static final RegistryObject<EntityType<NydoMob>> PAIN_DEVA = mob("pain_deva", 0.6F, 1.8F);
    public static final RegistryObject<EntityType<NydoMob>> PAIN_ASURA = mob("pain_asura", 0.6F, 1.8F);
    public static final RegistryObject<EntityType<NydoMob>> PAIN_ANIMAL = mob("pain_animal", 0.6F, 1.8F);
    public static final RegistryObject<EntityType<NydoMob>> PAIN_PRETA = mob("pain_preta", 0.6F, 1.8F);
    public static final RegistryObject<EntityType<NydoMob>> PAIN_NARAKA = mob("pain_naraka", 0.6F, 1.8F);
    public static final RegistryObject<EntityType<NydoMob>> PAIN_HUMAN = mob("pain_human", 0.6F, 1.8F);
    public static final RegistryObject<EntityType<NydoMob>> SHARINGAN_CROW = mob("sharingan_crow", 0.5F, 0.5F);

    /** The living plain types, which V6EntitySetup gives the base mob attributes. */
    static final java.util.List<RegistryObject<EntityType<NydoMob>>> PLAIN_MOBS = java.util.List.of(KING_OF_HELL, GIANT_DOG_2H,
            GIANT_CHAMELEON, GIANT_BIRD, PAIN_DEVA, PAIN_ASURA, PAIN_ANIMAL, PAIN_PRETA, PAIN_NARAKA, PAIN_HUMAN, SHARINGAN_CROW);

    /**
     * Must be called with the mod event bus before registration runs, or none of this class's own
     * types will exist.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
    }

    /**
     * Fixes the NydoEntity factory and MISC category, so a caller supplies only the name and size.
     */
    private static RegistryObject<EntityType<NydoEntity>> plain(String name, float width, float height) {
        return type(name, NydoEntity::new, MobCategory.MISC, width, height);
    }

    /**
     * Fixes the NydoMob factory and CREATURE category; new types made here also need adding to
     * PLAIN_MOBS to get attributes.
     */
    private static RegistryObject<EntityType<NydoMob>> mob(String name, float width, float height) {
        return type(name, NydoMob::new, MobCategory.CREATURE, width, height);
    }

    private static <T extends Entity> RegistryObject<EntityType<T>> type(String name, EntityType.EntityFactory<T> factory,
            MobCategory category, float width, float height) {
        // The builder runs inside the supplier, so the type is built at registration time. The
        // same name is both the registry path and the builder's id.
        return ENTITIES.register(name, () -> EntityType.Builder.m_20704_(factory, category).m_20699_(width, height).m_20712_(name));
    }

    /**
     * No instances; the class only holds static registry fields.
     */
    private V6Entities() {
    }
}
