/*
 * Drives the mod's hand-held power items through one helper that puts a stack in the main hand and
 * calls use with an optional sneak. It then checks the result, the chakra held in the player's
 * persistent data, and the entities found in a box around the player. All three tests act on the
 * one shared host player, so each resets the cooldowns and chakra it relies on, and ends by
 * emptying the hand or removing what it spawned. Steps in the first test depend on order: the
 * Menma selection comes before the throw, and the Ten Shadows refusal relies on the Nue still
 * being out.
 */
package com.sysalix.voidscythe.v6.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.v6.entity.MenmaRasenringuEntity;
import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.sysalix.voidscythe.v6.system.ChakraSystem;
import com.sysalix.voidscythe.v6.system.HakaiSystem;
import com.sysalix.voidscythe.v6.system.TenShadowsSystem;

import java.util.UUID;

import net.gilgameshexpansion.TechniqueEntity;
import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityRasenshuriken;

import org.junit.jupiter.api.Test;

/** The power items used in hand: sneak-use selects, use spends chakra and starts the cooldown, failures refund; the Dai
 *  Rasenringu reaches clients as the Dai ring, and Hakai kills a player. */
class LegendaryAbilityItemsTest {
    private final Main game = HostBoot.game();
    private final ServerPlayer dev = game.player;

    /**
     * Returns the result of the use call. The sneak value given applies to this one use only and
     * is set back to false before returning, so a later call without sneak does not start
     * sneaking.
     */
    private InteractionResult use(ServerPlayer player, ItemStack stack, boolean sneak) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        player.m_20260_(sneak);
        InteractionResult result = player.f_8941_.m_6261_(player, player.m_9236_(), stack, InteractionHand.MAIN_HAND);
        player.m_20260_(false);
        return result;
    }

    /**
     * Reads the value stored under ChakraSystem.CHAKRA in the player's persistent data. The tests
     * start it at 1000, so each cost shows as an exact drop from there.
     */
    private int chakra() {
        return dev.getPersistentData().m_128451_(ChakraSystem.CHAKRA);
    }

    @Test
    void itemsSelectSpendCoolDownRefundAndRefuseOutsiders() {
        // Cooldowns are cleared and both maximum and current chakra are set to 1000, so the costs
        // below can be asserted as exact totals: 1000 - 100 = 900, 900 - 34 = 866, 866 - 70 = 796.
        AbilityCooldowns.clearAll(dev);
        dev.getPersistentData().m_128405_(ChakraSystem.MAXIMUM, 1000);
        dev.getPersistentData().m_128405_(ChakraSystem.CHAKRA, 1000);

        // Menma Release: sneak-use selects Rasenshuriken (100 chakra), use throws it, the second use is on cooldown.
        ItemStack menma = new ItemStack(V6Items.MENMA_RELEASE.get());
        assertEquals(InteractionResult.SUCCESS, use(dev, menma, true));
        // The sneak-use stored the selection as 1 under MenmaMove in the stack's tag, and the
        // plain use below acts on that selection.
        assertEquals(1, menma.m_41784_().m_128451_("MenmaMove"));
        assertEquals(InteractionResult.SUCCESS, use(dev, menma, false));
        assertEquals(900, chakra());
        // The thrown shuriken must exist within 16 blocks of the player's bounding box.
        assertFalse(dev.m_284548_().m_6443_(EntityRasenshuriken.EC.class, dev.m_20191_().m_82400_(16.0), e -> true).isEmpty());
        // This use comes right after the throw, so the cooldown the throw set makes it FAIL.
        assertEquals(InteractionResult.FAIL, use(dev, menma, false));
        assertEquals(900, chakra(), "a use on cooldown spends nothing");

        // Ten Shadows: Nue (34); a second Nue is refused after the cooldown and its chakra comes back.
        ItemStack shadows = new ItemStack(V6Items.TEN_SHADOWS.get());
        // The sneak-use picks the Nue move; its own result is not checked.
        use(dev, shadows, true);
        assertEquals(InteractionResult.SUCCESS, use(dev, shadows, false));
        assertEquals(866, chakra());
        // Clearing cooldowns here means the FAIL below cannot come from a cooldown; only the Nue
        // that is already out can cause it.
        AbilityCooldowns.clearAll(dev);
        assertEquals(InteractionResult.FAIL, use(dev, shadows, false));
        assertEquals(866, chakra(), "the refused summon is refunded");
        // dismiss returns true because the Nue summoned above is still present, and it also
        // removes the Nue for the steps that follow.
        assertTrue(TenShadowsSystem.dismiss(dev));

        // Malevolent Limitless: Limitless: Red (70) fires a technique.
        ItemStack hybrid = new ItemStack(V6Items.MALEVOLENT_LIMITLESS.get());
        // The stack is new and has no selection in its tag, so the item's default move is used; a
        // drop of 70 from 866 gives 796.
        assertEquals(InteractionResult.SUCCESS, use(dev, hybrid, false));
        assertEquals(796, chakra());
        assertFalse(dev.m_284548_().m_6443_(TechniqueEntity.class, dev.m_20191_().m_82400_(16.0),
                t -> t.kind() == TechniqueEntity.Kind.RED).isEmpty());

        // A player LegendaryAccess refuses is told so and nothing happens.
        ServerPlayer guest = new ServerPlayer(game.server, dev.m_284548_(), new GameProfile(UUID.randomUUID(), "Guest"));
        // Each of the three items, including the Key from the other item registry, must FAIL for
        // the newly built guest, which is never added to the level.
        for (Item item : new Item[] {V6Items.MENMA_RELEASE.get(), V6Items.TEN_SHADOWS.get(), ModItems.KEY_TO_THE_GATE_OF_BABYLON.get()}) {
            assertEquals(InteractionResult.FAIL, use(guest, new ItemStack(item), false));
        }
        // The refusal text only has to appear once among all the messages the guest was shown.
        assertTrue(guest.shownMessages().stream().anyMatch(m -> m.getString().contains("reserved for server operators")));
        // Empties the hand and removes techniques and shurikens within 64 blocks, so later tests
        // start without them.
        dev.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        dev.m_284548_().m_6443_(Entity.class, dev.m_20191_().m_82400_(64.0),
                e -> e instanceof TechniqueEntity || e instanceof EntityRasenshuriken.EC).forEach(Entity::m_146870_);
    }

    @Test
    void daiRasenringuIsTheDaiRingInTheClientsCopy() {
        // Same reset as the first test, because both tests share the one host player and JUnit
        // does not promise to run them in source order.
        AbilityCooldowns.clearAll(dev);
        dev.getPersistentData().m_128405_(ChakraSystem.MAXIMUM, 1000);
        dev.getPersistentData().m_128405_(ChakraSystem.CHAKRA, 1000);
        ItemStack menma = new ItemStack(V6Items.MENMA_RELEASE.get());
        // Stores move 5 directly in the tag instead of cycling to it with sneak-uses, so one plain
        // use spawns the ring.
        menma.m_41784_().m_128405_("MenmaMove", 5);
        assertEquals(InteractionResult.SUCCESS, use(dev, menma, false));
        // get(0) throws if no ring lies within 8 blocks, so a missing spawn fails the test at this
        // line.
        MenmaRasenringuEntity ring = dev.m_284548_().m_6443_(MenmaRasenringuEntity.class, dev.m_20191_().m_82400_(8.0), e -> true).get(0);
        // The client makes its copy from the entity type and the synced values the server sends.
        MenmaRasenringuEntity copy = V6Entities.MENMA_RASENRINGU.get().m_20615_(game.client.f_91073_);
        // isDai is read on the client-side copy, so the check passes only if the Dai state travels
        // in the synced values copied over from the server ring.
        copy.m_20088_().m_135356_(ring.m_20088_().m_252804_());
        assertTrue(copy.isDai());
        ring.m_146870_();
        dev.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }

    @Test
    void hakaiKillsAPlayerItErases() {
        // The guest is placed 4 blocks along the player's look direction and added to the level,
        // so Hakai has a target in front of it.
        ServerPlayer guest = new ServerPlayer(game.server, dev.m_284548_(), new GameProfile(UUID.randomUUID(), "Guest"));
        Vec3 ahead = dev.m_20182_().m_82549_(dev.m_20154_().m_82490_(4.0));
        guest.m_6034_(ahead.f_82479_, ahead.f_82480_, ahead.f_82481_);
        dev.m_284548_().m_7967_(guest);
        assertEquals(InteractionResult.SUCCESS, use(dev, new ItemStack(V6Items.HAKAI.get()), false));
        // The loop runs ERASE_DURATION + 1 times (tick 0 through ERASE_DURATION inclusive), so the
        // erase has finished before the checks run.
        for (int tick = 0; tick <= HakaiSystem.ERASE_DURATION; tick++) {
            game.tick();
        }
        assertTrue(guest.m_21224_(), "the player dies");
        assertFalse(guest.m_213877_(), "a dead player stays in the level until it respawns");
        // The dead guest is removed by hand because it stays in the level, and the hand is emptied
        // for the other tests.
        dev.m_284548_().removeEntity(guest);
        dev.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }
}
