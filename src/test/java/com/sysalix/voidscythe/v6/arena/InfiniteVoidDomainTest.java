/*
 * Walks one full cycle of InfiniteVoidDomain.activate on the operator player: open, effect on a
 * mob inside, close, then a refused reopen. The bridge flag and the arena registered under the
 * owner's UUID must agree at every step. Chakra in the player's persistent data records what each
 * press cost.
 */
package com.sysalix.voidscythe.v6.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.sysalix.voidscythe.v6.system.ChakraSystem;

import net.gilgameshexpansion.LegendaryTechniqueBridge;
import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Unlimited Void opens through the bridge and the arena manager, paralyses who is inside, and closes on the next press. */
class InfiniteVoidDomainTest {
    private final Main game = HostBoot.game();
    private final ServerPlayer dev = game.player;

    @Test
    void pressOpensThePressAfterClosesThenCooldownHolds() {
        // Cooldowns and chakra are reset first because the shared game keeps them from other
        // tests.
        AbilityCooldowns.clearAll(dev);
        dev.getPersistentData().m_128405_(ChakraSystem.MAXIMUM, 1000);
        dev.getPersistentData().m_128405_(ChakraSystem.CHAKRA, 1000);
        ItemStack stack = new ItemStack(V6Items.MALEVOLENT_LIMITLESS.get());

        assertTrue(InfiniteVoidDomain.activate(dev, stack));
        // Opening costs 200 of the 1000 chakra: 1000 - 200 = 800.
        assertEquals(800, dev.getPersistentData().m_128451_(ChakraSystem.CHAKRA));
        assertTrue(LegendaryTechniqueBridge.unlimitedVoidActive(dev));
        assertNotNull(ArenaManager.activeByOwner(game.server, dev.m_20148_(), ArenaManager.INFINITE_VOID));

        Cow cow = new Cow(EntityType.f_20557_, dev.m_284548_());
        // The cow is placed four blocks along x from the player, which must lie inside the domain.
        cow.m_6034_(dev.m_20185_() + 4.0, dev.m_20186_(), dev.m_20189_());
        dev.m_284548_().m_7967_(cow);
        // One tick lets the domain apply its effect to the entities inside.
        game.tick();
        assertTrue(cow.m_21023_(MobEffects.f_19597_), "the void paralyses who is inside");
        assertFalse(dev.m_21023_(MobEffects.f_19597_), "but not its owner");
        // The cow is discarded so it does not linger in the shared world.
        cow.m_146870_();

        // A press on an open domain returns true and closes it rather than opening a second one.
        assertTrue(InfiniteVoidDomain.activate(dev, stack), "the next press closes it");
        assertFalse(LegendaryTechniqueBridge.unlimitedVoidActive(dev));
        assertNull(ArenaManager.activeByOwner(game.server, dev.m_20148_(), ArenaManager.INFINITE_VOID));
        assertEquals(800, dev.getPersistentData().m_128451_(ChakraSystem.CHAKRA), "closing is free");

        // This press returns false and takes no chakra, so the total stays at 800.
        assertFalse(InfiniteVoidDomain.activate(dev, stack), "the cooldown holds a new opening");
        assertEquals(800, dev.getPersistentData().m_128451_(ChakraSystem.CHAKRA));
    }
}
