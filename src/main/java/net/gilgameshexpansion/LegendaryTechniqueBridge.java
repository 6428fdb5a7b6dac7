/*
 * Runs the imported techniques for a server player. Three index-based entry points, limitless,
 * shrine and hybrid, dispatch to fire, cleave, amplifiedPalm, heianTransformation or domain, and
 * each returns whether a technique ran. fire spawns a TechniqueEntity whose entity type comes from
 * the per-kind table that the static block registers. domain and openDomain share two
 * persistent-data entries, the open type and its end time, and they work with ArenaManager to open
 * and close the matching arena record. The Heian toggle keeps its own boolean in the same data.
 */
package net.gilgameshexpansion;

import com.sysalix.voidscythe.v6.arena.ArenaManager;
import com.sysalix.voidscythe.v6.arena.ArenaRecord;
import com.sysalix.voidscythe.v6.registry.V6Sounds;
import com.sysalix.voidscythe.v6.system.PowerTargets;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The imported techniques: Limitless (Red, Blue, Hollow Purple, Unlimited Void, Normal Blue, Blue Amplified Palm),
 * Shrine (Dismantle, Cleave, Divine Flames, Malevolent Shrine) and their hybrids. The bridge runs a technique at
 * once; costs and cooldowns belong to the item that calls it. A domain index opens that domain, or closes it when it
 * is the caster's open one; the open domain is kept in the caster's persistent data.
 */
public final class LegendaryTechniqueBridge {
    /**
     * DOMAIN_TYPE holds 1 to 3 and DOMAIN_UNTIL holds the game time at which that domain ends.
     * HEIAN holds the on/off state of the transformation.
     */
    public static final String DOMAIN_TYPE = "gilgamesh_expansion:domain_type";
    public static final String DOMAIN_UNTIL = "gilgamesh_expansion:domain_until";
    public static final String HEIAN = "gilgamesh_expansion:heian";
    /**
     * Both arrays are indexed by domain type. Slot 0 is a placeholder so that types 1 to 3 index
     * directly, while 0 means no domain.
     */
    private static final String[] DOMAIN_NAMES = {"", "Unlimited Void", "Malevolent Shrine", "Malevolent Void"};
    private static final String[] DOMAIN_KINDS = {"", ArenaManager.INFINITE_VOID, ArenaManager.MALEVOLENT_SHRINE, ArenaManager.MALEVOLENT_VOID};

    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "voidscythe");
    private static final Map<TechniqueEntity.Kind, RegistryObject<EntityType<TechniqueEntity>>> TYPES = new EnumMap<>(TechniqueEntity.Kind.class);

    static {
        for (TechniqueEntity.Kind kind : TechniqueEntity.Kind.values()) {
            // The hitbox is a square of side min(2, radius). RED (1.5) gets 1.5, while
            // HOLLOW_PURPLE (3.0) and HOLLOW_SUPERNOVA (5.0) are both held to 2.
            float size = (float) Math.min(2.0, kind.radius);
            // Each kind is registered under its own id, and its factory captures that kind, so
            // every entity created through the type has the right Kind.
            TYPES.put(kind, ENTITIES.register(kind.id, () -> EntityType.Builder.<TechniqueEntity>m_20704_(
                    (type, level) -> new TechniqueEntity(type, level, kind), MobCategory.MISC).m_20699_(size, size).m_20712_(kind.id)));
        }
    }

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
    }

    /** The registered entity type of one technique (the client bridge gives each a renderer). */
    public static EntityType<TechniqueEntity> type(TechniqueEntity.Kind kind) {
        // Usable only after the deferred register has run. Before that, the RegistryObject cannot
        // supply its type.
        return TYPES.get(kind).get();
    }

    /**
     * Any index outside 0 to 5 returns false and does nothing.
     */
    public static boolean limitless(ServerPlayer player, int index) {
        return switch (index) {
            case 0 -> fire(player, TechniqueEntity.Kind.RED);
            case 1 -> fire(player, TechniqueEntity.Kind.BLUE);
            case 2 -> fire(player, TechniqueEntity.Kind.HOLLOW_PURPLE);
            case 3 -> domain(player, 1);
            case 4 -> fire(player, TechniqueEntity.Kind.BLUE_NORMAL);
            case 5 -> amplifiedPalm(player);
            default -> false;
        };
    }

    public static boolean shrine(ServerPlayer player, int index) {
        return switch (index) {
            case 0 -> fire(player, TechniqueEntity.Kind.DISMANTLE);
            case 1 -> cleave(player, 6.0, false);
            case 2 -> fire(player, TechniqueEntity.Kind.DIVINE_FLAMES);
            case 3 -> domain(player, 2);
            default -> false;
        };
    }

    /** The fused move list of Malevolent Limitless, index for index. */
    public static boolean hybrid(ServerPlayer player, int index) {
        return switch (index) {
            // Indexes 0 to 5 pass straight through to limitless, 6 to 9 map onto shrine 0 to 3,
            // and 11 to 14 are the fused techniques.
            case 0, 1, 2, 3, 4, 5 -> limitless(player, index);
            case 6 -> shrine(player, 0);
            case 7 -> shrine(player, 1);
            case 8 -> shrine(player, 2);
            case 9 -> shrine(player, 3);
            case 10 -> heianTransformation(player);
            case 11 -> fire(player, TechniqueEntity.Kind.RED_DISMANTLE);
            case 12 -> cleave(player, 16.0, true);
            case 13 -> fire(player, TechniqueEntity.Kind.HOLLOW_SUPERNOVA);
            case 14 -> domain(player, 3);
            default -> false;
        };
    }

    public static boolean unlimitedVoidActive(ServerPlayer player) {
        return openDomain(player) == 1;
    }

    /** The caster's open domain type (1-3), or 0. */
    private static int openDomain(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // A domain counts as open only while its end time is later than the current game time, so
        // an expired domain reads as 0 even if DOMAIN_TYPE was never cleared. With no entries
        // stored, both reads give 0.
        return data.m_128454_(DOMAIN_UNTIL) > player.m_9236_().m_46467_() ? data.m_128451_(DOMAIN_TYPE) : 0;
    }

    private static boolean fire(ServerPlayer player, TechniqueEntity.Kind kind) {
        // This constructor launches the projectile along the caster's look at the kind's speed.
        TechniqueEntity technique = new TechniqueEntity(TYPES.get(kind).get(), player, kind);
        // If the level does not accept the entity, no sound plays and the call reports failure.
        if (!player.m_9236_().m_7967_(technique)) {
            return false;
        }
        // Faster kinds get the higher pitch: RED at speed 1.6 plays at 1.2, while BLUE at speed
        // 0.5 plays at 0.6.
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, kind.speed > 1.0F ? 1.2F : 0.6F);
        return true;
    }

    /** Cleave cuts the faced target in proportion to its toughness; Blue Cleave first drags it in front of the caster. */
    private static boolean cleave(ServerPlayer player, double range, boolean blue) {
        // Targeting uses the caster's eye and look with a narrow facing cone. If nothing is faced,
        // nothing happens and the call returns false.
        LivingEntity target = PowerTargets.faced(player, range);
        if (target == null) {
            return false;
        }
        if (blue) {
            // The look is flattened to the horizontal, normalised and stretched to 1.5 blocks, and
            // the target is placed there at the caster's feet height.
            Vec3 front = player.m_20182_().m_82549_(player.m_20154_().m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(1.5));
            target.m_6034_(front.f_82479_, player.m_20186_(), front.f_82481_);
        }
        // For a target whose m_21233_ value is 20, Cleave deals 8 + 20 × 0.2 = 12, and Blue Cleave
        // deals 12 + 20 × 0.25 = 17.
        float damage = (blue ? 12.0F : 8.0F) + target.m_21233_() * (blue ? 0.25F : 0.2F);
        // The caster is passed as both the direct and the causing entity of the damage source.
        target.m_6469_(player.m_269291_().m_269104_(player, player), damage);
        player.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, 0.8F);
        return true;
    }

    /** Blue Amplified Palm: a close blow that hurls away everything in front of the caster. */
    private static boolean amplifiedPalm(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(4.0),
                e -> e != player && e.m_6084_())) {
            Vec3 to = target.m_20182_().m_82546_(player.m_20182_());
            // Only targets within 4 blocks of the caster's position and within 60 degrees of the
            // look, where the cosine is above 0.5, are struck. The 4-block box is a coarse
            // prefilter before this check.
            if (to.m_82553_() <= 4.0 && to.m_82541_().m_82526_(look) > 0.5) {
                target.m_6469_(player.m_269291_().m_269104_(player, player), 10.0F);
                // The push is added to the target's current motion: twice the look vector plus 0.4
                // upward.
                target.m_20256_(target.m_20184_().m_82549_(look.m_82490_(2.0)).m_82520_(0.0, 0.4, 0.0));
                target.f_19864_ = true;
            }
        }
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.0F, 0.7F);
        // The palm counts as used even when nothing was in front of the caster.
        return true;
    }

    /** Heian Era Transformation: Sukuna's true form, toggled on and off. */
    private static boolean heianTransformation(ServerPlayer player) {
        // A missing HEIAN entry reads as off, so the first use turns the form on.
        boolean on = !player.getPersistentData().m_128471_(HEIAN);
        player.getPersistentData().m_128379_(HEIAN, on);
        if (on) {
            // Both effects last 6000 ticks at amplifier 1. Turning the form off removes them
            // early.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 6000, 1));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6000, 1));
        } else {
            player.m_21195_(MobEffects.f_19600_);
            player.m_21195_(MobEffects.f_19606_);
        }
        player.m_5661_(Component.m_237113_(on ? "Heian Era Transformation" : "Heian form released").m_130940_(ChatFormatting.DARK_RED), true);
        return true;
    }

    /** Opens the domain, or closes it when it is the caster's open one; any other open domain of the caster closes first. */
    private static boolean domain(ServerPlayer player, int type) {
        // Casting the open type again closes it and returns. Casting a different type while one is
        // open closes the old one, then falls through to open the new one. For example, if
        // Unlimited Void (1) is open, casting type 2 closes the INFINITE_VOID record and opens a
        // Malevolent Shrine.
        int open = openDomain(player);
        if (open != 0) {
            // The arena is looked up by the caster's UUID and the kind of the open type. If no
            // record is found, the stored state is still cleared.
            ArenaRecord record = ArenaManager.activeByOwner(player.f_8924_, player.m_20148_(), DOMAIN_KINDS[open]);
            if (record != null) {
                ArenaManager.close(player.f_8924_, record);
            }
            player.getPersistentData().m_128405_(DOMAIN_TYPE, 0);
            player.getPersistentData().m_128356_(DOMAIN_UNTIL, 0L);
            if (open == type) {
                player.m_5661_(Component.m_237113_(DOMAIN_NAMES[type] + " collapses").m_130940_(ChatFormatting.GRAY), true);
                return true;
            }
        }
        // DOMAIN_UNTIL is taken from the new record's end time, so openDomain stops reporting the
        // domain once the arena's time runs out.
        ArenaRecord record = ArenaManager.open(player, DOMAIN_KINDS[type]);
        player.getPersistentData().m_128405_(DOMAIN_TYPE, type);
        player.getPersistentData().m_128356_(DOMAIN_UNTIL, record.endTime());
        player.m_9236_().m_5594_(null, player.m_20183_(), V6Sounds.DOMAIN_EXPANSION.get(), SoundSource.PLAYERS, 1.5F, 1.0F);
        player.m_5661_(Component.m_237113_("Domain Expansion: " + DOMAIN_NAMES[type]).m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), false);
        return true;
    }

    private LegendaryTechniqueBridge() {
    }
}
