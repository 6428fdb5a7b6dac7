/*
 * Keeps each player's taijutsu progression in their persistent data: combat XP, a level equal to
 * the square root of that XP, unlocked skills, bonus skill points and the selected style. XP comes
 * from hits on valid targets (awardHit) and from striking blocks (awardBlockTraining). Block
 * strikes pass through a cooldown, a repeat decay and a per-window cap before they reach
 * addCombatXp. The modifier, dash, stamina and regen methods combine per-style tuning, combat
 * level, ninja level and the skills that apply to that style, then clamp the result to per-style
 * limits. Most methods that change progression finish by sending the full state to the owning
 * client.
 */
package net.quavivel.combat.progression;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.PlayerTracker;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.combat.network.NYCombatProgressionSyncMessage;
import net.quavivel.entity.EntityBijuManager;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemTaijutsu;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.system.clan.ClanData;

public final class NYCombatProgression {
   /**
    * The four public keys hold the lasting progression state; skill flags are stored under
    * SKILL_PREFIX followed by the skill id.
    */
   public static final String XP_KEY = "NYCombatXp";
   public static final String STYLE_KEY = "NYCombatStyle";
   public static final String SKILL_PREFIX = "NYCombatSkill.";
   public static final String BONUS_POINTS_KEY = "NYCombatBonusSkillPoints";
   /**
    * The six block-training keys hold cooldown, repeat and window state. clearForNewNinjaLife
    * removes them, and copyToClone does not carry them over, so that state starts fresh on the
    * replacement player.
    */
   private static final String BLOCK_TRAIN_LAST_TICK = "NYCombatBlockTrainLastTick";
   private static final String BLOCK_TRAIN_LAST_POS = "NYCombatBlockTrainLastPos";
   private static final String BLOCK_TRAIN_REPEAT_COUNT = "NYCombatBlockTrainRepeatCount";
   private static final String BLOCK_TRAIN_REPEAT_EXPIRES = "NYCombatBlockTrainRepeatExpires";
   private static final String BLOCK_TRAIN_WINDOW_START = "NYCombatBlockTrainWindowStart";
   private static final String BLOCK_TRAIN_WINDOW_XP = "NYCombatBlockTrainWindowXp";
   /**
    * Each rolled block-training XP unit is worth 0.18 XP before style and repeat multipliers, so
    * 10 units give 1.8 XP.
    */
   private static final double BLOCK_TRAINING_XP_SCALE = 0.18D;
   private static final int BLOCK_TRAINING_MAX_XP_UNITS = 18;
   /**
    * At most 72 XP from block training can be granted in one window of 1200 ticks.
    */
   private static final double BLOCK_TRAINING_WINDOW_XP_CAP = 72.0D;
   private static final long BLOCK_TRAINING_WINDOW_TICKS = 1200L;
   /**
    * A strike counts as a repeat only if it lands on the same position within 80 ticks of the
    * previous strike.
    */
   private static final long BLOCK_TRAINING_REPEAT_RESET_TICKS = 80L;
   private static final double BLOCK_TRAINING_REPEAT_FLOOR = 0.42D;
   /**
    * Combat level is divided by 160 and ninja level by 260, each capped at 1, so level scaling
    * stops growing at combat level 160 (25600 XP).
    */
   private static final double MAX_COMBAT_LEVEL_FOR_SCALING = 160.0D;
   private static final double MAX_NINJA_LEVEL_FOR_SIDE_BOOST = 260.0D;
   /**
    * BASE_STAMINA is both the starting stamina and the lowest value maxStamina can return.
    */
   private static final int BASE_STAMINA = 100;
   private static final int MAX_STAMINA_FROM_TAIJUTSU = 125;

   /**
    * A null player counts as 0 XP, and a negative stored value is clamped to 0.
    */
   public static double getCombatXp(Player player) {
      return player == null ? 0.0D : Math.max(0.0D, player.getPersistentData().m_128459_(XP_KEY));
   }

   /**
    * The level is fractional: 400 XP gives exactly 20.0 and 450 XP about 21.2. Callers truncate it
    * when they need a whole level.
    */
   public static double getCombatLevel(Player player) {
      return Math.sqrt(getCombatXp(player));
   }

   /**
    * Zero and negative amounts are ignored. Level and earned points are read before the write, so
    * any whole-level or skill-point gain caused by this one award can be detected afterwards.
    */
   public static void addCombatXp(ServerPlayer player, double amount) {
      if (player != null && !(amount <= 0.0D)) {
         CompoundTag tag = player.getPersistentData();
         double beforeLevel = getCombatLevel(player);
         int beforeEarnedPoints = earnedSkillPoints(player);
         // Total XP is capped at 1,000,000, which caps the level at 1000.
         tag.m_128347_(XP_KEY, Math.min(1000000.0D, getCombatXp(player) + amount));
         int reachedLevel = (int)getCombatLevel(player);
         // Only the whole-number part of the level is compared. Going from 399 XP (level 19.97) to
         // 401 XP (level 20.02) crosses into level 20 and triggers the level-up message and
         // sounds.
         if (reachedLevel > (int)beforeLevel) {
            player.m_5661_(Component.m_237110_("chattext.quavivel.nycombat.taijutsu_level", reachedLevel), true);
            // The pitch rises by 0.003 per level from 0.92, so level 20 gives 0.98. It reaches its
            // 1.3 cap at about level 127. The second sound is 0.28 higher and capped at 1.55.
            float levelPitch = (float)Math.min(1.3D, 0.92D + reachedLevel * 0.003D);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.72F, levelPitch);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.34F, Math.min(1.55F, levelPitch + 0.28F));
         }

         // The gain is detected on earned points, but the message shows available points, which
         // are earned points minus those already spent.
         if (earnedSkillPoints(player) > beforeEarnedPoints) {
            player.m_5661_(Component.m_237110_("chattext.quavivel.nycombat.skill_point_gained", availableSkillPoints(player)), true);
         }

         syncToClient(player);
      }
   }

   /**
    * Sets XP directly, clamped to 0..1,000,000. Unlike addCombatXp it sends no level-up or
    * skill-point messages.
    */
   public static void setCombatXp(ServerPlayer player, double amount) {
      if (player != null) {
         player.getPersistentData().m_128347_(XP_KEY, Math.max(0.0D, Math.min(1000000.0D, amount)));
         syncToClient(player);
      }
   }

   /**
    * Resets all progression: XP, style, bonus points, the block-training state and every skill
    * flag listed in TaijutsuSkill. The client is then re-synced so its view drops to the defaults.
    */
   public static void clearForNewNinjaLife(ServerPlayer player) {
      if (player != null) {
         CompoundTag tag = player.getPersistentData();
         tag.m_128473_(XP_KEY);
         tag.m_128473_(STYLE_KEY);
         tag.m_128473_(BONUS_POINTS_KEY);
         tag.m_128473_(BLOCK_TRAIN_LAST_TICK);
         tag.m_128473_(BLOCK_TRAIN_LAST_POS);
         tag.m_128473_(BLOCK_TRAIN_REPEAT_COUNT);
         tag.m_128473_(BLOCK_TRAIN_REPEAT_EXPIRES);
         tag.m_128473_(BLOCK_TRAIN_WINDOW_START);
         tag.m_128473_(BLOCK_TRAIN_WINDOW_XP);

         for(TaijutsuSkill skill : TaijutsuSkill.values()) {
            tag.m_128473_(SKILL_PREFIX + skill.id());
         }

         syncToClient(player);
      }
   }

   /**
    * Eligibility is checked again on every read. A stored style that is unknown, or that
    * canUseStyle now rejects (for example a uchiha style once ClanData reports another clan),
    * falls back to basic_taijutsu without changing the stored value.
    */
   public static String selectedStyle(Player player) {
      if (player == null) {
         return "basic_taijutsu";
      } else {
         String selected = player.getPersistentData().m_128461_(STYLE_KEY);
         return TaijutsuStyleTree.exists(selected) && canUseStyle(player, selected) ? selected : "basic_taijutsu";
      }
   }

   /**
    * canUseStyle returns false for an id that TaijutsuStyleTree does not know, so the title lookup
    * below is only reached for a known style. The visual state is synced after the progression
    * sync.
    */
   public static boolean selectStyle(ServerPlayer player, String styleId) {
      if (player != null && canUseStyle(player, styleId)) {
         player.getPersistentData().m_128359_(STYLE_KEY, styleId);
         player.m_5661_(Component.m_237110_("chattext.quavivel.nycombat.style_selected", TaijutsuStyleTree.get(styleId).title()), true);
         syncToClient(player);
         NYCombatManager.syncVisualState(player);
         return true;
      } else {
         return false;
      }
   }

   /**
    * The order of checks matters. Future styles are always refused. The uchiha and hyuga styles
    * depend only on clan and Hyuga eligibility and skip the unlock-skill check. A style that
    * requires tails needs an exact tail count match. Every other style is open if it is unlocked
    * by default or its unlock skill is owned.
    */
   public static boolean canUseStyle(Player player, String styleId) {
      TaijutsuStyleDefinition style = TaijutsuStyleTree.get(styleId);
      if (style == null || style.future()) {
         return false;
      } else if ("uchiha".equals(style.id())) {
         return "uchiha".equals(ClanData.getClanId(player));
      } else if ("hyuga".equals(style.id())) {
         return HyugaEligibility.isEligible(player);
      } else if (style.requiredJinchurikiTails() > 0 && EntityBijuManager.getTails(player) != style.requiredJinchurikiTails()) {
         return false;
      } else {
         return style.unlockedByDefault() || hasSkill(player, style.unlockSkill());
      }
   }

   /**
    * An unknown skill or one already owned returns false with no message. Otherwise the checks run
    * in order (truncated level, prerequisite, style access, available points) and the first one
    * that fails sends its own message.
    */
   public static boolean unlockSkill(ServerPlayer player, String skillId) {
      TaijutsuSkill skill = TaijutsuSkill.byId(skillId);
      if (player != null && skill != null && !hasSkill(player, skill.id())) {
         // The level is truncated, so a skill that needs level 20 requires at least 400 XP.
         if ((int)getCombatLevel(player) < skill.requiredLevel()) {
            player.m_5661_(Component.m_237110_("chattext.quavivel.nycombat.skill_level_required", skill.requiredLevel()), true);
            return false;
         } else if (!skill.prerequisite().isBlank() && !hasSkill(player, skill.prerequisite())) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.nycombat.skill_prerequisite"), true);
            return false;
         } else if (!"basic_taijutsu".equals(skill.styleId()) && !canUseStyle(player, skill.styleId())) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.nycombat.style_locked"), true);
            return false;
         } else if (availableSkillPoints(player) < skill.cost()) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.nycombat.skill_points_missing"), true);
            return false;
         } else {
            player.getPersistentData().m_128379_(SKILL_PREFIX + skill.id(), true);
            // Unlocking the Hyuga style skill also hands over the taijutsu item if the player does
            // not already carry one.
            if (skill == TaijutsuSkill.HYUGA_STYLE) {
               giveHyugaTaijutsuItem(player);
            }

            player.m_5661_(Component.m_237110_("chattext.quavivel.nycombat.skill_unlocked", skill.title()), true);
            // If this skill unlocks a style that is not marked future, that style is selected
            // right away.
            TaijutsuStyleDefinition unlockedStyle = TaijutsuStyleTree.byUnlockSkill(skill.id());
            if (unlockedStyle != null && !unlockedStyle.future()) {
               player.getPersistentData().m_128359_(STYLE_KEY, unlockedStyle.id());
               player.m_5661_(Component.m_237110_("chattext.quavivel.nycombat.style_selected", unlockedStyle.title()), true);
            }

            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.SKILL_PURCHASE.get(), SoundSource.PLAYERS, 0.82F, 1.0F);
            syncToClient(player);
            NYCombatManager.syncVisualState(player);
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * A null player, or a null or blank id, counts as not owned.
    */
   public static boolean hasSkill(Player player, String skillId) {
      return player != null && skillId != null && !skillId.isBlank() && player.getPersistentData().m_128471_(SKILL_PREFIX + skillId);
   }

   /**
    * One point is earned per four whole levels, plus bonus points. For example 400 XP gives level
    * 20, which gives 5 points, and 2 bonus points make 7.
    */
   public static int earnedSkillPoints(Player player) {
      return Math.max(0, (int)Math.floor(getCombatLevel(player) / 4.0D) + getBonusSkillPoints(player));
   }

   /**
    * Adds up the costs of every owned skill, including skills set by debugUnlockSkill without
    * paying.
    */
   public static int spentSkillPoints(Player player) {
      int spent = 0;

      for(TaijutsuSkill skill : TaijutsuSkill.values()) {
         if (hasSkill(player, skill.id())) {
            spent += skill.cost();
         }
      }

      return spent;
   }

   /**
    * Clamped at zero because debug unlocks can push spent points above earned points.
    */
   public static int availableSkillPoints(Player player) {
      return Math.max(0, earnedSkillPoints(player) - spentSkillPoints(player));
   }

   public static int getBonusSkillPoints(Player player) {
      return player == null ? 0 : Math.max(0, player.getPersistentData().m_128451_(BONUS_POINTS_KEY));
   }

   /**
    * Negative amounts are allowed; setBonusSkillPoints clamps the stored total at zero.
    */
   public static void addBonusSkillPoints(ServerPlayer player, int amount) {
      if (player != null && amount != 0) {
         setBonusSkillPoints(player, getBonusSkillPoints(player) + amount);
      }
   }

   public static void setBonusSkillPoints(ServerPlayer player, int amount) {
      if (player != null) {
         player.getPersistentData().m_128405_(BONUS_POINTS_KEY, Math.max(0, amount));
         syncToClient(player);
      }
   }

   /**
    * Grants a skill with no level, prerequisite, style or point checks and no chat message. It
    * does not give the Hyuga item but does switch to any style the skill unlocks. Spent points
    * still count its cost.
    */
   public static boolean debugUnlockSkill(ServerPlayer player, String skillId) {
      TaijutsuSkill skill = TaijutsuSkill.byId(skillId);
      if (player != null && skill != null) {
         player.getPersistentData().m_128379_(SKILL_PREFIX + skill.id(), true);
         TaijutsuStyleDefinition unlockedStyle = TaijutsuStyleTree.byUnlockSkill(skill.id());
         if (unlockedStyle != null && !unlockedStyle.future()) {
            player.getPersistentData().m_128359_(STYLE_KEY, unlockedStyle.id());
         }

         syncToClient(player);
         NYCombatManager.syncVisualState(player);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Ids come back in TaijutsuSkill declaration order. The sync message uses this list.
    */
   public static List<String> unlockedSkillIds(Player player) {
      List<String> ids = new ArrayList<>();

      for(TaijutsuSkill skill : TaijutsuSkill.values()) {
         if (hasSkill(player, skill.id())) {
            ids.add(skill.id());
         }
      }

      return ids;
   }

   public static List<String> availableStyleIds(Player player) {
      List<String> ids = new ArrayList<>();

      for(TaijutsuStyleDefinition style : TaijutsuStyleTree.all()) {
         if (style != null && canUseStyle(player, style.id())) {
            ids.add(style.id());
         }
      }

      return ids;
   }

   /**
    * Copies XP, style, bonus points and set skill flags only when the source has them. Keys
    * already on the target stay as they are when the source lacks them. This method does not sync
    * the client.
    */
   public static void copyToClone(Player original, Player replacement) {
      if (original != null && replacement != null) {
         CompoundTag source = original.getPersistentData();
         CompoundTag target = replacement.getPersistentData();
         if (source.m_128441_(XP_KEY)) {
            target.m_128347_(XP_KEY, Math.max(0.0D, source.m_128459_(XP_KEY)));
         }

         if (source.m_128441_(STYLE_KEY)) {
            target.m_128359_(STYLE_KEY, source.m_128461_(STYLE_KEY));
         }

         if (source.m_128441_(BONUS_POINTS_KEY)) {
            target.m_128405_(BONUS_POINTS_KEY, Math.max(0, source.m_128451_(BONUS_POINTS_KEY)));
         }

         for(TaijutsuSkill skill : TaijutsuSkill.values()) {
            String key = SKILL_PREFIX + skill.id();
            if (source.m_128471_(key)) {
               target.m_128379_(key, true);
            }
         }

      }
   }

   /**
    * The fallback position only matters for a non-null player, because the three-argument overload
    * returns false for a null player.
    */
   public static boolean awardBlockTraining(ServerPlayer player, BlockState state) {
      return awardBlockTraining(player, state, player == null ? BlockPos.f_121853_ : player.m_20183_());
   }

   /**
    * Returns true when the strike was handled, either by a penalty or by a reward, even when the
    * window cap allowed no XP. It returns false when the strike is ignored: a null or rejected
    * state, the 8-tick cooldown, or a reward of zero units.
    */
   public static boolean awardBlockTraining(ServerPlayer player, BlockState state, BlockPos pos) {
      if (player != null && state != null && !state.m_60795_()) {
         long now = player.m_9236_().m_46467_();
         CompoundTag tag = player.getPersistentData();
         long last = tag.m_128454_(BLOCK_TRAIN_LAST_TICK);
         if (now - last < 8L) {
            return false;
         } else {
            // The tick is stored before the block is classified, so penalised strikes also use up
            // the cooldown.
            tag.m_128356_(BLOCK_TRAIN_LAST_TICK, now);
            BlockPos safePos = pos == null ? player.m_20183_() : pos;
            BlockTrainingReward reward = classifyBlockTraining(player, state, safePos);
            // A penalty deals damage and returns early, so repeat and window bookkeeping are not
            // touched.
            if (reward.penaltyDamage() > 0.0F) {
               player.m_6469_(player.m_269291_().m_269264_(), reward.penaltyDamage());
               player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.42F, 1.45F);
               spawnBlockTrainingParticles(player, state, safePos, true);
               return true;
            } else if (reward.xpUnits() <= 0) {
               return false;
            } else {
               // The repeat multiplier is applied before the window cap, so a decayed request also
               // uses less of the window.
               double repeatedBlockMultiplier = repeatedBlockMultiplier(tag, safePos, now);
               double requestedXp = reward.xpUnits() * BLOCK_TRAINING_XP_SCALE * CombatStyleTuningRegistry.get(selectedStyle(player)).xpGainMultiplier() * repeatedBlockMultiplier;
               double grantedXp = takeTrainingWindowXp(tag, now, requestedXp);
               if (grantedXp > 0.0D) {
                  addCombatXp(player, grantedXp);
               }

               // The sound still plays when the window is used up, but quieter and at a fixed low
               // pitch, which tells the player apart a strike that gave XP from one that was
               // capped.
               player.m_9236_().m_6263_(null, safePos.m_123341_() + 0.5D, safePos.m_123342_() + 0.65D, safePos.m_123343_() + 0.5D, SoundEvents.f_12318_, SoundSource.PLAYERS, grantedXp > 0.0D ? 0.3F : 0.16F, grantedXp > 0.0D ? reward.pitch() : 0.72F);
               spawnBlockTrainingParticles(player, state, safePos, false);
               return true;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * The tag checks run in order and the first match decides the profile: wood tags first, then
    * two single tags, then a group of four tags, then hardness. Each profile holds the recommended
    * level, the XP unit range, the base penalty and the pitch.
    */
   private static BlockTrainingReward classifyBlockTraining(ServerPlayer player, BlockState state, BlockPos pos) {
      double level = getCombatLevel(player);
      float hardness = state.m_60800_(player.m_9236_(), pos);
      // Unbreakable blocks always hurt.
      if (hardness < 0.0F) {
         return new BlockTrainingReward(0, randomPenalty(player, 6.2F), 0.62F);
      } else {
         BlockTrainingProfile profile;
         if (isWoodTrainingBlock(state)) {
            // Wood has a recommended level of 0, which no level is below, so wood never hurts.
            profile = new BlockTrainingProfile(0, 3, 6, 0.0F, 1.2F);
         } else if (state.m_204336_(BlockTags.f_144284_)) {
            profile = new BlockTrainingProfile(72, 14, 18, 6.0F, 0.8F);
         } else if (state.m_204336_(BlockTags.f_144285_)) {
            profile = new BlockTrainingProfile(36, 9, 14, 4.2F, 0.9F);
         } else if (!state.m_204336_(BlockTags.f_144282_) && !state.m_204336_(BlockTags.f_13061_) && !state.m_204336_(BlockTags.f_144266_) && !state.m_204336_(BlockTags.f_144267_)) {
            // Blocks outside the matched tags are sorted by hardness. Those of hardness 6 or more,
            // or that pass the state check, get a level-24 profile; softer ones are safe and give
            // 1 to 3 units, or 1 to 4 units from hardness 1.
            if (hardness >= 6.0F || state.m_60834_()) {
               profile = new BlockTrainingProfile(24, 7, 12, 3.4F, 0.92F);
            } else {
               int upperReward = hardness >= 1.0F ? 4 : 3;
               profile = new BlockTrainingProfile(0, 1, upperReward, 0.0F, 1.16F);
            }
         } else {
            profile = new BlockTrainingProfile(12, 5, 9, 2.6F, 1.0F);
         }

         // Below the recommended level the player takes damage instead of gaining xp.
         if (level < profile.recommendedLevel()) {
            // The penalty grows with the shortfall. With a recommended level of 36 at level 18 the
            // deficit is 0.5, so the penalty is 4.2 × (0.7 + 0.275) = 4.095 before the random
            // jitter.
            double deficit = (profile.recommendedLevel() - level) / profile.recommendedLevel();
            float penalty = profile.basePenalty() * (float)(0.7D + 0.55D * deficit);
            return new BlockTrainingReward(0, randomPenalty(player, penalty), profile.pitch());
         } else {
            // The roll covers both ends of the range: for 9..14 the range is 6, and a draw of 0..5
            // gives 9..14.
            int rewardRange = profile.maxXpUnits() - profile.minXpUnits() + 1;
            int rolledUnits = profile.minXpUnits() + player.m_217043_().m_188503_(Math.max(1, rewardRange));
            // Harder blocks add up to 0.22, so the unit factor runs from 0.94 to 1.16. At hardness
            // 3 the factor is 0.994, and a roll of 14 rounds to 14 units. The result is at least 1
            // and at most 18 units.
            double hardnessBonus = Math.min(0.22D, Math.max(0.0D, hardness) * 0.018D);
            int xpUnits = Math.min(BLOCK_TRAINING_MAX_XP_UNITS, Math.max(1, (int)Math.round(rolledUnits * (0.94D + hardnessBonus))));
            // Jitter of ±0.05 keeps repeated strikes from sounding the same.
            float pitchJitter = (player.m_217043_().m_188501_() - 0.5F) * 0.1F;
            return new BlockTrainingReward(xpUnits, 0.0F, profile.pitch() + pitchJitter);
         }
      }
   }

   /**
    * Scales the penalty by a random 0.88..1.12 and clamps it to 0.5..7. A base of 6.2 gives
    * between about 5.46 and 6.94 damage.
    */
   private static float randomPenalty(ServerPlayer player, float basePenalty) {
      float jitter = 0.88F + player.m_217043_().m_188501_() * 0.24F;
      return Math.min(7.0F, Math.max(0.5F, basePenalty * jitter));
   }

   // Hitting the same block again shortly after reduces the reward, down to a floor.
   private static double repeatedBlockMultiplier(CompoundTag tag, BlockPos pos, long now) {
      long packedPos = pos.m_121878_();
      // Positions are compared packed into a long. Each call writes the new position and pushes
      // the expiry 80 ticks forward, so steady hitting keeps the chain going.
      boolean sameBlock = tag.m_128441_(BLOCK_TRAIN_LAST_POS) && tag.m_128454_(BLOCK_TRAIN_LAST_POS) == packedPos && now <= tag.m_128454_(BLOCK_TRAIN_REPEAT_EXPIRES);
      // Each repeat takes off 0.075: one repeat gives 0.925 and seven give 0.475. From the eighth
      // repeat the 0.42 floor applies, so the cap of 12 never changes the result.
      int repeats = sameBlock ? Math.min(12, tag.m_128451_(BLOCK_TRAIN_REPEAT_COUNT) + 1) : 0;
      tag.m_128356_(BLOCK_TRAIN_LAST_POS, packedPos);
      tag.m_128405_(BLOCK_TRAIN_REPEAT_COUNT, repeats);
      tag.m_128356_(BLOCK_TRAIN_REPEAT_EXPIRES, now + BLOCK_TRAINING_REPEAT_RESET_TICKS);
      return Math.max(BLOCK_TRAINING_REPEAT_FLOOR, 1.0D - repeats * 0.075D);
   }

   // Caps the block training xp granted within a rolling time window.
   private static double takeTrainingWindowXp(CompoundTag tag, long now, double requestedXp) {
      long windowStart = tag.m_128454_(BLOCK_TRAIN_WINDOW_START);
      // The window restarts when no start is stored, when the clock reads earlier than the stored
      // start, or when 1200 ticks have passed since that start.
      if (windowStart <= 0L || now < windowStart || now - windowStart >= BLOCK_TRAINING_WINDOW_TICKS) {
         windowStart = now;
         tag.m_128356_(BLOCK_TRAIN_WINDOW_START, now);
         tag.m_128347_(BLOCK_TRAIN_WINDOW_XP, 0.0D);
      }

      double earned = Math.max(0.0D, tag.m_128459_(BLOCK_TRAIN_WINDOW_XP));
      double remainingWindow = Math.max(0.0D, BLOCK_TRAINING_WINDOW_XP_CAP - earned);
      // Requests are cut to what is left. With 71 XP already earned in the window, a request of
      // 1.8 grants only 1.0, and later requests grant 0 until the window restarts.
      double granted = Math.min(Math.max(0.0D, requestedXp), remainingWindow);
      if (granted > 0.0D) {
         tag.m_128347_(BLOCK_TRAIN_WINDOW_XP, earned + granted);
      }

      return granted;
   }

   /**
    * A block counts as wood if it has any one of six tags.
    */
   private static boolean isWoodTrainingBlock(BlockState state) {
      return state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13090_) || state.m_204336_(BlockTags.f_13098_) || state.m_204336_(BlockTags.f_13055_) || state.m_204336_(BlockTags.f_13095_) || state.m_204336_(BlockTags.f_13102_);
   }

   /**
    * Penalised strikes spawn more block particles (16 instead of 10) and faster ones, plus a
    * different second particle type. Particles only spawn when the level is a ServerLevel.
    */
   private static void spawnBlockTrainingParticles(ServerPlayer player, BlockState state, BlockPos safePos, boolean punished) {
      if (player.m_9236_() instanceof ServerLevel level) {
         level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), safePos.m_123341_() + 0.5D, safePos.m_123342_() + 0.65D, safePos.m_123343_() + 0.5D, punished ? 16 : 10, 0.22D, 0.2D, 0.22D, punished ? 0.04D : 0.025D);
         level.m_8767_(punished ? ParticleTypes.f_123762_ : ParticleTypes.f_123797_, safePos.m_123341_() + 0.5D, safePos.m_123342_() + 0.75D, safePos.m_123343_() + 0.5D, punished ? 8 : 3, 0.18D, 0.15D, 0.18D, punished ? 0.035D : 0.02D);
      }

   }

   /**
    * The style's base multipliers are raised by normalised combat level, normalised ninja level
    * and the summed bonuses of owned skills that apply to styleId. For naruto with base damage
    * 1.0, level 80 (0.5) and ninja level 130 (0.5), damage is 1 + 0.05 + 0.0125 = 1.0625, which is
    * under its 1.6 cap.
    */
   public static CombatModifiers modifiers(ServerPlayer player, String styleId) {
      CombatStyleTuning style = CombatStyleTuningRegistry.get(styleId);
      double combat = Math.min(1.0D, getCombatLevel(player) / MAX_COMBAT_LEVEL_FOR_SCALING);
      double ninja = Math.min(1.0D, Math.max(0.0D, PlayerTracker.getNinjaLevel(player)) / MAX_NINJA_LEVEL_FOR_SIDE_BOOST);
      float skillDamage = 0.0F;
      float skillCooldown = 0.0F;
      float skillSpeed = 0.0F;
      double skillPrecision = 0.0D;

      for(TaijutsuSkill skill : TaijutsuSkill.values()) {
         if (hasSkill(player, skill.id()) && skillAppliesToStyle(skill, styleId)) {
            skillDamage += skill.damageBonus();
            skillCooldown += skill.cooldownBonus();
            skillSpeed += skill.speedBonus();
            skillPrecision += skill.precisionBonus();
         }
      }

      float damage = (float)(style.damageMultiplier() * (1.0D + damageLevelScaling(styleId) * combat + 0.025D * ninja + skillDamage));
      // The level and ninja terms lower the cooldown, while skill cooldown bonuses are added as
      // they are. The result is clamped between the style's floor and 1.6.
      float cooldown = (float)(style.cooldownMultiplier() * (1.0D - cooldownLevelRelief(styleId) * combat - 0.035D * ninja + skillCooldown));
      float speed = (float)(style.actionSpeedMultiplier() * (1.0D + actionSpeedLevelScaling(styleId) * combat + 0.02D * ninja + skillSpeed));
      double precision = style.precisionMultiplier() * (1.0D + precisionLevelScaling(styleId) * combat + 0.025D * ninja + skillPrecision);
      // Tracking gets only 45% of the summed precision bonus from skills.
      double tracking = style.trackingMultiplier() * (1.0D + trackingLevelScaling(styleId) * combat + 0.025D * ninja + skillPrecision * 0.45D);
      // Repeat pressure and XP gain come straight from tuning and are only clamped, with no level
      // scaling.
      return new CombatModifiers(clamp(damage, 0.5F, damageCap(styleId)), clamp(cooldown, cooldownFloor(styleId), 1.6F), clamp(speed, 0.86F, actionSpeedCap(styleId)), Math.max(0.65D, Math.min(precisionCap(styleId), precision)), Math.max(0.55D, Math.min(trackingCap(styleId), tracking)), clamp(style.repeatPressureMultiplier(), 0.45F, 1.65F), clamp(style.xpGainMultiplier(), 0.25F, 2.0F));
   }

   /**
    * Skill speed bonuses count at 22% here. Ninja level adds at most 0.012, and the result is
    * clamped between 0.7 and the style's dash cap.
    */
   public static double movementDashSpeedMultiplier(Player player, String styleId) {
      CombatStyleTuning tuning = CombatStyleTuningRegistry.get(styleId);
      double combat = Math.min(1.0D, getCombatLevel(player) / MAX_COMBAT_LEVEL_FOR_SCALING);
      double ninja = player == null ? 0.0D : Math.min(1.0D, Math.max(0.0D, PlayerTracker.getNinjaLevel(player)) / MAX_NINJA_LEVEL_FOR_SIDE_BOOST);
      double skillSpeed = 0.0D;

      for(TaijutsuSkill skill : TaijutsuSkill.values()) {
         if (hasSkill(player, skill.id()) && skillAppliesToStyle(skill, styleId)) {
            skillSpeed += skill.speedBonus() * 0.22D;
         }
      }

      double dash = tuning.dashSpeedMultiplier() * (1.0D + dashSpeedLevelScaling(styleId) * combat + 0.012D * ninja + skillSpeed);
      return clamp(dash, 0.7D, dashSpeedCap(styleId));
   }

   /**
    * Combat level is capped at 160, and its share (0.82 per level) tops out at 125 from about
    * level 152.4. Ninja level adds up to 260 × 0.025 = 6.5, which rounds to 7. For example level
    * 50 adds 41 and ninja level 100 adds 3, for 144 plus style and skill bonuses, clamped to
    * 100..245.
    */
   public static int maxStamina(Player player, String styleId) {
      double combatLevel = Math.min(MAX_COMBAT_LEVEL_FOR_SCALING, getCombatLevel(player));
      double ninjaLevel = player == null ? 0.0D : Math.min(MAX_NINJA_LEVEL_FOR_SIDE_BOOST, Math.max(0.0D, PlayerTracker.getNinjaLevel(player)));
      int stamina = BASE_STAMINA + (int)Math.round(Math.min(MAX_STAMINA_FROM_TAIJUTSU, combatLevel * 0.82D)) + (int)Math.round(ninjaLevel * 0.025D) + CombatStyleTuningRegistry.get(styleId).maxStaminaBonus();

      for(TaijutsuSkill skill : TaijutsuSkill.values()) {
         if (hasSkill(player, skill.id()) && skillAppliesToStyle(skill, styleId)) {
            stamina += skill.staminaBonus();
         }
      }

      return Math.max(BASE_STAMINA, Math.min(245, stamina));
   }

   /**
    * Starts at 2, adds the dash charge bonuses of applicable skills, and clamps the result to
    * 2..3. Rock Lee with the three-dodges skill is guaranteed 3.
    */
   public static int maxDashCharges(Player player, String styleId) {
      int max = 2;

      for(TaijutsuSkill skill : TaijutsuSkill.values()) {
         if (hasSkill(player, skill.id()) && skillAppliesToStyle(skill, styleId)) {
            max += skill.dashChargeBonus();
         }
      }

      if ("rock_lee".equals(styleId) && hasSkill(player, TaijutsuSkill.LEE_THREE_DODGES.id())) {
         max = Math.max(max, 3);
      }

      return Math.max(2, Math.min(3, max));
   }

   /**
    * Example: a 40-tick base at a 1.0 multiplier and level 80 (combat 0.5) gives floor(40 × 0.18 ×
    * 0.5) = 3, plus floor(80 / 38) = 2 level relief. That makes 35 ticks before skill relief,
    * which is capped at 5. The delay never drops below 4 ticks.
    */
   public static int staminaRegenDelayTicks(Player player, String styleId, int baseDelayTicks) {
      CombatStyleTuning tuning = CombatStyleTuningRegistry.get(styleId);
      int styledBaseDelay = Math.max(1, Math.round(baseDelayTicks * tuning.regenDelayMultiplier()));
      double combat = Math.min(1.0D, getCombatLevel(player) / MAX_COMBAT_LEVEL_FOR_SCALING);
      int skillRelief = 0;

      for(TaijutsuSkill skill : TaijutsuSkill.values()) {
         if (hasSkill(player, skill.id()) && skillAppliesToStyle(skill, styleId)) {
            skillRelief += skill.regenBonus();
         }
      }

      int levelRelief = Math.min(4, (int)Math.floor(getCombatLevel(player) / 38.0D));
      int relief = (int)Math.floor(styledBaseDelay * 0.18D * combat) + Math.min(5, skillRelief) + levelRelief;
      return Math.max(4, styledBaseDelay - relief);
   }

   /**
    * Each relief source removes at most a small whole number of ticks: 1 at combat ≥ 0.35 (level
    * 56 and up), up to 2 for level (one per 58 levels), and 1 once skill relief reaches 4. A base
    * of 10 at level 60 becomes 8 ticks, and the result is never below 1.
    */
   public static int staminaRegenIntervalTicks(Player player, String styleId, int baseIntervalTicks) {
      CombatStyleTuning tuning = CombatStyleTuningRegistry.get(styleId);
      int styledBaseInterval = Math.max(1, Math.round(baseIntervalTicks * tuning.regenIntervalMultiplier()));
      double combat = Math.min(1.0D, getCombatLevel(player) / MAX_COMBAT_LEVEL_FOR_SCALING);
      int skillRelief = 0;

      for(TaijutsuSkill skill : TaijutsuSkill.values()) {
         if (hasSkill(player, skill.id()) && skillAppliesToStyle(skill, styleId)) {
            skillRelief += skill.regenBonus();
         }
      }

      int levelRelief = Math.min(2, (int)Math.floor(getCombatLevel(player) / 58.0D));
      int interval = styledBaseInterval - (combat >= 0.35D ? 1 : 0) - levelRelief - (skillRelief >= 4 ? 1 : 0);
      return Math.max(1, interval);
   }

   private static boolean skillAppliesToStyle(TaijutsuSkill skill, String styleId) {
      if (skill == null) {
         return false;
      } else {
         // A null or blank style counts as basic_taijutsu, the same rule safeStyleId uses.
         String safeStyle = styleId != null && !styleId.isBlank() ? styleId : "basic_taijutsu";
         if (skill.styleId().equals(safeStyle)) {
            return true;
         } else {
            // Foundation skills apply to every style.
            return skill == TaijutsuSkill.FOUNDATION || skill == TaijutsuSkill.FOOTWORK;
         }
      }
   }

   /**
    * The style comes from the attack id, not the selected style, so style multipliers follow the
    * move that was used.
    */
   public static void awardHit(ServerPlayer player, CombatAttack attack, LivingEntity target, GuardResult guard) {
      if (player != null && attack != null && target != null && validTrainingTarget(target)) {
         String styleId = styleIdForAttack(attack);
         // The target value is divided by 24 and clamped, so it scales XP between 0.55 and 1.55.
         double targetScale = Math.min(1.55D, Math.max(0.55D, target.m_21233_() / 24.0D));
         // The base is 1.35 for heavy attacks, 1.12 for dashing ones and 0.82 otherwise. A blocked
         // hit is multiplied by 1.15 if the guard broke and by 0.55 if not, so a blocked light hit
         // on a scale-1.0 target gives 0.451 before the style and skill multipliers.
         double base = attack.heavy() ? 1.35D : (attack.dashImpulse() > 0.0D ? 1.12D : 0.82D);
         if (guard.blocked()) {
            base *= guard.broken() ? 1.15D : 0.55D;
         }

         addCombatXp(player, base * targetScale * CombatStyleTuningRegistry.get(styleId).xpGainMultiplier() * skillXpMultiplier(player, styleId, attack));
      }
   }

   /**
    * Sends XP, level, effective style, available points, unlocked skill ids and usable style ids
    * only to this player.
    */
   public static void syncToClient(ServerPlayer player) {
      if (player != null) {
         QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new NYCombatProgressionSyncMessage(getCombatXp(player), getCombatLevel(player), selectedStyle(player), availableSkillPoints(player), unlockedSkillIds(player), availableStyleIds(player)));
      }
   }

   /**
    * Known prefixes map to fixed style ids. For other ids the fallback keeps everything before the
    * second underscore: "toad_sage_slam" gives "toad_sage". An id with fewer than two underscores
    * is returned whole, and a null id becomes "".
    */
   private static String styleIdForAttack(CombatAttack attack) {
      String id = attack.id() == null ? "" : attack.id();
      if (id.startsWith("weapon_")) {
         return "weapon";
      } else if (id.startsWith("matatabi_")) {
         return "matatabi";
      } else if (id.startsWith("naruto_")) {
         return "naruto";
      } else if (id.startsWith("uchiha_")) {
         return "uchiha";
      } else if (id.startsWith("hyuga_")) {
         return "hyuga";
      } else if (id.startsWith("rock_lee_")) {
         return "rock_lee";
      } else if (id.startsWith("basic_taijutsu_")) {
         return "basic_taijutsu";
      } else {
         // Fall back to the part before the second underscore.
         int first = id.indexOf('_');
         int second = first >= 0 ? id.indexOf('_', first + 1) : -1;
         return second > 0 ? id.substring(0, second) : id;
      }
   }

   /**
    * Bonuses are added to 1.0 and the total is capped at 1.55. Only the foundation bonus applies
    * to every style; the others need the matching style and, for most of them, an attack id
    * containing a marker such as "_light_" or "_dash_". For rock_lee with foundation, Lee
    * foundation and relentless combo on a light attack, the result is 1 + 0.04 + 0.08 + 0.1 =
    * 1.22.
    */
   private static double skillXpMultiplier(Player player, String styleId, CombatAttack attack) {
      double multiplier = 1.0D;
      if (hasSkill(player, TaijutsuSkill.FOUNDATION.id())) {
         multiplier += 0.04D;
      }

      if ("basic_taijutsu".equals(styleId) && hasSkill(player, TaijutsuSkill.COMBO_FLOW.id()) && attack.id().contains("_light_")) {
         multiplier += 0.06D;
      }

      if ("basic_taijutsu".equals(styleId) && hasSkill(player, TaijutsuSkill.POWER_STRIKES.id()) && attack.heavy()) {
         multiplier += 0.08D;
      }

      if ("basic_taijutsu".equals(styleId) && hasSkill(player, TaijutsuSkill.PRECISION_STANCE.id()) && !attack.heavy()) {
         multiplier += 0.04D;
      }

      if ("rock_lee".equals(styleId)) {
         if (hasSkill(player, TaijutsuSkill.LEE_FOUNDATION.id())) {
            multiplier += 0.08D;
         }

         if (hasSkill(player, TaijutsuSkill.LEE_LEAF_HURRICANE.id()) && attack.id().contains("leaf_hurricane")) {
            multiplier += 0.12D;
         }

         if (hasSkill(player, TaijutsuSkill.LEE_DYNAMIC_ENTRY.id()) && attack.id().contains("dynamic_entry")) {
            multiplier += 0.12D;
         }

         if (hasSkill(player, TaijutsuSkill.LEE_RELENTLESS_COMBO.id()) && attack.id().contains("_light_")) {
            multiplier += 0.1D;
         }
      }

      if ("naruto".equals(styleId)) {
         if (hasSkill(player, TaijutsuSkill.NARUTO_FOUNDATION.id())) {
            multiplier += 0.08D;
         }

         if (hasSkill(player, TaijutsuSkill.NARUTO_CENTERLINE.id()) && attack.id().contains("_light_")) {
            multiplier += 0.07D;
         }

         if (hasSkill(player, TaijutsuSkill.NARUTO_BARRAGE.id()) && attack.id().contains("barrage")) {
            multiplier += 0.13D;
         }

         if (hasSkill(player, TaijutsuSkill.NARUTO_UNPREDICTABLE_RUSH.id()) && attack.id().contains("_dash_")) {
            multiplier += 0.11D;
         }

         if (hasSkill(player, TaijutsuSkill.NARUTO_OVERWHELM.id()) && attack.maxTargets() > 1) {
            multiplier += 0.08D;
         }
      }

      if ("matatabi".equals(styleId)) {
         if (hasSkill(player, TaijutsuSkill.MATATABI_INSTINCT.id())) {
            multiplier += 0.08D;
         }

         if (hasSkill(player, TaijutsuSkill.MATATABI_CLAWS.id()) && attack.id().contains("_light_")) {
            multiplier += 0.08D;
         }

         if (hasSkill(player, TaijutsuSkill.MATATABI_POUNCE.id()) && attack.id().contains("_dash_")) {
            multiplier += 0.12D;
         }

         if (hasSkill(player, TaijutsuSkill.MATATABI_BLUE_FLAME.id()) && attack.id().contains("blue_flame")) {
            multiplier += 0.1D;
         }
      }

      if ("uchiha".equals(styleId)) {
         if (hasSkill(player, TaijutsuSkill.UCHIHA_INSIGHT.id())) {
            multiplier += 0.08D;
         }

         if (hasSkill(player, TaijutsuSkill.UCHIHA_PREDICTION.id()) && attack.id().contains("_light_")) {
            multiplier += 0.08D;
         }

         if (hasSkill(player, TaijutsuSkill.UCHIHA_INTERCEPT.id()) && attack.id().contains("_dash_")) {
            multiplier += 0.11D;
         }

         if (hasSkill(player, TaijutsuSkill.UCHIHA_LION_COMBO.id()) && attack.id().contains("lion_combo")) {
            multiplier += 0.13D;
         }

         if (hasSkill(player, TaijutsuSkill.UCHIHA_COPY_FLOW.id()) && attack.id().contains("_light_")) {
            multiplier += 0.06D;
         }
      }

      if ("hyuga".equals(styleId)) {
         if (hasSkill(player, TaijutsuSkill.HYUGA_GENTLE_STEP.id())) {
            multiplier += 0.08D;
         }

         if (hasSkill(player, TaijutsuSkill.HYUGA_TENKETSU_STRIKE.id()) && attack.id().contains("_light_")) {
            multiplier += 0.09D;
         }

         if (hasSkill(player, TaijutsuSkill.HYUGA_SIXTYFOUR.id()) && attack.id().contains("sixtyfour")) {
            multiplier += 0.15D;
         }
      }

      return Math.min(1.55D, multiplier);
   }

   /**
    * Gives the item only when findTaijutsuStack finds none. If the inventory cannot take it, the
    * stack is dropped for the player instead.
    */
   private static void giveHyugaTaijutsuItem(ServerPlayer player) {
      if (player != null && ItemTaijutsu.findTaijutsuStack(player).m_41619_()) {
         ItemStack stack = new ItemStack(ModItems.TAIJUTSU.get());
         if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
         }

      }
   }

   /**
    * Players always count. Mobs count only when the check on them is false, and any other living
    * entity gives no hit XP.
    */
   private static boolean validTrainingTarget(LivingEntity target) {
      if (target instanceof Player) {
         return true;
      } else {
         return target instanceof Mob mob && !mob.m_21525_();
      }
   }

   /**
    * The per-style tables below share one pattern: styles not listed use the default. Each table
    * lists its own set of styles, so toad_sage and eight_gates fall back to the default in the
    * tables that leave them out.
    */
   private static double damageLevelScaling(String styleId) {
      double scaling;
      switch(safeStyleId(styleId)) {
      case "rock_lee":
         scaling = 0.06D;
         break;
      case "naruto":
         scaling = 0.1D;
         break;
      case "hyuga":
         scaling = 0.04D;
         break;
      case "matatabi":
         scaling = 0.11D;
         break;
      case "uchiha":
         scaling = 0.09D;
         break;
      case "weapon":
         scaling = 0.07D;
         break;
      case "toad_sage":
         scaling = 0.12D;
         break;
      case "eight_gates":
         scaling = 0.08D;
         break;
      default:
         scaling = 0.1D;
      }

      return scaling;
   }

   private static double cooldownLevelRelief(String styleId) {
      double relief;
      switch(safeStyleId(styleId)) {
      case "rock_lee":
         relief = 0.22D;
         break;
      case "naruto":
         relief = 0.18D;
         break;
      case "hyuga":
         relief = 0.24D;
         break;
      case "matatabi":
         relief = 0.19D;
         break;
      case "uchiha":
         relief = 0.12D;
         break;
      case "weapon":
         relief = 0.09D;
         break;
      case "eight_gates":
         relief = 0.24D;
         break;
      default:
         relief = 0.16D;
      }

      return relief;
   }

   private static double actionSpeedLevelScaling(String styleId) {
      double scaling;
      switch(safeStyleId(styleId)) {
      case "rock_lee":
         scaling = 0.15D;
         break;
      case "naruto":
         scaling = 0.12D;
         break;
      case "hyuga":
         scaling = 0.18D;
         break;
      case "matatabi":
         scaling = 0.11D;
         break;
      case "uchiha":
         scaling = 0.09D;
         break;
      case "weapon":
         scaling = 0.035D;
         break;
      case "eight_gates":
         scaling = 0.16D;
         break;
      default:
         scaling = 0.08D;
      }

      return scaling;
   }

   private static double precisionLevelScaling(String styleId) {
      double scaling;
      switch(safeStyleId(styleId)) {
      case "rock_lee":
         scaling = 0.16D;
         break;
      case "naruto":
         scaling = 0.12D;
         break;
      case "hyuga":
         scaling = 0.24D;
         break;
      case "matatabi":
         scaling = 0.07D;
         break;
      case "uchiha":
         scaling = 0.22D;
         break;
      case "weapon":
         scaling = 0.04D;
         break;
      default:
         scaling = 0.12D;
      }

      return scaling;
   }

   private static double trackingLevelScaling(String styleId) {
      double scaling;
      switch(safeStyleId(styleId)) {
      case "rock_lee":
         scaling = 0.15D;
         break;
      case "naruto":
         scaling = 0.15D;
         break;
      case "hyuga":
         scaling = 0.08D;
         break;
      case "matatabi":
         scaling = 0.2D;
         break;
      case "uchiha":
         scaling = 0.18D;
         break;
      case "weapon":
         scaling = 0.04D;
         break;
      default:
         scaling = 0.12D;
      }

      return scaling;
   }

   private static double dashSpeedLevelScaling(String styleId) {
      double scaling;
      switch(safeStyleId(styleId)) {
      case "rock_lee":
         scaling = 0.055D;
         break;
      case "naruto":
         scaling = 0.05D;
         break;
      case "hyuga":
         scaling = 0.03D;
         break;
      case "matatabi":
         scaling = 0.075D;
         break;
      case "uchiha":
         scaling = 0.035D;
         break;
      case "weapon":
         scaling = 0.018D;
         break;
      case "eight_gates":
         scaling = 0.07D;
         break;
      default:
         scaling = 0.04D;
      }

      return scaling;
   }

   private static float damageCap(String styleId) {
      float cap;
      switch(safeStyleId(styleId)) {
      case "rock_lee":
         cap = 1.48F;
         break;
      case "naruto":
         cap = 1.6F;
         break;
      case "hyuga":
         cap = 1.3F;
         break;
      case "matatabi":
         cap = 1.68F;
         break;
      case "uchiha":
         cap = 1.7F;
         break;
      case "weapon":
         cap = 1.86F;
         break;
      case "toad_sage":
         cap = 1.82F;
         break;
      case "eight_gates":
         cap = 1.74F;
         break;
      default:
         cap = 1.62F;
      }

      return cap;
   }

   private static float cooldownFloor(String styleId) {
      float floor;
      switch(safeStyleId(styleId)) {
      case "rock_lee":
         floor = 0.48F;
         break;
      case "naruto":
         floor = 0.52F;
         break;
      case "hyuga":
         floor = 0.46F;
         break;
      case "matatabi":
         floor = 0.52F;
         break;
      case "uchiha":
         floor = 0.6F;
         break;
      case "weapon":
         floor = 0.66F;
         break;
      case "eight_gates":
         floor = 0.46F;
         break;
      default:
         floor = 0.58F;
      }

      return floor;
   }

   private static float actionSpeedCap(String styleId) {
      float cap;
      switch(safeStyleId(styleId)) {
      case "rock_lee":
         cap = 1.34F;
         break;
      case "naruto":
         cap = 1.3F;
         break;
      case "hyuga":
         cap = 1.42F;
         break;
      case "matatabi":
         cap = 1.28F;
         break;
      case "uchiha":
         cap = 1.24F;
         break;
      case "weapon":
         cap = 1.12F;
         break;
      case "eight_gates":
         cap = 1.35F;
         break;
      default:
         cap = 1.22F;
      }

      return cap;
   }

   private static double precisionCap(String styleId) {
      double cap;
      switch(safeStyleId(styleId)) {
      case "rock_lee":
         cap = 1.85D;
         break;
      case "naruto":
         cap = 1.68D;
         break;
      case "hyuga":
         cap = 2.0D;
         break;
      case "matatabi":
         cap = 1.52D;
         break;
      case "uchiha":
         cap = 1.9D;
         break;
      case "weapon":
         cap = 1.34D;
         break;
      default:
         cap = 1.65D;
      }

      return cap;
   }

   private static double trackingCap(String styleId) {
      double cap;
      switch(safeStyleId(styleId)) {
      case "rock_lee":
         cap = 1.88D;
         break;
      case "naruto":
         cap = 1.82D;
         break;
      case "hyuga":
         cap = 1.55D;
         break;
      case "matatabi":
         cap = 1.95D;
         break;
      case "uchiha":
         cap = 1.85D;
         break;
      case "weapon":
         cap = 1.32D;
         break;
      default:
         cap = 1.7D;
      }

      return cap;
   }

   private static double dashSpeedCap(String styleId) {
      double cap;
      switch(safeStyleId(styleId)) {
      case "rock_lee":
         cap = 1.26D;
         break;
      case "naruto":
         cap = 1.24D;
         break;
      case "hyuga":
         cap = 1.12D;
         break;
      case "matatabi":
         cap = 1.32D;
         break;
      case "uchiha":
         cap = 1.16D;
         break;
      case "weapon":
         cap = 1.02D;
         break;
      case "eight_gates":
         cap = 1.3D;
         break;
      default:
         cap = 1.18D;
      }

      return cap;
   }

   /**
    * Blank and null ids both map to basic_taijutsu, which selects the default branch of each
    * table.
    */
   private static String safeStyleId(String styleId) {
      return styleId != null && !styleId.isBlank() ? styleId : "basic_taijutsu";
   }

   private static float clamp(float value, float min, float max) {
      return Math.max(min, Math.min(max, value));
   }

   private static double clamp(double value, double min, double max) {
      return Math.max(min, Math.min(max, value));
   }

   /**
    * The private constructor keeps this static-only class from being instantiated.
    */
   private NYCombatProgression() {
   }

   /**
    * A block category: the level under which strikes hurt, the inclusive XP unit range, the base
    * penalty and the base sound pitch.
    */
   private static record BlockTrainingProfile(int recommendedLevel, int minXpUnits, int maxXpUnits, float basePenalty, float pitch) {
   }

   /**
    * The outcome of classifying a strike: a positive penaltyDamage means damage instead of XP,
    * otherwise xpUnits feed the XP calculation.
    */
   private static record BlockTrainingReward(int xpUnits, float penaltyDamage, float pitch) {
   }
}
