/*
 * Runs a one-shot validation of the mod's powers at server start, but only when the
 * voidscythe.powerSmokeTest system property is true. serverStarted passes the server's level to
 * run, which creates one FakePlayer probe and one Zombie attacker and sends them through the check
 * methods in a fixed order. The checks share the probe's persistent data, main-hand stack and HEAD
 * slot, so each one first sets the state it needs (stamina, chakra, mask tag, held item). It then
 * calls the power systems directly, often with hand-built Forge events. Every expectation goes
 * through require, and its IllegalStateException reaches serverStarted, which logs it with the
 * FAIL marker and rethrows it wrapped.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;
import com.sysalix.voidscythe.v6.item.MenmaReleaseItem;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.gilgameshexpansion.LegendaryTechniqueBridge;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.entity.EntityRasenshuriken;
import net.quavivel.entity.EntityTailedBeast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opt-in headless validation of the legendary powers. Enabled with
 * {@code -Dvoidscythe.powerSmokeTest=true}; any failure is logged and rethrown.
 */
public final class PowerUseSmokeTest {
    /**
     * Uses a fixed logger name, so the PASS and FAIL markers always appear under the same name,
     * not under the class name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("LegendaryPowerSmokeTest");

    @SubscribeEvent
    public static void serverStarted(ServerStartedEvent event) {
        // Boolean.getBoolean reads a JVM system property, so if the property is absent or is
        // anything but "true", the method returns before any check runs.
        if (!Boolean.getBoolean("voidscythe.powerSmokeTest")) return;
        // Catches Throwable rather than only Exception, so errors thrown from inside the power
        // code are also logged and rethrown.
        try {
            run(event.getServer().m_129783_());
            LOGGER.info("POWER_SMOKE_TEST_PASS: Hakai, transformations, Menma, Shun Shun Rikka, "
                    + "Idle Transfiguration, imported techniques, and every Hollowfication power completed without errors");
        } catch (Throwable throwable) {
            LOGGER.error("POWER_SMOKE_TEST_FAIL", throwable);
            // The original throwable is kept as the cause, so the rethrown exception carries the
            // same stack that was just logged.
            throw new IllegalStateException("Legendary power smoke test failed", throwable);
        }
    }

    /**
     * The order matters because later checks inherit the probe's state from earlier ones. The
     * attacker created here is the damage source in four checks, and checkHollowfication runs
     * last, after several checks have swapped the main-hand stack.
     */
    private static void run(ServerLevel level) {
        // The profile's UUID and name are fixed, so every run uses the same probe identity.
        FakePlayer player = FakePlayerFactory.get(level, new GameProfile(
                UUID.fromString("6da82415-3f65-4f7d-a0c8-3de49372cd42"), "LegendaryPowerProbe"));
        player.m_6034_(level.m_220360_().m_123341_() + 0.5, level.m_220360_().m_123342_() + 4.0,
                level.m_220360_().m_123343_() + 0.5);
        Zombie attacker = new Zombie(EntityType.f_20501_, level);
        attacker.m_6034_(player.m_20185_() + 2.0, player.m_20186_(), player.m_20189_());
        // m_7967_ reports whether the level accepted the entity. If the attacker was refused, the
        // damage sources built from it in later checks would name an entity that is not in the
        // level, so the run stops here.
        require(level.m_7967_(attacker), "could not add MUI/Ultra Ego attacker");

        checkStaminaPowers(level, player, attacker);
        checkHakai(level, player, attacker);
        checkMovesetAbilities(level, player);
        checkMenma(level, player);
        checkOrihime(level, player, attacker);
        checkTransfiguration(level, player);
        checkImportedTechniques(level, player);
        checkTenShadows(level, player, attacker);
        checkHollowfication(level, player);
        // Cleanup: the HEAD slot still holds the Ultra Ego stack equipped in checkStaminaPowers,
        // so it is reset here, and the shared attacker is removed.
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        attacker.m_146870_();
    }

    /**
     * Both stamina keys are cleared so TransformationSystem supplies its own starting values. The
     * checks then expect one MUI dodge to cost exactly 10, ending at 90, which means the start
     * must be 100, and to raise the maximum to 101.
     */
    private static void checkStaminaPowers(ServerLevel level, FakePlayer player, Zombie attacker) {
        player.getPersistentData().m_128473_(TransformationSystem.STAMINA);
        player.getPersistentData().m_128473_(TransformationSystem.STAMINA_MAX);
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(V6Items.MASTERED_ULTRA_INSTINCT.get()));
        // The event is built by hand and passed straight to the handler, so no other listener sees
        // it, and isCanceled reflects only what TransformationSystem.dodge decided.
        LivingAttackEvent dodge = new LivingAttackEvent(player,
                level.m_269111_().m_269333_(attacker), 6.0F);
        TransformationSystem.dodge(dodge);
        require(dodge.isCanceled(), "MUI did not cancel a real LivingAttackEvent");
        require(player.getPersistentData().m_128451_(TransformationSystem.STAMINA) == 90,
                "MUI did not spend exactly 10 stamina");
        require(player.getPersistentData().m_128451_(TransformationSystem.STAMINA_MAX) == 101,
                "MUI mastery did not raise maximum stamina");

        // With stamina forced to 0, the dodge must not cancel the hit and must not push stamina
        // below zero. The m_6469_ call then repeats the stamina check through the real damage path
        // instead of a hand-built event.
        player.getPersistentData().m_128405_(TransformationSystem.STAMINA, 0);
        LivingAttackEvent exhausted = new LivingAttackEvent(player,
                level.m_269111_().m_269333_(attacker), 6.0F);
        TransformationSystem.dodge(exhausted);
        require(!exhausted.isCanceled(), "exhausted MUI incorrectly canceled the incoming hit");
        require(player.getPersistentData().m_128451_(TransformationSystem.STAMINA) == 0,
                "exhausted MUI changed stamina below zero");
        player.m_6469_(level.m_269111_().m_269333_(attacker), 2.0F);
        require(player.getPersistentData().m_128451_(TransformationSystem.STAMINA) == 0,
                "exhausted MUI real hit changed stamina below zero");

        // EGO_HITS is zeroed first, so the single absorbed hit must bring it to exactly 1.
        player.getPersistentData().m_128405_(TransformationSystem.EGO_HITS, 0);
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(V6Items.ULTRA_EGO.get()));
        LivingHurtEvent absorbed = new LivingHurtEvent(player,
                level.m_269111_().m_269333_(attacker), 4.0F);
        TransformationSystem.hurt(absorbed);
        require(player.getPersistentData().m_128451_(TransformationSystem.EGO_HITS) == 1,
                "Ultra Ego did not record an incoming hit");

        // The roles are reversed here: the probe is the source and the attacker the victim. 10.0
        // damage must come out as 11.0 (10 × 1.1), compared with a 0.001 tolerance for float
        // rounding.
        LivingHurtEvent empowered = new LivingHurtEvent(attacker,
                level.m_269111_().m_269075_(player), 10.0F);
        TransformationSystem.hurt(empowered);
        require(Math.abs(empowered.getAmount() - 11.0F) < 0.001F,
                "Ultra Ego did not apply its 10% first-hit boost");
        // A hand-built death event for the probe must clear the hit counter back to 0.
        TransformationSystem.death(new LivingDeathEvent(player,
                level.m_269111_().m_269264_()));
        require(player.getPersistentData().m_128451_(TransformationSystem.EGO_HITS) == 0,
                "Ultra Ego did not reset on death");
    }

    private static void checkHakai(ServerLevel level, FakePlayer player, Zombie attacker) {
        Cow target = new Cow(EntityType.f_20557_, level);
        target.m_6034_(player.m_20185_() + 3.0, player.m_20186_(), player.m_20189_());
        require(level.m_7967_(target), "could not add Hakai target");
        // beginOnTarget starts the erasure on a fresh cow. An attack on that cow during erasure
        // must then be canceled by HakaiSystem.attack.
        require(HakaiSystem.beginOnTarget(player, target), "Hakai refused a valid living target");
        LivingAttackEvent frozenAttack = new LivingAttackEvent(target,
                level.m_269111_().m_269333_(attacker), 2.0F);
        HakaiSystem.attack(frozenAttack);
        require(frozenAttack.isCanceled(), "Hakai target was not protected during erasure");
        // The loop runs ERASE_DURATION + 1 times (tick 0 through ERASE_DURATION inclusive), so an
        // erasure that finishes on its last counted tick has completed before the m_213877_ check.
        for (int tick = 0; tick <= HakaiSystem.ERASE_DURATION; tick++)
            HakaiSystem.livingTick(new LivingEvent.LivingTickEvent(target));
        require(target.m_213877_(), "Hakai target survived the complete 88-tick erasure sequence");
    }

    /**
     * Each moveset entity is only added, ticked once and removed. Passing means the level accepted
     * it and the tick threw nothing.
     */
    private static void checkMovesetAbilities(ServerLevel level, FakePlayer player) {
        // The probe wears no Biju armor, so the Rasengan must not detect it.
        require(!EntityRasengan.EC.isBijuPhase1Rasengan(player),
                "selective-port Rasengan unexpectedly detected unavailable Biju armor");
        EntityRasenshuriken.EC rasenshuriken = new EntityRasenshuriken.EC(player, 1.8F);
        require(level.m_7967_(rasenshuriken), "could not add Rasenshuriken smoke entity");
        rasenshuriken.m_8119_();
        rasenshuriken.m_146870_();

        // Spawn and tick one Tailed Beast Bomb entity.
        EntityTailedBeast.EntityTailBeastBall bomb =
                new EntityTailedBeast.EntityTailBeastBall(player, 3.25F, 650.0F);
        require(level.m_7967_(bomb), "could not add Tailed Beast Bomb smoke entity");
        bomb.m_8119_();
        bomb.m_146870_();
    }

    private static void checkMenma(ServerLevel level, FakePlayer player) {
        // spawnShadowClone must register exactly one live clone to the probe. That clone is ticked
        // once and removed, and CLONE_IDS_KEY is then deleted so the removed clone's ID does not
        // stay in the probe's data.
        require(MenmaReleaseItem.spawnShadowClone(player), "could not spawn Menma Shadow Clone");
        List<EntityKageBunshin.EC> clones = EntityKageBunshin.getLiveClones(player);
        require(clones.size() == 1, "Menma Shadow Clone was not registered to its caster");
        clones.get(0).m_8119_();
        clones.get(0).m_146870_();
        player.getPersistentData().m_128473_(EntityKageBunshin.CLONE_IDS_KEY);
    }

    private static void checkOrihime(ServerLevel level, FakePlayer player, Zombie attacker) {
        Cow target = new Cow(EntityType.f_20557_, level);
        target.m_6034_(player.m_20185_() + 3.0, player.m_20186_(), player.m_20189_());
        require(level.m_7967_(target), "could not add Shun Shun Rikka target");
        // The probe is turned toward the cow's eye position before the moves run, so move 2, which
        // has to acquire a target, has the cow to aim at.
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());

        // Moves 0 to 3 run in this order. Move 0 must leave the probe in a state where the next
        // hand-built attack is canceled.
        require(OrihimePowerSystem.use(player, 0), "Santen Kesshun failed");
        LivingAttackEvent shielded = new LivingAttackEvent(player,
                level.m_269111_().m_269333_(attacker), 4.0F);
        OrihimePowerSystem.onAttack(shielded);
        require(shielded.isCanceled(), "Santen Kesshun did not reject damage");

        // The value passed is m_21233_() minus 8, floored at 1. For example, with 20 it is 12, and
        // after move 1 the m_21223_ reading must be above 12.
        player.m_21153_(Math.max(1.0F, player.m_21233_() - 8.0F));
        require(OrihimePowerSystem.use(player, 1), "Soten Kisshun failed");
        require(player.m_21223_() > player.m_21233_() - 8.0F, "Soten Kisshun did not heal");

        require(OrihimePowerSystem.use(player, 2), "Koten Zanshun failed to acquire its target");
        // Move 3 must also reject damage, so a second, separate attack event is checked after it.
        require(OrihimePowerSystem.use(player, 3), "Shiten Koshun failed");
        LivingAttackEvent countered = new LivingAttackEvent(player,
                level.m_269111_().m_269333_(attacker), 4.0F);
        OrihimePowerSystem.onAttack(countered);
        require(countered.isCanceled(), "Shiten Koshun did not reject damage");
        target.m_146870_();
    }

    private static void checkTransfiguration(ServerLevel level, FakePlayer player) {
        ItemStack transfiguration = new ItemStack(V6Items.IDLE_TRANSFIGURATION.get());
        // Writing STOCK 20 into the stack's tag gives a known baseline for the consumption check
        // after the loop.
        transfiguration.m_41784_().m_128405_(IdleTransfigurationSystem.STOCK, 20);
        player.m_21008_(InteractionHand.MAIN_HAND, transfiguration);

        Cow target = new Cow(EntityType.f_20557_, level);
        target.m_6034_(player.m_20185_() + 3.0, player.m_20186_(), player.m_20189_());
        require(level.m_7967_(target), "could not add Idle Transfiguration target");
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());

        // Run all eight moves directly; the stored-human moves must consume stock.
        for (int move = 0; move < 8; move++)
            require(IdleTransfigurationSystem.use(player, transfiguration, move),
                    "Idle Transfiguration move " + move + " failed");
        // Only a decrease below 20 is required, not a specific amount per move.
        require(IdleTransfigurationSystem.stock(transfiguration) < 20,
                "stored-human moves did not consume stock");

        // Remove the transfigured summons before the remaining checks.
        level.m_6443_(Mob.class, player.m_20191_().m_82400_(64.0),
                        mob -> mob.getPersistentData().m_128471_(IdleTransfigurationSystem.SUMMON_TAG))
                .forEach(Entity::m_146870_);
        // One of the moves may already have removed the cow, so it is removed only if m_213877_ is
        // still false.
        if (!target.m_213877_()) target.m_146870_();
    }

    /**
     * Both chakra values are set to 50 000 before any technique runs. The indices that need a
     * target run only after a cow has been placed and the probe turned toward it.
     */
    private static void checkImportedTechniques(ServerLevel level, FakePlayer player) {
        ItemStack hybrid = new ItemStack(V6Items.MALEVOLENT_LIMITLESS.get());
        player.m_21008_(InteractionHand.MAIN_HAND, hybrid);
        // Fill chakra for the imported techniques.
        player.getPersistentData().m_128405_(ChakraSystem.MAXIMUM, 50_000);
        player.getPersistentData().m_128405_(ChakraSystem.CHAKRA, 50_000);

        require(LegendaryTechniqueBridge.limitless(player, 0), "Limitless Red failed");
        require(LegendaryTechniqueBridge.limitless(player, 1), "Limitless Blue failed");
        require(LegendaryTechniqueBridge.limitless(player, 2), "Hollow Purple failed");
        require(LegendaryTechniqueBridge.limitless(player, 4), "Normal Blue failed");
        require(LegendaryTechniqueBridge.limitless(player, 5), "Blue Amplified Palm failed");
        require(LegendaryTechniqueBridge.shrine(player, 0), "Dismantle failed");

        Cow target = new Cow(EntityType.f_20557_, level);
        target.m_21557_(true);
        target.m_6034_(player.m_20185_() + 3.0, player.m_20186_(), player.m_20189_());
        require(level.m_7967_(target), "could not add technique smoke target");
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
        require(LegendaryTechniqueBridge.shrine(player, 1), "Cleave failed");
        require(LegendaryTechniqueBridge.hybrid(player, 8), "Divine Flames failed");
        require(LegendaryTechniqueBridge.hybrid(player, 11), "Red Dismantle failed");
        target.m_146870_();

        // A fresh cow is placed because the first one was removed at the end of the previous
        // group.
        target = new Cow(EntityType.f_20557_, level);
        target.m_21557_(true);
        target.m_6034_(player.m_20185_() + 3.0, player.m_20186_(), player.m_20189_());
        require(level.m_7967_(target), "could not add Blue Cleave smoke target");
        player.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
        require(LegendaryTechniqueBridge.hybrid(player, 12), "Blue Cleave failed");
        require(LegendaryTechniqueBridge.hybrid(player, 13), "Hollow Supernova failed");

        // Each domain index is called twice: the first call must open the domain and the second,
        // with the same index, must close it, so each pair has to stay together.
        require(LegendaryTechniqueBridge.limitless(player, 3), "Unlimited Void did not open");
        require(LegendaryTechniqueBridge.limitless(player, 3), "Unlimited Void did not close");
        require(LegendaryTechniqueBridge.shrine(player, 3), "Malevolent Shrine did not open");
        require(LegendaryTechniqueBridge.shrine(player, 3), "Malevolent Shrine did not close");
        require(LegendaryTechniqueBridge.hybrid(player, 14), "Malevolent Void did not open");
        require(LegendaryTechniqueBridge.hybrid(player, 14), "Malevolent Void did not close");
        target.m_146870_();
        // Cleanup: within the 256 range around the probe, removes every entity whose type key has
        // m_135827_ equal to "voidscythe" and an m_135815_ containing limitless, shrine or
        // divine_flames.
        level.m_6443_(Entity.class, player.m_20191_().m_82400_(256.0), entity ->
                entity.m_6095_().m_204041_().m_205785_().m_135782_().m_135827_().equals("voidscythe")
                        && (entity.m_6095_().m_204041_().m_205785_().m_135782_().m_135815_().contains("limitless")
                        || entity.m_6095_().m_204041_().m_205785_().m_135782_().m_135815_().contains("shrine")
                        || entity.m_6095_().m_204041_().m_205785_().m_135782_().m_135815_().contains("divine_flames")))
                .forEach(Entity::m_146870_);
    }

    /**
     * Every Variant in turn is summoned, given a fresh cow as its target, ticked 70 times and
     * dismissed before the next variant.
     */
    private static void checkTenShadows(ServerLevel level, FakePlayer player, Zombie attacker) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(V6Items.TEN_SHADOWS.get()));
        // Holding the Ten Shadows stack is expected to be enough for canUseChakra; the chakra
        // values set in checkImportedTechniques are still in the probe's data.
        require(ChakraSystem.canUseChakra(player), "Ten Shadows did not activate chakra");
        for (TenShadowsSummonEntity.Variant variant : TenShadowsSummonEntity.Variant.values()) {
            require(TenShadowsSystem.summon(player, variant), "Ten Shadows summon failed: " + variant);
            Cow target = new Cow(EntityType.f_20557_, level);
            target.m_20331_(true);
            target.m_6034_(player.m_20185_() + 5.0, player.m_20186_(), player.m_20189_());
            require(level.m_7967_(target), "could not add target for " + variant);
            List<TenShadowsSummonEntity> summons = TenShadowsSystem.owned(player);
            require(!summons.isEmpty(), "Ten Shadows entity missing after summon: " + variant);
            for (TenShadowsSummonEntity summon : summons) {
                summon.m_6710_(target);
                // Only MAHORAGA also takes a 5.0 hit from the attacker before its ticks.
                if (variant == TenShadowsSummonEntity.Variant.MAHORAGA)
                    summon.m_6469_(level.m_269111_().m_269333_(attacker), 5.0F);
                for (int tick = 0; tick < 70; tick++) summon.m_8119_();
            }
            target.m_146870_();
            // dismiss must succeed in every iteration, so summons from one variant are not still
            // owned when the next variant is summoned.
            require(TenShadowsSystem.dismiss(player), "Ten Shadows dismiss failed: " + variant);
        }
    }

    private static void checkHollowfication(ServerLevel level, FakePlayer player) {
        // MASK_TAG is set to 5 before the first toggle. The mask must be active after that toggle
        // and inactive after the second toggle at the end.
        player.getPersistentData().m_128405_(HollowficationSystem.MASK_TAG, 5);
        HollowficationSystem.toggle(player);
        require(HollowficationSystem.isActive(player), "Hollow mask did not equip");
        Item[] hollowPowers = {
                V6Items.HOLLOW_CERO.get(), V6Items.HOLLOW_BALA.get(), V6Items.HOLLOW_SONIDO.get(),
                V6Items.HOLLOW_HIERRO.get(), V6Items.HOLLOW_REGENERATION.get(), V6Items.HOLLOW_GARGANTA.get()
        };
        for (Item hollowPower : hollowPowers) {
            Cow target = null;
            // Only Cero and Bala get a cow placed ahead and faced; the other powers run with no
            // target.
            if (hollowPower == V6Items.HOLLOW_CERO.get() || hollowPower == V6Items.HOLLOW_BALA.get()) {
                target = new Cow(EntityType.f_20557_, level);
                target.m_6034_(player.m_20185_() + 3.0, player.m_20186_(), player.m_20189_());
                require(level.m_7967_(target), "could not add Hollow power target");
                player.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
            }
            // m_21153_(2.0F) is applied only before Regeneration.
            if (hollowPower == V6Items.HOLLOW_REGENERATION.get()) player.m_21153_(2.0F);
            ItemStack hollowStack = new ItemStack(hollowPower);
            player.m_21008_(InteractionHand.MAIN_HAND, hollowStack);
            // Each power is used through its own item's m_7203_. The unwrapped result must report
            // true from m_19077_ for the power to count as used.
            require(hollowPower.m_7203_(level, player, InteractionHand.MAIN_HAND).m_19089_().m_19077_(),
                    "Hollow power failed: " + hollowPower);
            // Removes the per-power cow, if one was created, before the next power runs.
            if (target != null) target.m_146870_();
        }
        HollowficationSystem.toggle(player);
        require(!HollowficationSystem.isActive(player), "Hollow mask did not dismiss");
    }

    /**
     * Single assertion point. A failed condition becomes an IllegalStateException with the
     * message, which serverStarted catches, logs and wraps.
     */
    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }

    /**
     * Private constructor; the class is used only through its static members.
     */
    private PowerUseSmokeTest() {}
}
