/*
 * Runs one long scenario on the shared host player. Using the Hogyoku consumes it and starts an
 * awakening tracked in persistent data; ticks then run until that awakening ends in a mask, and a
 * toggle message sent from the client equips the mask. Inventory checks count the stacks
 * HollowficationSystem.isOwned ties to this player's UUID: six while the mask is on and none after
 * death. Later steps depend on earlier ones, because the Ice-mask hit and the death step both need
 * the mask active.
 */
package com.sysalix.voidscythe.v6.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.network.HollowToggleMessage;
import com.sysalix.voidscythe.v6.network.V6Network;
import com.sysalix.voidscythe.v6.registry.V6Items;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.Test;

/** Hogyoku awakening, the mask forming over ticks, the M toggle from the client, buffs, on-hit effects and syncs. */
class HollowficationSystemTest {
    private final Main game = HostBoot.game();
    private final ServerPlayer dev = game.player;

    /**
     * True when the system ties the stack to the host player's UUID.
     */
    private boolean owns(ItemStack stack) {
        return HollowficationSystem.isOwned(stack, dev.m_20148_());
    }

    @Test
    void hogyokuAwakensAMaskThatTheToggleEquipsAndDeathDismisses() {
        CompoundTag data = dev.getPersistentData();
        // Removing both tags starts the test from a player with no mask and no awakening underway.
        data.m_128473_(HollowficationSystem.MASK_TAG);
        data.m_128473_(HollowficationSystem.AWAKEN_END_TAG);
        dev.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(V6Items.HOGYOKU.get()));
        assertTrue(V6Items.HOGYOKU.get().m_7203_(dev.m_9236_(), dev, InteractionHand.MAIN_HAND).m_19089_().m_19077_());
        assertTrue(dev.m_21205_().m_41619_(), "the Hogyoku is used up");
        assertTrue(dev.m_21023_(MobEffects.f_19610_));

        // Ticks until the awakening end value is no longer positive, at most 201 times; if it
        // never clears, the mask check below fails.
        for (int tick = 0; tick < 201 && data.m_128454_(HollowficationSystem.AWAKEN_END_TAG) > 0; tick++) {
            game.tick();
        }
        int mask = HollowficationSystem.getMask(dev);
        // The mask id must fall in the range 0 to 7.
        assertTrue(mask >= 0 && mask < 8, "awakening completed into a mask");
        assertFalse(HollowficationSystem.isActive(dev));

        // The M key: the client sends the toggle, the server equips the mask and syncs it back to the client entity.
        V6Network.CHANNEL.sendToServer(new HollowToggleMessage());
        for (int tick = 0; tick < 10; tick++) {
            game.tick();
        }
        assertTrue(HollowficationSystem.isActive(dev));
        assertEquals(6, dev.m_150109_().f_35974_.stream().filter(this::owns).count());

        // A lost power comes back only into a free slot: with the inventory full nothing is dropped in the world.
        dev.m_150109_().m_36022_(stack -> stack.m_150930_(V6Items.HOLLOW_CERO.get()), 1, dev.f_36095_.m_39730_());
        dev.m_150109_().f_35974_.replaceAll(stack -> stack.m_41619_() ? new ItemStack(V6Items.HOGYOKU.get()) : stack);
        for (int tick = 0; tick < 81; tick++) {
            game.tick();
        }
        // After 81 ticks, no stack owned by the player may be lying as an item within 16 blocks.
        assertTrue(dev.m_284548_().m_6443_(ItemEntity.class, dev.m_20191_().m_82400_(16.0), item -> owns(item.m_32055_())).isEmpty());
        // Removing all the Hogyoku filler frees the slots, and the next 41 ticks give the missing
        // power time to come back.
        dev.m_150109_().m_36022_(stack -> stack.m_150930_(V6Items.HOGYOKU.get()), Integer.MAX_VALUE, dev.f_36095_.m_39730_());
        for (int tick = 0; tick < 41; tick++) {
            game.tick();
        }
        assertEquals(6, dev.m_150109_().f_35974_.stream().filter(this::owns).count());
        assertTrue(dev.m_21023_(MobEffects.f_19600_), "mask buffs are applied every 10 ticks");
        CompoundTag client = game.client.f_91074_.getPersistentData();
        assertEquals(mask, client.m_128451_(HollowficationSystem.MASK_TAG));
        assertTrue(client.m_128471_(HollowficationSystem.ACTIVE_TAG));

        // The Ice mask slows what its wearer hits.
        data.m_128405_(HollowficationSystem.MASK_TAG, 2);
        Cow cow = new Cow(EntityType.f_20557_, dev.m_284548_());
        cow.m_6034_(dev.m_20185_() + 2.0, dev.m_20186_(), dev.m_20189_());
        dev.m_284548_().m_7967_(cow);
        // The cow is hurt with the player passed into the damage source, so the mask's on-hit
        // handling sees the player as the attacker.
        cow.m_6469_(dev.m_9236_().m_269111_().m_269075_(dev), 1.0F);
        assertTrue(cow.m_21023_(MobEffects.f_19597_));
        cow.m_146870_();

        // Death takes the mask off and the generated powers away.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(dev, dev.m_9236_().m_269111_().m_269264_()));
        assertFalse(HollowficationSystem.isActive(dev));
        assertEquals(0, dev.m_150109_().f_35974_.stream().filter(this::owns).count());
        // One tick lets the inactive state reach the client's copy of the data.
        game.tick();
        assertFalse(client.m_128471_(HollowficationSystem.ACTIVE_TAG));
        // Clears the mask tag and resets the player's remaining state so other tests find the host
        // player as before.
        data.m_128473_(HollowficationSystem.MASK_TAG);
        dev.m_21219_();
        dev.m_21153_(dev.m_21233_());
    }
}
