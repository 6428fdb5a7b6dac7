/*
 * Keeps a per-player store of up to 18 single-item dojutsu stacks in the player's persistent NBT,
 * together with the stored slot each eye uses, which eye is active, an enabled flag and a flag
 * that stops automatic eye filling. Mutators read the live compound through getData, rewrite the
 * item list or eye keys, run normalize to restore the invariants and then call markDirty. Eyes
 * point at slot indices rather than holding stacks, so emptying a slot is followed by normalize
 * clearing or re-pointing the eye keys. PlayerHook drives the cycle on the server: it pulls
 * dojutsu items from the ordinary inventory into the store, claims unowned ones, ticks the
 * equipped ones, and sends the store to the client whenever the dirty flag is set. It also carries
 * the store over on clone and drops equipped stacks on death.
 */
package net.quavivel.item;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.PlayerTracker;
import net.quavivel.init.ModGameRules;
import net.quavivel.network.DojutsuSlotSyncMessage;
import net.quavivel.network.DojutsuVisualSyncMessage;
import net.quavivel.network.QuavivelNetwork;

public final class DojutsuSlotInventory {
   /**
    * Compound under the player's persistent data that holds the whole store; every other key here
    * except DIRTY_SYNC_KEY lives inside it.
    */
   public static final String DATA_KEY = "QuavivelDojutsuInventory";
   /**
    * List of item compounds, each tagged with its slot index under SLOT_KEY; the order of the list
    * is not slot order.
    */
   public static final String ITEMS_KEY = "DojutsuItems";
   public static final String SLOT_KEY = "Slot";
   /**
    * Both eye keys hold a slot index in 0..17 or NO_SLOT, and both may name the same slot, which
    * is how one stack fills both eyes.
    */
   public static final String LEFT_SLOT_KEY = "LeftSlot";
   public static final String RIGHT_SLOT_KEY = "RightSlot";
   public static final String ACTIVE_EYE_KEY = "ActiveEye";
   public static final String ENABLED_KEY = "Enabled";
   /**
    * When true, normalize stops filling empty eyes, and the active and visual getters stop falling
    * back to the opposite eye.
    */
   public static final String SUPPRESS_AUTO_EQUIP_KEY = "SuppressAutoEquip";
   /**
    * Stored directly in persistent data beside DATA_KEY rather than inside it, so replaceData does
    * not touch it; syncToClient clears it.
    */
   public static final String DIRTY_SYNC_KEY = "QuavivelDojutsuInventoryDirtySync";
   /**
    * Slot indices are written as a byte and read back masked with 255, so values 0..17 round-trip
    * exactly.
    */
   public static final int SLOT_COUNT = 18;
   public static final int NO_SLOT = -1;

   private DojutsuSlotInventory() {
   }

   public static boolean isSlot(int slot) {
      return slot >= 0 && slot < SLOT_COUNT;
   }

   /**
    * Null or empty counts as allowed, so callers that need real content test for emptiness
    * separately; a non-empty stack must be an ItemDojutsu.Base and both size checks must equal 1.
    */
   public static boolean isAllowedDojutsu(ItemStack stack) {
      return stack == null || stack.m_41619_() || stack.m_41720_() instanceof ItemDojutsu.Base && stack.m_41613_() == 1 && stack.m_41741_() == 1;
   }

   /**
    * Disallowed input and null or empty input both become the shared empty stack; an allowed stack
    * is copied and the copy set to a single item before it is returned.
    */
   public static ItemStack sanitize(ItemStack stack) {
      if (!isAllowedDojutsu(stack)) {
         return ItemStack.f_41583_;
      } else if (stack != null && !stack.m_41619_()) {
         ItemStack copy = stack.m_41777_();
         copy.m_41764_(1);
         return copy;
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * Creates the default compound on first access: both eyes unset, right eye active, enabled, not
    * suppressed, empty item list. The returned tag is the live one inside persistent data, so
    * callers edit it in place, and each call runs normalize, which can change eye assignments. A
    * null player gets a detached empty compound, and writes to it are lost.
    */
   public static CompoundTag getData(Player player) {
      if (player == null) {
         return new CompoundTag();
      } else {
         CompoundTag persistent = player.getPersistentData();
         // Type id 10 is the NBT compound type; a missing key or a value of another type is
         // replaced with defaults.
         if (!persistent.m_128425_(DATA_KEY, 10)) {
            CompoundTag data = new CompoundTag();
            data.m_128405_(LEFT_SLOT_KEY, NO_SLOT);
            data.m_128405_(RIGHT_SLOT_KEY, NO_SLOT);
            data.m_128405_(ACTIVE_EYE_KEY, Eye.RIGHT.id());
            data.m_128379_(ENABLED_KEY, true);
            data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, false);
            data.m_128365_(ITEMS_KEY, new ListTag());
            persistent.m_128365_(DATA_KEY, data);
         }

         CompoundTag data = persistent.m_128469_(DATA_KEY);
         normalize(player, data);
         return data;
      }
   }

   /**
    * Installs a copy of an incoming store, such as the one carried over in onPlayerClone, filling
    * each missing key with the same defaults getData uses. The copy is placed in persistent data
    * before normalize runs, so the normalized form is what stays stored. It does not call
    * markDirty; the shown callers sync right after.
    */
   public static void replaceData(Player player, @Nullable CompoundTag tag) {
      if (player != null) {
         CompoundTag copy = tag == null ? new CompoundTag() : tag.m_6426_();
         // Type id 9 is the NBT list type; any other value under ITEMS_KEY is discarded.
         if (!copy.m_128425_(ITEMS_KEY, 9)) {
            copy.m_128365_(ITEMS_KEY, new ListTag());
         }

         if (!copy.m_128441_(LEFT_SLOT_KEY)) {
            copy.m_128405_(LEFT_SLOT_KEY, NO_SLOT);
         }

         if (!copy.m_128441_(RIGHT_SLOT_KEY)) {
            copy.m_128405_(RIGHT_SLOT_KEY, NO_SLOT);
         }

         if (!copy.m_128441_(ACTIVE_EYE_KEY)) {
            copy.m_128405_(ACTIVE_EYE_KEY, Eye.RIGHT.id());
         }

         if (!copy.m_128441_(ENABLED_KEY)) {
            copy.m_128379_(ENABLED_KEY, true);
         }

         if (!copy.m_128441_(SUPPRESS_AUTO_EQUIP_KEY)) {
            copy.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, false);
         }

         player.getPersistentData().m_128365_(DATA_KEY, copy);
         normalize(player, copy);
      }
   }

   /**
    * Returns a detached copy, so the sync message does not share the live compound.
    */
   public static CompoundTag copyData(Player player) {
      return getData(player).m_6426_();
   }

   private static ListTag readItems(CompoundTag data) {
      // Keeps only compound elements of the list; a missing or wrongly typed key gives a new empty
      // list that is not attached to data until writeItems runs.
      return data.m_128425_(ITEMS_KEY, 9) ? data.m_128437_(ITEMS_KEY, 10) : new ListTag();
   }

   private static void writeItems(CompoundTag data, ListTag items) {
      data.m_128365_(ITEMS_KEY, items);
   }

   /**
    * Scans the list linearly and returns the first entry whose masked slot matches; a stored stack
    * that fails isAllowedDojutsu reads as empty. Each call goes through getData and so normalizes
    * first, which loops over all 18 slots repeat once per slot.
    */
   public static ItemStack getStack(Player player, int slot) {
      if (!isSlot(slot)) {
         return ItemStack.f_41583_;
      } else {
         ListTag items = readItems(getData(player));

         for (int index = 0; index < items.size(); index++) {
            CompoundTag entry = items.m_128728_(index);
            // slot indices are stored as unsigned bytes
            if ((entry.m_128445_(SLOT_KEY) & 255) == slot) {
               // The stack is built from the entry on each call, so edits to the returned stack
               // are not stored until passed back through setStack.
               ItemStack stack = ItemStack.m_41712_(entry);
               return isAllowedDojutsu(stack) ? stack : ItemStack.f_41583_;
            }
         }

         return ItemStack.f_41583_;
      }
   }

   /**
    * Rebuilds the whole item list: each valid entry for another slot is rewritten, any entry for
    * the target slot is dropped, and the sanitized stack is appended unless empty. Passing an
    * empty or disallowed stack therefore clears the slot.
    */
   public static void setStack(Player player, int slot, ItemStack stack) {
      if (player != null && isSlot(slot)) {
         CompoundTag data = getData(player);
         ItemStack sanitized = sanitize(stack);
         ListTag oldItems = readItems(data);
         ListTag newItems = new ListTag();

         for (int index = 0; index < oldItems.size(); index++) {
            CompoundTag entry = oldItems.m_128728_(index);
            int oldSlot = entry.m_128445_(SLOT_KEY) & 255;
            // Entries whose masked slot is outside 0..17 are dropped here, as are entries whose
            // stack is disallowed or empty.
            if (oldSlot != slot && isSlot(oldSlot)) {
               ItemStack oldStack = ItemStack.m_41712_(entry);
               if (isAllowedDojutsu(oldStack) && !oldStack.m_41619_()) {
                  CompoundTag copy = new CompoundTag();
                  oldStack.m_41739_(copy);
                  copy.m_128344_(SLOT_KEY, (byte)oldSlot);
                  newItems.add(copy);
               }
            }
         }

         if (!sanitized.m_41619_()) {
            CompoundTag newEntry = new CompoundTag();
            sanitized.m_41739_(newEntry);
            newEntry.m_128344_(SLOT_KEY, (byte)slot);
            newItems.add(newEntry);
         }

         writeItems(data, newItems);
         // Example: clearing slot 3 while both eyes use it first sets both eyes to NO_SLOT; unless
         // suppressed, normalize then fills them with the first remaining stored slot.
         normalize(player, data);
         markDirty(player);
      }
   }

   /**
    * Scans from slot 0 upward, so inserts fill the lowest free index; NO_SLOT means all 18 slots
    * are taken.
    */
   public static int firstEmptySlot(Player player) {
      for (int slot = 0; slot < SLOT_COUNT; slot++) {
         if (getStack(player, slot).m_41619_()) {
            return slot;
         }
      }

      return NO_SLOT;
   }

   public static int findFirst(Player player, Predicate<ItemStack> predicate) {
      for (int slot = 0; slot < SLOT_COUNT; slot++) {
         ItemStack stack = getStack(player, slot);
         if (!stack.m_41619_() && predicate.test(stack)) {
            return slot;
         }
      }

      return NO_SLOT;
   }

   /**
    * Returns the lowest non-empty slot whose stack passes ItemStack.m_150942_ against the target;
    * a null or empty target gives NO_SLOT.
    */
   public static int findMatchingStack(Player player, ItemStack target) {
      return target != null && !target.m_41619_()
         ? findFirst(player, stack -> ItemStack.m_150942_(stack, target))
         : NO_SLOT;
   }

   /**
    * Returns the slot holding the stack after the call: a matching stored slot is returned without
    * storing a second copy, otherwise the lowest empty slot is filled. With autoAssign the slot is
    * also offered to an empty eye. NO_SLOT means the input was null, empty or disallowed, or the
    * store is full.
    */
   public static int insert(Player player, ItemStack stack, boolean autoAssign) {
      if (player != null && isAllowedDojutsu(stack) && !stack.m_41619_()) {
         // Ownership is stamped before matching, so the match compares against the stack as it
         // would be stored.
         stack = prepareForStorage(player, stack);
         int existing = findMatchingStack(player, stack);
         if (existing >= 0) {
            if (autoAssign) {
               assignFirstEmptyEye(player, existing);
            }

            return existing;
         } else {
            int empty = firstEmptySlot(player);
            if (empty < 0) {
               return NO_SLOT;
            } else {
               setStack(player, empty, stack);
               if (autoAssign) {
                  assignFirstEmptyEye(player, empty);
               }

               return empty;
            }
         }
      } else {
         return NO_SLOT;
      }
   }

   /**
    * Sets the player as owner only when the stack has no owner id and the level check m_5776_ is
    * false; an already owned stack keeps its owner.
    */
   private static ItemStack prepareForStorage(Player player, ItemStack stack) {
      ItemStack sanitized = sanitize(stack);
      if (!sanitized.m_41619_()
         && !player.m_9236_().m_5776_()
         && sanitized.m_41720_() instanceof ItemDojutsu.Base dojutsu
         && dojutsu.getOwnerId(sanitized) == null) {
         dojutsu.setOwner(sanitized, player);
      }

      return sanitized;
   }

   /**
    * Clearing through setStack also runs normalize and markDirty; the returned copy is the stack
    * as it was before removal.
    */
   public static ItemStack remove(Player player, int slot) {
      ItemStack stack = getStack(player, slot);
      if (stack.m_41619_()) {
         return ItemStack.f_41583_;
      } else {
         setStack(player, slot, ItemStack.f_41583_);
         return stack.m_41777_();
      }
   }

   /**
    * Returns handles only for slots that are non-empty at call time; each handle reads and writes
    * the live store, so later changes show through it.
    */
   public static List<StackRef> allRefs(Player player) {
      List<StackRef> refs = new ArrayList<>();
      if (player == null) {
         return refs;
      } else {
         for (int slot = 0; slot < SLOT_COUNT; slot++) {
            if (!getStack(player, slot).m_41619_()) {
               refs.add(new DojutsuRef(player, slot));
            }
         }

         return refs;
      }
   }

   /**
    * Reads the raw eye key from the normalized data and confirms through getStack that the slot is
    * valid and non-empty.
    */
   public static int getEyeSlot(Player player, Eye eye) {
      int slot = getData(player).m_128451_(eye.slotKey());
      return isSlot(slot) && !getStack(player, slot).m_41619_() ? slot : NO_SLOT;
   }

   public static ItemStack getEyeDojutsu(Player player, Eye eye) {
      int slot = getEyeSlot(player, eye);
      return slot >= 0 ? getStack(player, slot) : ItemStack.f_41583_;
   }

   public static ItemStack getLeftDojutsu(Player player) {
      return getEyeDojutsu(player, Eye.LEFT);
   }

   public static ItemStack getRightDojutsu(Player player) {
      return getEyeDojutsu(player, Eye.RIGHT);
   }

   /**
    * A missing flag counts as enabled; a null player counts as disabled.
    */
   public static boolean isEnabled(Player player) {
      if (player == null) {
         return false;
      } else {
         CompoundTag data = getData(player);
         return !data.m_128441_(ENABLED_KEY) || data.m_128471_(ENABLED_KEY);
      }
   }

   /**
    * Writes only when the value changes or the key is absent. Disabling also removes the effect
    * MobEffects.f_19611_ from the player when the level check m_5776_ is false.
    */
   public static void setEnabled(Player player, boolean enabled) {
      if (player != null) {
         CompoundTag data = getData(player);
         if (data.m_128471_(ENABLED_KEY) != enabled || !data.m_128441_(ENABLED_KEY)) {
            data.m_128379_(ENABLED_KEY, enabled);
            if (!enabled && !player.m_9236_().m_5776_()) {
               player.m_21195_(MobEffects.f_19611_);
            }

            normalize(player, data);
            markDirty(player);
         }
      }
   }

   /**
    * Returns the new state, which setEnabled has already stored and marked dirty.
    */
   public static boolean toggleEnabled(Player player) {
      boolean enabled = !isEnabled(player);
      setEnabled(player, enabled);
      return enabled;
   }

   public static boolean isAutoEquipSuppressed(Player player) {
      return player != null && getData(player).m_128471_(SUPPRESS_AUTO_EQUIP_KEY);
   }

   /**
    * Chooses what an eye shows: nothing when disabled, the eye's own stack when set, otherwise the
    * opposite eye's stack unless auto-equip is suppressed. Example: left at slot 2, right unset,
    * not suppressed: both eyes show slot 2.
    */
   public static ItemStack getVisualDojutsu(Player player, Eye eye) {
      if (!isEnabled(player)) {
         return ItemStack.f_41583_;
      } else {
         ItemStack selected = getEyeDojutsu(player, eye);
         if (!selected.m_41619_()) {
            return selected;
         } else {
            return isAutoEquipSuppressed(player)
               ? ItemStack.f_41583_
               : getEyeDojutsu(player, eye.opposite());
         }
      }
   }

   /**
    * Any stored id other than LEFT's 0 maps to RIGHT through Eye.byId.
    */
   public static Eye getActiveEye(Player player) {
      return Eye.byId(getData(player).m_128451_(ACTIVE_EYE_KEY));
   }

   public static void setActiveEye(Player player, Eye eye) {
      if (player != null && eye != null) {
         CompoundTag data = getData(player);
         data.m_128405_(ACTIVE_EYE_KEY, eye.id());
         normalize(player, data);
         markDirty(player);
      }
   }

   /**
    * Switches to the opposite eye when it holds a stack; otherwise keeps the current eye if that
    * one holds a stack, rewriting it so the data is marked dirty. Returns false only when neither
    * eye holds a stack, and then nothing is written.
    */
   public static boolean cycleActiveEye(Player player) {
      if (player == null) {
         return false;
      } else {
         Eye active = getActiveEye(player);
         Eye other = active.opposite();
         if (!getEyeDojutsu(player, other).m_41619_()) {
            setActiveEye(player, other);
            return true;
         } else if (!getEyeDojutsu(player, active).m_41619_()) {
            setActiveEye(player, active);
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Same fallback rule as getVisualDojutsu, but applied to the active eye instead of a given eye.
    */
   public static ItemStack getActiveDojutsu(Player player) {
      if (!isEnabled(player)) {
         return ItemStack.f_41583_;
      } else {
         Eye active = getActiveEye(player);
         ItemStack selected = getEyeDojutsu(player, active);
         if (!selected.m_41619_()) {
            return selected;
         } else {
            return isAutoEquipSuppressed(player)
               ? ItemStack.f_41583_
               : getEyeDojutsu(player, active.opposite());
         }
      }
   }

   /**
    * Clearing an eye (NO_SLOT, an out-of-range index or an empty slot) turns suppression on once
    * both eyes are unset. Assigning a slot keeps suppression on only if it was already on and the
    * opposite eye is still empty; if the other eye holds a stack, suppression turns off.
    */
   public static void setEyeSlot(Player player, Eye eye, int slot) {
      if (player != null && eye != null) {
         CompoundTag data = getData(player);
         if (slot == NO_SLOT || !isSlot(slot) || getStack(player, slot).m_41619_()) {
            data.m_128405_(eye.slotKey(), NO_SLOT);
            // Without this flag normalize would refill both eyes from the first stored slot at
            // once, undoing the clear.
            if (data.m_128451_(Eye.LEFT.slotKey()) == NO_SLOT && data.m_128451_(Eye.RIGHT.slotKey()) == NO_SLOT) {
               data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, true);
            }
         } else {
            boolean suppressed = data.m_128471_(SUPPRESS_AUTO_EQUIP_KEY);
            data.m_128405_(eye.slotKey(), slot);
            int other = data.m_128451_(eye.opposite().slotKey());
            // Example: suppressed true, right set to slot 4, left NO_SLOT: the flag stays true, so
            // normalize does not mirror slot 4 into the left eye.
            data.m_128379_(
               SUPPRESS_AUTO_EQUIP_KEY,
               (!isSlot(other) || rawGetStack(data, other).m_41619_()) && suppressed
            );
         }

         normalize(player, data);
         markDirty(player);
      }
   }

   /**
    * Clears one eye only while the opposite eye still holds a stack, and turns suppression on so
    * normalize does not mirror the other eye back into it. If the cleared eye was active, the
    * other eye becomes active. Returns false and changes nothing when the other eye is empty.
    */
   public static boolean clearEyeForNormalWheel(Player player, Eye eye) {
      if (player == null || eye == null) {
         return false;
      } else {
         CompoundTag data = getData(player);
         Eye other = eye.opposite();
         int otherSlot = data.m_128451_(other.slotKey());
         if (isSlot(otherSlot) && !rawGetStack(data, otherSlot).m_41619_()) {
            data.m_128405_(eye.slotKey(), NO_SLOT);
            data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, true);
            if (Eye.byId(data.m_128451_(ACTIVE_EYE_KEY)) == eye) {
               data.m_128405_(ACTIVE_EYE_KEY, other.id());
            }

            normalize(player, data);
            markDirty(player);
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * With both eyes empty, the slot goes into both, the right eye becomes active and suppression
    * turns off. Otherwise the slot fills the right eye first, then the left, through setEyeSlot.
    * Returns false when both eyes are set or the slot is invalid or empty.
    */
   public static boolean assignFirstEmptyEye(Player player, int slot) {
      if (player != null && isSlot(slot) && !getStack(player, slot).m_41619_()) {
         int right = getEyeSlot(player, Eye.RIGHT);
         int left = getEyeSlot(player, Eye.LEFT);
         if (right == NO_SLOT && left == NO_SLOT) {
            CompoundTag data = getData(player);
            data.m_128405_(Eye.RIGHT.slotKey(), slot);
            data.m_128405_(Eye.LEFT.slotKey(), slot);
            data.m_128405_(ACTIVE_EYE_KEY, Eye.RIGHT.id());
            data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, false);
            normalize(player, data);
            markDirty(player);
            return true;
         } else if (right == NO_SLOT) {
            setEyeSlot(player, Eye.RIGHT, slot);
            return true;
         } else if (left == NO_SLOT) {
            setEyeSlot(player, Eye.LEFT, slot);
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Lists the stacks in the eye slots, left before right; a slot used by both eyes is listed once
    * because of the set. Returns an empty list when disabled.
    */
   public static List<ItemStack> getPassiveDojutsuStacks(Player player) {
      List<ItemStack> passives = new ArrayList<>(2);
      if (!isEnabled(player)) {
         return passives;
      } else {
         Set<Integer> seen = new LinkedHashSet<>();
         int left = getEyeSlot(player, Eye.LEFT);
         int right = getEyeSlot(player, Eye.RIGHT);
         if (left >= 0) {
            seen.add(left);
         }

         if (right >= 0) {
            seen.add(right);
         }

         for (int slot : seen) {
            ItemStack stack = getStack(player, slot);
            if (!stack.m_41619_()) {
               passives.add(stack);
            }
         }

         return passives;
      }
   }

   public static boolean hasAnyStoredDojutsu(Player player) {
      return !allRefs(player).isEmpty();
   }

   /**
    * Walks stored stacks of the given item in slot order. The first unowned one is claimed for the
    * player, written back and counted as a match. An owned one matches only if its owner id equals
    * the player's m_20148_ value, and a non-dojutsu stack matches outright; stacks owned by others
    * are skipped.
    */
   public static boolean hasOwnerMatchingItem(Player player, Item item) {
      if (player != null && item != null) {
         for (StackRef ref : allRefs(player)) {
            ItemStack stack = ref.get();
            if (!stack.m_41619_() && stack.m_150930_(item)) {
               if (stack.m_41720_() instanceof ItemDojutsu.Base dojutsu) {
                  UUID ownerId = dojutsu.getOwnerId(stack);
                  if (ownerId == null) {
                     dojutsu.setOwner(stack, player);
                     // set writes the stack back through setStack, which already marks dirty; save
                     // marks dirty again.
                     ref.set(stack);
                     ref.save();
                     return true;
                  }

                  if (ownerId.equals(player.m_20148_())) {
                     return true;
                  }
               } else {
                  return true;
               }
            }
         }

         return false;
      } else {
         return false;
      }
   }

   public static boolean hasPassive(Player player, Predicate<ItemStack> predicate) {
      for (ItemStack stack : getPassiveDojutsuStacks(player)) {
         if (predicate.test(stack)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Removes the stacks in the eye slots and returns them as copies. Other valid stacks stay only
    * when keepPassives is true and are discarded otherwise. Afterwards both eyes are unset and the
    * right eye is active. Suppression is on only if stacks remain, so normalize does not equip a
    * kept stack. Without keepPassives the enabled flag is forced on.
    */
   public static List<ItemStack> extractSelectedForDeath(Player player, boolean keepPassives) {
      List<ItemStack> dropped = new ArrayList<>(2);
      if (player == null) {
         return dropped;
      } else {
         CompoundTag data = getData(player);
         Set<Integer> selected = new LinkedHashSet<>();
         int left = data.m_128451_(LEFT_SLOT_KEY);
         int right = data.m_128451_(RIGHT_SLOT_KEY);
         // Raw reads are enough here because getData has just normalized; the LinkedHashSet makes
         // a slot shared by both eyes drop once.
         if (isSlot(left) && !rawGetStack(data, left).m_41619_()) {
            selected.add(left);
         }

         if (isSlot(right) && !rawGetStack(data, right).m_41619_()) {
            selected.add(right);
         }

         ListTag oldItems = readItems(data);
         ListTag newItems = new ListTag();

         for (int index = 0; index < oldItems.size(); index++) {
            CompoundTag entry = oldItems.m_128728_(index);
            int slot = entry.m_128445_(SLOT_KEY) & 255;
            ItemStack stack = ItemStack.m_41712_(entry);
            if (isSlot(slot) && isAllowedDojutsu(stack) && !stack.m_41619_()) {
               if (selected.contains(slot)) {
                  dropped.add(stack.m_41777_());
               } else if (keepPassives) {
                  CompoundTag copy = new CompoundTag();
                  stack.m_41739_(copy);
                  copy.m_128344_(SLOT_KEY, (byte)slot);
                  newItems.add(copy);
               }
            }
         }

         data.m_128365_(ITEMS_KEY, newItems);
         data.m_128405_(LEFT_SLOT_KEY, NO_SLOT);
         data.m_128405_(RIGHT_SLOT_KEY, NO_SLOT);
         data.m_128405_(ACTIVE_EYE_KEY, Eye.RIGHT.id());
         // Example: keepPassives true with slot 5 still stored gives true; with an emptied store
         // it gives false, so a later insert can auto-equip.
         data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, keepPassives && !newItems.isEmpty());
         if (!keepPassives) {
            data.m_128379_(ENABLED_KEY, true);
         }

         normalize(player, data);
         markDirty(player);
         return dropped;
      }
   }

   /**
    * Same as a death with passives kept: only the equipped stacks leave the store.
    */
   public static List<ItemStack> removeEquippedForPvpTheft(Player player) {
      return extractSelectedForDeath(player, true);
   }

   /**
    * Reads the raw eye key, so an unset eye (NO_SLOT) makes sacrificeStoredSlot return an empty
    * stack.
    */
   public static ItemStack sacrificeEquippedEye(Player player, Eye eye) {
      if (player != null && eye != null) {
         CompoundTag data = getData(player);
         return sacrificeStoredSlot(player, data.m_128451_(eye.slotKey()));
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * Marks the slot's stack as blinded and writes it back in place, so it stays stored.
    * ItemSharingan items go through setBlinded, and other items get the BLINDED_KEY boolean in the
    * tag from m_41784_. Each eye pointing at the slot is unset and suppression turns on, so
    * normalize does not equip the blinded stack again. Returns a copy of the blinded stack, or
    * empty when the slot is invalid or empty.
    */
   public static ItemStack sacrificeStoredSlot(Player player, int slot) {
      if (player != null && isSlot(slot)) {
         CompoundTag data = getData(player);
         ItemStack current = rawGetStack(data, slot);
         if (current.m_41619_()) {
            return ItemStack.f_41583_;
         } else {
            ItemStack sacrificed = current.m_41777_();
            if (sacrificed.m_41720_() instanceof ItemSharingan.Base) {
               ItemSharingan.setBlinded(sacrificed, true);
            } else {
               sacrificed.m_41784_().m_128379_(ItemSharingan.BLINDED_KEY, true);
            }

            ListTag oldItems = readItems(data);
            ListTag newItems = new ListTag();

            for (int index = 0; index < oldItems.size(); index++) {
               CompoundTag entry = oldItems.m_128728_(index);
               int oldSlot = entry.m_128445_(SLOT_KEY) & 255;
               if (isSlot(oldSlot)) {
                  // Only entries of the target slot are replaced by the blinded stack; entries for
                  // other slots are rebuilt and rewritten unchanged.
                  ItemStack stack = oldSlot == slot ? sacrificed : ItemStack.m_41712_(entry);
                  if (isAllowedDojutsu(stack) && !stack.m_41619_()) {
                     CompoundTag copy = new CompoundTag();
                     stack.m_41739_(copy);
                     copy.m_128344_(SLOT_KEY, (byte)oldSlot);
                     newItems.add(copy);
                  }
               }
            }

            writeItems(data, newItems);
            if (data.m_128451_(LEFT_SLOT_KEY) == slot) {
               data.m_128405_(LEFT_SLOT_KEY, NO_SLOT);
            }

            if (data.m_128451_(RIGHT_SLOT_KEY) == slot) {
               data.m_128405_(RIGHT_SLOT_KEY, NO_SLOT);
            }

            data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, true);
            normalize(player, data);
            markDirty(player);
            return sacrificed.m_41777_();
         }
      } else {
         return ItemStack.f_41583_;
      }
   }

   /**
    * Resets the store to the same defaults getData creates and drops every stored stack; normalize
    * is not called because nothing is left for the eyes to point at.
    */
   public static void clearForNonKeptDeath(Player player) {
      if (player != null) {
         CompoundTag data = getData(player);
         data.m_128365_(ITEMS_KEY, new ListTag());
         data.m_128405_(LEFT_SLOT_KEY, NO_SLOT);
         data.m_128405_(RIGHT_SLOT_KEY, NO_SLOT);
         data.m_128405_(ACTIVE_EYE_KEY, Eye.RIGHT.id());
         data.m_128379_(ENABLED_KEY, true);
         data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, false);
         markDirty(player);
      }
   }

   /**
    * Only sets a flag; the network send happens at the end of the next server player tick or in a
    * direct syncToClient call.
    */
   public static void markDirty(Player player) {
      if (player != null) {
         player.getPersistentData().m_128379_(DIRTY_SYNC_KEY, true);
      }
   }

   /**
    * Sends the full store to its owner, then the visual state to trackers and self, and clears the
    * dirty flag after both sends.
    */
   public static void syncToClient(ServerPlayer player) {
      if (player != null) {
         QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new DojutsuSlotSyncMessage(copyData(player)));
         syncVisualToTracking(player);
         player.getPersistentData().m_128379_(DIRTY_SYNC_KEY, false);
      }
   }

   /**
    * The message carries the entity id from m_19879_, what each eye shows per getVisualDojutsu,
    * the active eye and the byakugan_activated flag from persistent data.
    */
   public static void syncVisualToTracking(ServerPlayer player) {
      if (player != null) {
         QuavivelNetwork.PACKET_HANDLER
            .send(
               PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
               new DojutsuVisualSyncMessage(
                  player.m_19879_(), getVisualDojutsu(player, Eye.LEFT), getVisualDojutsu(player, Eye.RIGHT), getActiveEye(player),
                  player.getPersistentData().m_128471_("byakugan_activated")
               )
            );
      }
   }

   /**
    * Sends the same visual message for target to one viewer; onStartTracking uses it when the
    * viewer begins tracking target.
    */
   public static void syncVisualTo(ServerPlayer target, ServerPlayer viewer) {
      if (target != null && viewer != null) {
         QuavivelNetwork.PACKET_HANDLER
            .send(
               PacketDistributor.PLAYER.with(() -> viewer),
               new DojutsuVisualSyncMessage(
                  target.m_19879_(),
                  getVisualDojutsu(target, Eye.LEFT),
                  getVisualDojutsu(target, Eye.RIGHT),
                  getActiveEye(target),
                  target.getPersistentData().m_128471_("byakugan_activated")
               )
            );
      }
   }

   /**
    * Restores the invariants after an edit: the item list exists, each eye names a valid non-empty
    * slot or NO_SLOT, the active id is 0 or 1, and both flags exist. Then, unless suppressed, it
    * auto-equips: with both eyes empty, both take the first stored slot, and one empty eye copies
    * the other. Last, if the active eye is empty while the other is not, the other eye becomes
    * active.
    */
   private static void normalize(Player player, CompoundTag data) {
      if (!data.m_128425_(ITEMS_KEY, 9)) {
         data.m_128365_(ITEMS_KEY, new ListTag());
      }

      int left = data.m_128441_(LEFT_SLOT_KEY) ? data.m_128451_(LEFT_SLOT_KEY) : NO_SLOT;
      int right = data.m_128441_(RIGHT_SLOT_KEY) ? data.m_128451_(RIGHT_SLOT_KEY) : NO_SLOT;
      if (!isSlot(left) || rawGetStack(data, left).m_41619_()) {
         data.m_128405_(LEFT_SLOT_KEY, NO_SLOT);
      }

      if (!isSlot(right) || rawGetStack(data, right).m_41619_()) {
         data.m_128405_(RIGHT_SLOT_KEY, NO_SLOT);
      }

      int active = data.m_128441_(ACTIVE_EYE_KEY) ? data.m_128451_(ACTIVE_EYE_KEY) : Eye.RIGHT.id();
      if (active != Eye.LEFT.id() && active != Eye.RIGHT.id()) {
         data.m_128405_(ACTIVE_EYE_KEY, Eye.RIGHT.id());
      }

      if (!data.m_128441_(ENABLED_KEY)) {
         data.m_128379_(ENABLED_KEY, true);
      }

      if (!data.m_128441_(SUPPRESS_AUTO_EQUIP_KEY)) {
         data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, false);
      }

      // Read again after the clean-up above, so the auto-equip branches only see valid indices or
      // NO_SLOT.
      left = data.m_128451_(LEFT_SLOT_KEY);
      right = data.m_128451_(RIGHT_SLOT_KEY);
      int firstRaw = firstRawStoredSlot(data);
      boolean autoEquipSuppressed = data.m_128471_(SUPPRESS_AUTO_EQUIP_KEY);
      // unless suppressed, fill both eyes with the first stored dojutsu or mirror a single equipped eye
      if (!autoEquipSuppressed && firstRaw >= 0 && left == NO_SLOT && right == NO_SLOT) {
         data.m_128405_(LEFT_SLOT_KEY, firstRaw);
         data.m_128405_(RIGHT_SLOT_KEY, firstRaw);
         data.m_128405_(ACTIVE_EYE_KEY, Eye.RIGHT.id());
      } else if (!autoEquipSuppressed && isSlot(left) && right == NO_SLOT) {
         data.m_128405_(RIGHT_SLOT_KEY, left);
      } else if (!autoEquipSuppressed && isSlot(right) && left == NO_SLOT) {
         data.m_128405_(LEFT_SLOT_KEY, right);
      }

      // Example: active RIGHT, right unset and left at slot 1: active becomes LEFT.
      Eye activeEye = Eye.byId(data.m_128451_(ACTIVE_EYE_KEY));
      if (getRawEyeStack(data, activeEye).m_41619_() && !getRawEyeStack(data, activeEye.opposite()).m_41619_()) {
         data.m_128405_(ACTIVE_EYE_KEY, activeEye.opposite().id());
      }
   }

   /**
    * Returns the slot of the first valid entry in list order, which need not be the lowest slot
    * number; a list holding slots 7 then 2 gives 7.
    */
   private static int firstRawStoredSlot(CompoundTag data) {
      ListTag items = readItems(data);

      for (int index = 0; index < items.size(); index++) {
         CompoundTag entry = items.m_128728_(index);
         int slot = entry.m_128445_(SLOT_KEY) & 255;
         if (isSlot(slot)) {
            ItemStack stack = ItemStack.m_41712_(entry);
            if (isAllowedDojutsu(stack) && !stack.m_41619_()) {
               return slot;
            }
         }
      }

      return NO_SLOT;
   }

   private static ItemStack getRawEyeStack(CompoundTag data, Eye eye) {
      int slot = data.m_128451_(eye.slotKey());
      return rawGetStack(data, slot);
   }

   /**
    * Reads from the given compound without going through getData, so normalize can call it without
    * calling itself again.
    */
   private static ItemStack rawGetStack(CompoundTag data, int slot) {
      if (!isSlot(slot)) {
         return ItemStack.f_41583_;
      } else {
         ListTag items = readItems(data);

         for (int index = 0; index < items.size(); index++) {
            CompoundTag entry = items.m_128728_(index);
            if ((entry.m_128445_(SLOT_KEY) & 255) == slot) {
               ItemStack stack = ItemStack.m_41712_(entry);
               return isAllowedDojutsu(stack) ? stack : ItemStack.f_41583_;
            }
         }

         return ItemStack.f_41583_;
      }
   }

   /**
    * Returns null, not an empty handle, for a null player, an invalid slot or an empty slot.
    */
   public static StackRef getRef(Player player, int slot) {
      if (player != null && isSlot(slot) && !getStack(player, slot).m_41619_()) {
         return new DojutsuRef(player, slot);
      } else {
         return null;
      }
   }

   public static StackRef getEyeRef(Player player, Eye eye) {
      int slot = getEyeSlot(player, eye);
      return slot >= 0 ? getRef(player, slot) : null;
   }

   /**
    * Handle form of getActiveDojutsu: the active eye's handle, else the opposite eye's unless
    * suppressed; null when disabled or when neither fits.
    */
   public static StackRef getActiveRef(Player player) {
      if (player != null && isEnabled(player)) {
         Eye active = getActiveEye(player);
         StackRef ref = getEyeRef(player, active);
         if (ref != null && !ref.isEmpty()) {
            return ref;
         } else {
            return isAutoEquipSuppressed(player) ? null : getEyeRef(player, active.opposite());
         }
      } else {
         return null;
      }
   }

   /**
    * Removes the lowest slot whose stack matches and returns that stack, or empty when nothing
    * matches.
    */
   public static ItemStack removeMatchingStored(Player player, ItemStack stack) {
      int slot = findMatchingStack(player, stack);
      return slot >= 0 ? remove(player, slot) : ItemStack.f_41583_;
   }

   /**
    * Stamps the player as owner on each stored dojutsu that has no owner and writes it back; the
    * tick handler normalizes and marks dirty when this reports a change.
    */
   private static boolean claimUnownedStoredDojutsu(Player player) {
      if (player != null && !player.m_9236_().m_5776_()) {
         boolean changed = false;

         for (StackRef ref : allRefs(player)) {
            ItemStack stack = ref.get();
            if (!stack.m_41619_() && stack.m_41720_() instanceof ItemDojutsu.Base dojutsu && dojutsu.getOwnerId(stack) == null) {
               dojutsu.setOwner(stack, player);
               ref.set(stack);
               changed = true;
            }
         }

         return changed;
      } else {
         return false;
      }
   }

   /**
    * Ticks each distinct equipped slot once: the slot behind getActiveRef gets onArmorTick, the
    * other gets onDojutsuPassiveTick. A copy taken before the tick is compared with the stack
    * afterwards, and only a change is written back. The stack comes from getStack, which rebuilds
    * it from NBT, so without that write the tick's edits would be lost.
    */
   public static void tickEquippedDojutsu(Player player) {
      if (player != null && isEnabled(player)) {
         StackRef activeRef = getActiveRef(player);
         // When the active eye is empty and falls back to the opposite eye, activeSlot is that
         // eye's slot, so it still gets the active tick.
         int activeSlot = activeRef != null ? activeRef.slot() : NO_SLOT;
         Set<Integer> ticked = new LinkedHashSet<>();
         int left = getEyeSlot(player, Eye.LEFT);
         int right = getEyeSlot(player, Eye.RIGHT);
         if (left >= 0) {
            ticked.add(left);
         }

         if (right >= 0) {
            ticked.add(right);
         }

         for (int slot : ticked) {
            StackRef ref = getRef(player, slot);
            if (ref != null && !ref.isEmpty()) {
               ItemStack stack = ref.get();
               if (stack.m_41720_() instanceof ItemDojutsu.Base dojutsu) {
                  ItemStack before = stack.m_41777_();
                  if (slot == activeSlot) {
                     dojutsu.onArmorTick(stack, player.m_9236_(), player);
                  } else {
                     dojutsu.onDojutsuPassiveTick(stack, player.m_9236_(), player);
                  }

                  // The slot is checked again because the tick may have cleared it; writing back
                  // then would put the stack into the cleared slot.
                  if (!getStack(player, slot).m_41619_() && !ItemStack.m_41728_(before, stack)) {
                     ref.set(stack);
                  }
               }
            }
         }
      }
   }

   /**
    * Ticks both equipped eyes, not only the active one.
    */
   public static void tickActiveDojutsu(Player player) {
      tickEquippedDojutsu(player);
   }

   /**
    * Moves dojutsu items out of the player's inventory lists f_35974_, f_35975_ and f_35976_ into
    * the store, emptying each absorbed inventory slot. A stack that matches a stored one, fails
    * canAbsorbForPlayer or meets a full store stays in the inventory. On any change the inventory
    * is updated through m_6596_, the container at f_36095_ for a ServerPlayer through m_38946_,
    * and the store is marked dirty.
    */
   public static boolean absorbVisibleDojutsu(Player player) {
      if (player != null && !player.m_9236_().m_5776_()) {
         boolean changed = false;

         for (int index = 0; index < player.m_150109_().f_35974_.size(); index++) {
            ItemStack stack = player.m_150109_().f_35974_.get(index);
            if (shouldAbsorb(stack) && absorbStack(player, stack)) {
               player.m_150109_().f_35974_.set(index, ItemStack.f_41583_);
               changed = true;
            }
         }

         for (int index = 0; index < player.m_150109_().f_35975_.size(); index++) {
            ItemStack stack = player.m_150109_().f_35975_.get(index);
            if (shouldAbsorb(stack) && absorbStack(player, stack)) {
               player.m_150109_().f_35975_.set(index, ItemStack.f_41583_);
               changed = true;
            }
         }

         for (int index = 0; index < player.m_150109_().f_35976_.size(); index++) {
            ItemStack stack = player.m_150109_().f_35976_.get(index);
            if (shouldAbsorb(stack) && absorbStack(player, stack)) {
               player.m_150109_().f_35976_.set(index, ItemStack.f_41583_);
               changed = true;
            }
         }

         if (changed) {
            player.m_150109_().m_6596_();
            if (player instanceof ServerPlayer serverPlayer) {
               serverPlayer.f_36095_.m_38946_();
            }

            markDirty(player);
         }

         return changed;
      } else {
         return false;
      }
   }

   /**
    * Checks only the item type and that m_41613_ is 1; ownership rules are in canAbsorbForPlayer.
    */
   private static boolean shouldAbsorb(ItemStack stack) {
      return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof ItemDojutsu.Base && stack.m_41613_() == 1;
   }

   /**
    * Non-Sharingan stacks always pass. A Sharingan passes when it has no owner, when it belongs to
    * this player, when m_7500_ is true, or when f_36078_ is at least 10 and battle XP is at least
    * 300. Example: f_36078_ of 12 with battle XP 250 fails.
    */
   private static boolean canAbsorbForPlayer(Player player, ItemStack stack) {
      if (player != null && stack != null && !stack.m_41619_()) {
         // a foreign-owned sharingan needs enough experience and battle xp unless in creative mode
         return !(stack.m_41720_() instanceof ItemSharingan.Base)
               || !(stack.m_41720_() instanceof ItemDojutsu.Base dojutsu)
               || dojutsu.getOwnerId(stack) == null
               || dojutsu.isOwner(stack, player)
               || player.m_7500_()
               || player.f_36078_ >= 10 && PlayerTracker.getBattleXp(player) >= 300.0;
      } else {
         return false;
      }
   }

   /**
    * True only when insert stored the stack in a new slot, which tells absorbVisibleDojutsu to
    * empty the inventory slot.
    */
   private static boolean absorbStack(Player player, ItemStack stack) {
      if (shouldAbsorb(stack) && canAbsorbForPlayer(player, stack)) {
         stack = prepareForStorage(player, stack);
         // A stack matching a stored one is not taken, so the inventory keeps it.
         return !stack.m_41619_() && findMatchingStack(player, stack) < 0 && insert(player, stack, true) >= 0;
      } else {
         return false;
      }
   }

   /**
    * Ids 0 and 1 are the values ACTIVE_EYE_KEY stores, and each eye names the key that holds its
    * slot index.
    */
   public enum Eye {
      LEFT(0, LEFT_SLOT_KEY),
      RIGHT(1, RIGHT_SLOT_KEY);

      private final int id;
      private final String slotKey;

      Eye(int id, String slotKey) {
         this.id = id;
         this.slotKey = slotKey;
      }

      public int id() {
         return this.id;
      }

      public String slotKey() {
         return this.slotKey;
      }

      public Eye opposite() {
         return this == LEFT ? RIGHT : LEFT;
      }

      /**
       * Any id other than 0 maps to RIGHT, so an out-of-range stored id reads as the default eye.
       */
      public static Eye byId(int id) {
         return id == LEFT.id ? LEFT : RIGHT;
      }
   }

   /**
    * Handle to one store slot; get and set go through the store on every call, and save only marks
    * the data dirty.
    */
   public interface StackRef {
      int slot();

      ItemStack get();

      void set(ItemStack stack);

      void save();

      default boolean isEmpty() {
         ItemStack stack = this.get();
         return stack == null || stack.m_41619_();
      }
   }

   /**
    * Holds only the player and slot index, so it reads whatever the slot holds at call time and
    * stays usable after other slots change.
    */
   private static final class DojutsuRef implements StackRef {
      private final Player player;
      private final int slot;

      private DojutsuRef(Player player, int slot) {
         this.player = player;
         this.slot = slot;
      }

      @Override
      public int slot() {
         return this.slot;
      }

      @Override
      public ItemStack get() {
         return DojutsuSlotInventory.getStack(this.player, this.slot);
      }

      @Override
      public void set(ItemStack stack) {
         DojutsuSlotInventory.setStack(this.player, this.slot, stack);
      }

      @Override
      public void save() {
         DojutsuSlotInventory.markDirty(this.player);
      }
   }

   /**
    * Forge event listener that keeps the store synced, ticked and carried across clone and death
    * on the server side.
    */
   public static class PlayerHook {
      @SubscribeEvent(priority = EventPriority.LOWEST)
      public void onPlayerClone(PlayerEvent.Clone event) {
         if (!event.getEntity().m_9236_().m_5776_()) {
            CompoundTag oldData = event.getOriginal().getPersistentData();
            if (event.isWasDeath()) {
               // onPlayerDeath runs before the clone and has already removed equipped stacks where
               // required, so what is copied here is the remaining store.
               if (oldData.m_128425_(DATA_KEY, 10) && ModGameRules.keepChakra(event.getEntity().m_9236_())) {
                  DojutsuSlotInventory.replaceData(event.getEntity(), oldData.m_128469_(DATA_KEY));
               } else {
                  DojutsuSlotInventory.clearForNonKeptDeath(event.getEntity());
               }
            } else if (oldData.m_128425_(DATA_KEY, 10)) {
               DojutsuSlotInventory.replaceData(event.getEntity(), oldData.m_128469_(DATA_KEY));
            }

            if (event.getEntity() instanceof ServerPlayer player) {
               DojutsuSlotInventory.syncToClient(player);
            }
         }
      }

      @SubscribeEvent
      public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
         if (event.getEntity() instanceof ServerPlayer player) {
            DojutsuSlotInventory.syncToClient(player);
         }
      }

      @SubscribeEvent
      public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
         if (event.getEntity() instanceof ServerPlayer player) {
            DojutsuSlotInventory.syncToClient(player);
         }
      }

      @SubscribeEvent
      public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
         if (event.getEntity() instanceof ServerPlayer player) {
            DojutsuSlotInventory.syncToClient(player);
         }
      }

      @SubscribeEvent
      public void onStartTracking(PlayerEvent.StartTracking event) {
         if (event.getTarget() instanceof ServerPlayer target && event.getEntity() instanceof ServerPlayer viewer) {
            DojutsuSlotInventory.syncVisualTo(target, viewer);
         }
      }

      @SubscribeEvent
      public void onPlayerTick(TickEvent.PlayerTickEvent event) {
         if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            DojutsuSlotInventory.absorbVisibleDojutsu(player);
            boolean changed = DojutsuSlotInventory.claimUnownedStoredDojutsu(player);
            if (changed) {
               CompoundTag data = DojutsuSlotInventory.getData(player);
               DojutsuSlotInventory.normalize(player, data);
               DojutsuSlotInventory.markDirty(player);
            }

            DojutsuSlotInventory.tickEquippedDojutsu(player);
            // The eye layer's Byakugan highlight follows this flag; a change goes out with the next sync.
            boolean byakugan = ItemTaijutsu.hasActiveByakugan(player);
            if (player.getPersistentData().m_128471_("byakugan_activated") != byakugan) {
               player.getPersistentData().m_128379_("byakugan_activated", byakugan);
               DojutsuSlotInventory.markDirty(player);
            }

            if (player.getPersistentData().m_128471_(DIRTY_SYNC_KEY)) {
               DojutsuSlotInventory.syncToClient(player);
            }
         }
      }

      @SubscribeEvent(priority = EventPriority.LOW)
      public void onPlayerDeath(LivingDeathEvent event) {
         if (event.getEntity() instanceof ServerPlayer player && !player.m_9236_().m_5776_()) {
            boolean keepChakra = ModGameRules.keepChakra(player.m_9236_());
            boolean murderedByPlayer = isKilledByAnotherPlayer(player, event);
            if (murderedByPlayer || !keepChakra) {
               List<ItemStack> drops = DojutsuSlotInventory.extractSelectedForDeath(player, keepChakra);
               // With nothing equipped and keepChakra off, the store is still reset, which also
               // restores the flags; with keepChakra on there is no send here because extract has
               // already marked the store dirty.
               if (drops.isEmpty()) {
                  if (!keepChakra) {
                     DojutsuSlotInventory.clearForNonKeptDeath(player);
                  }
               } else {
                  for (ItemStack stack : drops) {
                     ItemEntity entity = new ItemEntity(
                        player.m_9236_(), player.m_20185_(), player.m_20186_() + player.m_20192_(), player.m_20189_(), stack.m_41777_()
                     );
                     entity.m_32010_(40);
                     // The horizontal speed is a random fraction times 0.5 and the angle a random
                     // fraction of a full turn.
                     float speed = player.m_217043_().m_188501_() * 0.5F;
                     float angle = player.m_217043_().m_188501_() * (float) Math.PI * 2.0F;
                     entity.m_20334_(-Mth.m_14031_(angle) * speed, 0.2F, Mth.m_14089_(angle) * speed);
                     player.m_9236_().m_7967_(entity);
                  }

                  player.m_5661_(Component.m_237115_("chattext.quavivel.dojutsu_slot.dropped_on_death"), true);
                  DojutsuSlotInventory.syncToClient(player);
               }
            }
         }
      }

      /**
       * Counts a kill when either the source's m_7639_ entity or its m_7640_ entity is a
       * ServerPlayer whose m_20148_ value differs from the victim's, so self-inflicted deaths do
       * not count.
       */
      private static boolean isKilledByAnotherPlayer(ServerPlayer victim, LivingDeathEvent event) {
         if (victim == null || event == null || event.getSource() == null) {
            return false;
         } else if (event.getSource().m_7639_() instanceof ServerPlayer attacker && !attacker.m_20148_().equals(victim.m_20148_())) {
            return true;
         } else {
            return event.getSource().m_7640_() instanceof ServerPlayer direct && !direct.m_20148_().equals(victim.m_20148_());
         }
      }
   }
}
