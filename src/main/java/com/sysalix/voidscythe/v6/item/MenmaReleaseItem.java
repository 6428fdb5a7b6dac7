/*
 * Offers six Menma moves, each spawning an entity or starting a jutsu, gated by an access check, a
 * per-move cooldown and a chakra cost. usePrimary reads the selected index from the stack tag,
 * spends COSTS[index] and runs execute. It refunds the cost when execute returns false, and the
 * cooldown and bold confirmation follow only on success. Sneak use and useSecondary step the
 * selection with wraparound. spawnShadowClone is public and static: it places a clone beside the
 * player and appends the clone's entity id to the player's persistent data under
 * EntityKageBunshin.CLONE_IDS_KEY.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.entity.MenmaRasenringuEntity;
import com.sysalix.voidscythe.v6.system.ChakraSystem;

import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.entity.EntityRasenshuriken;
import net.quavivel.entity.EntityTailedBeast;

public final class MenmaReleaseItem extends Item implements LegendaryAbilityItem {
    private static final String SELECTED = "MenmaMove";
    /**
     * Persistent-data key holding a game-time deadline, which execute sets to the current time
     * plus 140 whenever the Rasengan move is used.
     */
    private static final String RASENGAN_UNTIL = "voidscythe:menma_rasengan_until";

    /**
     * MOVES, COOLDOWNS and COSTS are matched by index, and the cases in execute's switch follow
     * the same 0 to 5 order. Reordering one of them without the others pairs a move with the wrong
     * cost, cooldown or effect.
     */
    private static final String[] MOVES = {"Menma Rasengan","Menma Rasenshuriken","Menma Tailed Beast Bomb","Menma Shadow Clone","Rasenringu","Dai Rasenringu"};
    private static final int[] COOLDOWNS = {50,180,240,20,100,260};
    private static final int[] COSTS = {15,100,65,20,45,90};

    public MenmaReleaseItem(Properties properties) { super(properties); }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (player instanceof ServerPlayer serverPlayer) {
            if (!LegendaryAccess.isAllowed(serverPlayer)) {
                LegendaryAccess.denyWithMessage(serverPlayer);
                return InteractionResultHolder.m_19100_(stack);
            }
            if (serverPlayer.m_6144_()) return useSecondary(serverPlayer, hand, stack) ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
            return usePrimary(serverPlayer, hand, stack) ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        int index = getSelectedAbilityIndex(stack); String move = MOVES[index];
        if (AbilityCooldowns.isOnCooldown(player, stack, move)) return false;
        // The spend happens before execute so the refund below returns exactly what was taken. The
        // cooldown starts only after execute succeeds, so a failed move can be retried
        // immediately.
        if (!ChakraSystem.spendExact(player, COSTS[index])) return false;
        boolean ok = execute(player, stack, index);
        if (!ok) { ChakraSystem.restore(player, COSTS[index]); return false; }
        AbilityCooldowns.start(player, stack, move, COOLDOWNS[index]);
        player.m_5661_(Component.m_237113_(move).m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
        return true;
    }

    /**
     * Cases 0, 1, 2, 4 and 5 always report success once their spawn code runs. Only case 3 can
     * report failure, through spawnShadowClone, and any index outside 0 to 5 returns false.
     */
    private static boolean execute(ServerPlayer player, ItemStack stack, int index) {
        switch (index) {
            case 0 -> {
                // Stores a deadline 140 past the level's game time, so time 1000 stores 1140. The
                // Rasengan's entity id and its size 1.35 are then saved in the stack tag.
                player.getPersistentData().m_128356_(RASENGAN_UNTIL, player.m_284548_().m_46467_() + 140L);
                EntityRasengan.EC rasengan = EntityRasengan.EC.Jutsu.createJutsu(player, 1.35F, stack, true);
                stack.m_41784_().m_128405_("RasenganEntityId", rasengan.m_19879_()); stack.m_41784_().m_128350_("RasenganSize", 1.35F);
            }
            case 1 -> {
                SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(ResourceLocation.fromNamespaceAndPath("quavivel", "rasenshuriken"));
                // The sound is looked up by id on each use and is skipped when the registry has no
                // entry. The Rasenshuriken is still spawned in that case.
                if (sound != null) player.m_9236_().m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, 5.0F, 1.0F);
                player.m_9236_().m_7967_(new EntityRasenshuriken.EC(player, 1.8F));
            }
            case 2 -> player.m_9236_().m_7967_(new EntityTailedBeast.EntityTailBeastBall(player, 3.25F, 650.0F));
            case 3 -> { return spawnShadowClone(player); }
            case 4 -> player.m_9236_().m_7967_(new MenmaRasenringuEntity(player.m_9236_(), player, false));
            case 5 -> player.m_9236_().m_7967_(new MenmaRasenringuEntity(player.m_9236_(), player, true));
            default -> { return false; }
        }
        return true;
    }

    public static boolean spawnShadowClone(ServerPlayer player) {
        EntityKageBunshin.getLiveClones(player);
        EntityKageBunshin.EC clone = new EntityKageBunshin.EC(player);
        Vec3 look = player.m_20154_();
        // Horizontal direction perpendicular to the look vector, so the clone appears beside the player.
        Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_);
        // A look vector pointing straight up or down gives a zero side vector. The m_82556_ test
        // below 0.0001 then falls back to +X instead of normalizing a zero vector. Example: look
        // (0,1,0) gives side (0,0,0), so the clone goes along +X.
        side = side.m_82556_() < 0.0001D ? new Vec3(1, 0, 0) : side.m_82541_();
        // Places the clone 1.25 sideways at the player's height. With look (0,0,1) the side is
        // (-1,0,0), so the clone lands 1.25 toward -X.
        clone.m_6034_(player.m_20185_() + side.f_82479_ * 1.25D, player.m_20186_(), player.m_20189_() + side.f_82481_ * 1.25D);
        // If the level rejects the entity, no id is recorded and false is returned, which makes
        // usePrimary refund the chakra.
        if (!player.m_284548_().m_7967_(clone)) return false;
        int[] ids = player.getPersistentData().m_128465_(EntityKageBunshin.CLONE_IDS_KEY);
        // Copies the stored ids into an array one slot longer and puts the new clone's id last.
        // For example, [12, 40] becomes [12, 40, newId].
        int[] next = Arrays.copyOf(ids, ids.length + 1); next[ids.length] = clone.m_19879_();
        player.getPersistentData().m_128385_(EntityKageBunshin.CLONE_IDS_KEY, next); return true;
    }

    @Override public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        return selectAbility(player, hand, stack, getSelectedAbilityIndex(stack) + 1);
    }
    @Override public int getAbilityCount(ItemStack stack) { return MOVES.length; }
    @Override public String getAbilityName(ItemStack stack, int index) { return MOVES[Math.floorMod(index, MOVES.length)]; }
    /**
     * floorMod keeps the stored value within 0 to 5, so a stored 6 reads as Menma Rasengan.
     */
    @Override public int getSelectedAbilityIndex(ItemStack stack) { return Math.floorMod(stack.m_41784_().m_128451_(SELECTED), MOVES.length); }
    @Override public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        int next = Math.floorMod(index, MOVES.length); stack.m_41784_().m_128405_(SELECTED, next); player.m_5661_(Component.m_237113_("Menma: " + MOVES[next]).m_130940_(ChatFormatting.DARK_PURPLE), true); return true;
    }
    @Override public boolean m_5812_(ItemStack stack) { return true; }
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.voidscythe.menma_release.tooltip").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Move: " + MOVES[getSelectedAbilityIndex(stack)]).m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Primary: use move. Secondary or sneak right-click: switch move.").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
