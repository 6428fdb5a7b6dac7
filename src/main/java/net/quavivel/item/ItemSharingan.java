package net.quavivel.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.PlayerTracker;
import net.quavivel.procedure.ProcedureSharinganHelmetTickEvent;
import net.quavivel.system.sage.SageModeCombatRules;

/** The Sharingan: an eye that can be blinded, refuses foreign wearers and reads attacks coming at its wearer. */
public final class ItemSharingan {
    public static final String BLINDED_KEY = "sharingan_blinded";

    private ItemSharingan() {
    }

    public static boolean isBlinded(ItemStack stack) {
        return stack != null && stack.m_41782_() && stack.m_41783_().m_128471_(BLINDED_KEY);
    }

    /**
     * Clearing runs only when m_41782_ holds, so a stack without it is left unchanged when
     * unblinded.
     */
    public static void setBlinded(ItemStack stack, boolean blinded) {
        if (blinded) {
            stack.m_41784_().m_128379_(BLINDED_KEY, true);
        } else if (stack.m_41782_()) {
            stack.m_41783_().m_128473_(BLINDED_KEY);
        }
    }

    /** The player's seeing Sharingan: worn on the head, else the active eye of the enabled dojutsu slots; EMPTY if none. */
    public static ItemStack getActiveSharingan(Player player) {
        // The head slot is checked first. A blinded head eye does not end the search; the dojutsu
        // slots are tried next.
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        if (head.m_41720_() instanceof Base && !isBlinded(head)) {
            return head;
        }
        // Slot eyes count only while the slots are enabled; otherwise the result is EMPTY.
        ItemStack active = DojutsuSlotInventory.isEnabled(player) ? DojutsuSlotInventory.getActiveDojutsu(player) : ItemStack.f_41583_;
        return active.m_41720_() instanceof Base && !isBlinded(active) ? active : ItemStack.f_41583_;
    }

    public static class Base extends ItemDojutsu.Base {
        public Base(Item.Properties properties) {
            super(properties);
        }

        @Override
        protected boolean givesSight(ItemStack stack) {
            return !isBlinded(stack);
        }

        /** The common eye tick, then the Sharingan's own procedure (blindness, owner lock, seeing the invisible). */
        @Override
        public void onArmorTick(ItemStack stack, Level level, Player player) {
            // The base tick runs first. The procedure reads its inputs by the keys entity,
            // itemstack and world, so these names must stay as they are.
            super.onArmorTick(stack, level, player);
            Map<String, Object> dependencies = new HashMap<>();
            dependencies.put("entity", player);
            dependencies.put("itemstack", stack);
            dependencies.put("world", level);
            ProcedureSharinganHelmetTickEvent.executeProcedure(dependencies);
        }
    }

    /** Forge-bus hook (registered by V6Bootstrap) for what the Sharingan does outside its own tick. */
    public static class SharinganPlayerHook {
        /**
         * A player with a seeing Sharingan reads a melee attack and dodges it: the chance grows with ninja level
         * (5% up to 35%) and is then adjusted for sage attackers and defenders by SageModeCombatRules.
         */
        @SubscribeEvent
        public void onSharinganDodge(LivingAttackEvent event) {
            // Only players defend this way, and nothing happens when m_5776_ is true.
            if (!(event.getEntity() instanceof Player defender) || defender.m_9236_().m_5776_()) {
                return;
            }
            DamageSource source = event.getSource();
            // The attacker from m_7639_ must also be m_7640_, and it must not be the defender
            // itself.
            if (!(source.m_7639_() instanceof LivingEntity attacker) || source.m_7640_() != attacker || attacker == defender) {
                return;
            }
            // Without a seeing Sharingan, on the head or as the active slot eye, there is no
            // dodge.
            if (getActiveSharingan(defender).m_41619_()) {
                return;
            }
            // Example: level 40 gives 0.05 + 40/400 = 0.15. From level 120 on, the base chance
            // stays at 0.35.
            float base = (float) Math.min(0.35, 0.05 + PlayerTracker.getNinjaLevel(defender) / 400.0);
            float chance = SageModeCombatRules.adjustSharinganDodgeChance(defender, attacker, base);
            // Cancelling the event drops the whole attack, not just part of its damage.
            if (defender.m_217043_().m_188501_() < chance) {
                event.setCanceled(true);
            }
        }
    }
}
