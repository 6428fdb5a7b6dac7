/*
 * Builds the single SimpleChannel and gives each message class a numeric id from a counter that
 * rises by one per registration. Client and server each run the same register sequence, so ids
 * agree only while both run identical registrations; inserting, removing or moving a line shifts
 * the id of every message after it. Each registration ties a class to its toBytes encoder, its
 * buffer-reading constructor and its handler.
 */
package net.quavivel.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The quavivel message channel. {@link #register()} is called once by Quavivel; every message is registered there
 * exactly once, one line each, in the order below (ids are handed out by position):
 * {@code PACKET_HANDLER.registerMessage(id++, X.class, X::toBytes, X::new, X::handle);}
 */
public final class QuavivelNetwork {
    /**
     * This string is compared on both ends of a connection. Changing the message list or any
     * message layout without changing it lets the check pass while ids or formats disagree.
     */
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The channel is named quavivel:main. Both equals predicates accept the other side only when
     * its version string matches exactly, for example "1" against "1".
     */
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("quavivel", "main"), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    /**
     * A static flag set on the first call; a repeat call returns before touching the channel,
     * which would otherwise try to register the same ids again.
     */
    private static boolean registered;

    /**
     * Must run on each side before any message is sent or received there, since it builds that
     * side's id table.
     */
    public static void register() {
        if (registered) {
            return;
        }
        // Set before any registration, so if one throws, a later call still returns early instead
        // of retrying.
        registered = true;
        // The counter starts at zero and is post-incremented, so the 36 registrations below get
        // ids 0 through 35 in the order written.
        int id = 0;
        // --- player data, world data, dojutsu slots, procedures ---
        PACKET_HANDLER.registerMessage(id++, net.quavivel.PlayerTracker.BattleXpMessage.class, net.quavivel.PlayerTracker.BattleXpMessage::toBytes, net.quavivel.PlayerTracker.BattleXpMessage::new, net.quavivel.PlayerTracker.BattleXpMessage::handle);
        // Id 1, after the battle XP message at id 0; every later id depends on these lines keeping
        // their places.
        PACKET_HANDLER.registerMessage(id++, net.quavivel.Chakra.ChakraSyncMessage.class, net.quavivel.Chakra.ChakraSyncMessage::toBytes, net.quavivel.Chakra.ChakraSyncMessage::new, net.quavivel.Chakra.ChakraSyncMessage::handle);
        PACKET_HANDLER.registerMessage(id++, net.quavivel.core.QuavivelVariables.WorldSavedDataSyncMessage.class, net.quavivel.core.QuavivelVariables.WorldSavedDataSyncMessage::toBytes, net.quavivel.core.QuavivelVariables.WorldSavedDataSyncMessage::new, net.quavivel.core.QuavivelVariables.WorldSavedDataSyncMessage::handle);
        // This and the next three dojutsu messages take ids 3 through 6.
        PACKET_HANDLER.registerMessage(id++, DojutsuSlotSyncMessage.class, DojutsuSlotSyncMessage::toBytes, DojutsuSlotSyncMessage::new, DojutsuSlotSyncMessage::handle);
        PACKET_HANDLER.registerMessage(id++, DojutsuVisualSyncMessage.class, DojutsuVisualSyncMessage::toBytes, DojutsuVisualSyncMessage::new, DojutsuVisualSyncMessage::handle);
        PACKET_HANDLER.registerMessage(id++, DojutsuSlotActionMessage.class, DojutsuSlotActionMessage::toBytes, DojutsuSlotActionMessage::new, DojutsuSlotActionMessage::handle);
        PACKET_HANDLER.registerMessage(id++, DojutsuEyeCalibrationMessage.class, DojutsuEyeCalibrationMessage::toBytes, DojutsuEyeCalibrationMessage::new, DojutsuEyeCalibrationMessage::handle);
        // Id 7; the two procedure sync messages that follow take 8 and 9.
        PACKET_HANDLER.registerMessage(id++, net.quavivel.system.clan.ProfileSync.ProfileSyncMessage.class, net.quavivel.system.clan.ProfileSync.ProfileSyncMessage::toBytes, net.quavivel.system.clan.ProfileSync.ProfileSyncMessage::new, net.quavivel.system.clan.ProfileSync.ProfileSyncMessage::handle);
        PACKET_HANDLER.registerMessage(id++, net.quavivel.procedure.ProcedureSync.SetGlowing.class, net.quavivel.procedure.ProcedureSync.SetGlowing::toBytes, net.quavivel.procedure.ProcedureSync.SetGlowing::new, net.quavivel.procedure.ProcedureSync.SetGlowing::handle);
        PACKET_HANDLER.registerMessage(id++, net.quavivel.procedure.ProcedureSync.MobAppearanceParticle.class, net.quavivel.procedure.ProcedureSync.MobAppearanceParticle::toBytes, net.quavivel.procedure.ProcedureSync.MobAppearanceParticle::new, net.quavivel.procedure.ProcedureSync.MobAppearanceParticle::handle);
        // Id 10. PlayerAnimationMessage travels in both directions on this one id, so both sides
        // must map it to the same class.
        PACKET_HANDLER.registerMessage(id++, PlayerAnimationMessage.class, PlayerAnimationMessage::toBytes, PlayerAnimationMessage::new, PlayerAnimationMessage::handle);
        // Ids 11 to 13 carry the jutsu item's key, wheel and pouch messages; each of these
        // handlers does its work on the server thread through enqueueWork.
        PACKET_HANDLER.registerMessage(id++, JutsuKeyMessage.class, JutsuKeyMessage::toBytes, JutsuKeyMessage::new, JutsuKeyMessage::handle);
        PACKET_HANDLER.registerMessage(id++, JutsuWheelMessage.class, JutsuWheelMessage::toBytes, JutsuWheelMessage::new, JutsuWheelMessage::handle);
        PACKET_HANDLER.registerMessage(id++, JutsuPouchSwapMessage.class, JutsuPouchSwapMessage::toBytes, JutsuPouchSwapMessage::new, JutsuPouchSwapMessage::handle);
        // Id 14, the payload-free clone mode toggle.
        PACKET_HANDLER.registerMessage(id++, KageBunshinModeMessage.class, KageBunshinModeMessage::toBytes, KageBunshinModeMessage::new, KageBunshinModeMessage::handle);
        // Ids 15 and 16 are registered even though their handlers only mark the packet handled;
        // dropping either line would renumber every message after it.
        PACKET_HANDLER.registerMessage(id++, PowerIncreaseKeyMessage.class, PowerIncreaseKeyMessage::toBytes, PowerIncreaseKeyMessage::new, PowerIncreaseKeyMessage::handle);
        PACKET_HANDLER.registerMessage(id++, HydrificationKeyMessage.class, HydrificationKeyMessage::toBytes, HydrificationKeyMessage::new, HydrificationKeyMessage::handle);
        // Ids 17 to 19 carry the three special jutsu key states into the player's persistent data.
        PACKET_HANDLER.registerMessage(id++, SpecialJutsu1KeyMessage.class, SpecialJutsu1KeyMessage::toBytes, SpecialJutsu1KeyMessage::new, SpecialJutsu1KeyMessage::handle);
        PACKET_HANDLER.registerMessage(id++, SpecialJutsu2KeyMessage.class, SpecialJutsu2KeyMessage::toBytes, SpecialJutsu2KeyMessage::new, SpecialJutsu2KeyMessage::handle);
        PACKET_HANDLER.registerMessage(id++, SpecialJutsu3KeyMessage.class, SpecialJutsu3KeyMessage::toBytes, SpecialJutsu3KeyMessage::new, SpecialJutsu3KeyMessage::handle);
        // --- jutsu and dojutsu items ---
        PACKET_HANDLER.registerMessage(id++, net.quavivel.item.ItemFlyingThunderGodKunai.CycleMarkMessage.class, net.quavivel.item.ItemFlyingThunderGodKunai.CycleMarkMessage::toBytes, net.quavivel.item.ItemFlyingThunderGodKunai.CycleMarkMessage::new, net.quavivel.item.ItemFlyingThunderGodKunai.CycleMarkMessage::handle);
        // Id 21, after the kunai mark cycling message at id 20.
        PACKET_HANDLER.registerMessage(id++, net.quavivel.SageModeState.SyncMessage.class, net.quavivel.SageModeState.SyncMessage::toBytes, net.quavivel.SageModeState.SyncMessage::new, net.quavivel.SageModeState.SyncMessage::handle);
        // --- combat ---
        PACKET_HANDLER.registerMessage(id++, net.quavivel.combat.network.NYCombatToggleMessage.class, net.quavivel.combat.network.NYCombatToggleMessage::toBytes, net.quavivel.combat.network.NYCombatToggleMessage::new, net.quavivel.combat.network.NYCombatToggleMessage::handle);
        // The combat group starts at id 22 with the toggle message; this one is 23, and the group
        // runs through id 34.
        PACKET_HANDLER.registerMessage(id++, net.quavivel.combat.network.NYCombatInputMessage.class, net.quavivel.combat.network.NYCombatInputMessage::toBytes, net.quavivel.combat.network.NYCombatInputMessage::new, net.quavivel.combat.network.NYCombatInputMessage::handle);
        PACKET_HANDLER.registerMessage(id++, net.quavivel.combat.network.NYCombatGuardMessage.class, net.quavivel.combat.network.NYCombatGuardMessage::toBytes, net.quavivel.combat.network.NYCombatGuardMessage::new, net.quavivel.combat.network.NYCombatGuardMessage::handle);
        PACKET_HANDLER.registerMessage(id++, net.quavivel.combat.network.NYCombatDashMessage.class, net.quavivel.combat.network.NYCombatDashMessage::toBytes, net.quavivel.combat.network.NYCombatDashMessage::new, net.quavivel.combat.network.NYCombatDashMessage::handle);
        PACKET_HANDLER.registerMessage(id++, net.quavivel.combat.network.NYCombatBlockTrainingMessage.class, net.quavivel.combat.network.NYCombatBlockTrainingMessage::toBytes, net.quavivel.combat.network.NYCombatBlockTrainingMessage::new, net.quavivel.combat.network.NYCombatBlockTrainingMessage::handle);
        PACKET_HANDLER.registerMessage(id++, net.quavivel.combat.network.NYCombatLockOnMessage.class, net.quavivel.combat.network.NYCombatLockOnMessage::toBytes, net.quavivel.combat.network.NYCombatLockOnMessage::new, net.quavivel.combat.network.NYCombatLockOnMessage::handle);
        PACKET_HANDLER.registerMessage(id++, net.quavivel.combat.network.NYCombatStateSyncMessage.class, net.quavivel.combat.network.NYCombatStateSyncMessage::toBytes, net.quavivel.combat.network.NYCombatStateSyncMessage::new, net.quavivel.combat.network.NYCombatStateSyncMessage::handle);
        PACKET_HANDLER.registerMessage(id++, net.quavivel.combat.network.NYCombatLockOnSyncMessage.class, net.quavivel.combat.network.NYCombatLockOnSyncMessage::toBytes, net.quavivel.combat.network.NYCombatLockOnSyncMessage::new, net.quavivel.combat.network.NYCombatLockOnSyncMessage::handle);
        PACKET_HANDLER.registerMessage(id++, net.quavivel.combat.network.NYCombatVisualStateMessage.class, net.quavivel.combat.network.NYCombatVisualStateMessage::toBytes, net.quavivel.combat.network.NYCombatVisualStateMessage::new, net.quavivel.combat.network.NYCombatVisualStateMessage::handle);
        PACKET_HANDLER.registerMessage(id++, net.quavivel.combat.network.NYCombatAnimationMessage.class, net.quavivel.combat.network.NYCombatAnimationMessage::toBytes, net.quavivel.combat.network.NYCombatAnimationMessage::new, net.quavivel.combat.network.NYCombatAnimationMessage::handle);
        // Id 32. The camera shake message sits inside the combat group; its handler acts only on
        // the client, calling ClientHooks.start through DistExecutor.
        PACKET_HANDLER.registerMessage(id++, net.quavivel.procedure.ProcedureCameraShake.ShakeMessage.class, net.quavivel.procedure.ProcedureCameraShake.ShakeMessage::toBytes, net.quavivel.procedure.ProcedureCameraShake.ShakeMessage::new, net.quavivel.procedure.ProcedureCameraShake.ShakeMessage::handle);
        PACKET_HANDLER.registerMessage(id++, net.quavivel.combat.network.NYCombatProgressionSyncMessage.class, net.quavivel.combat.network.NYCombatProgressionSyncMessage::toBytes, net.quavivel.combat.network.NYCombatProgressionSyncMessage::new, net.quavivel.combat.network.NYCombatProgressionSyncMessage::handle);
        // Id 34. The VFX trigger after it gets 35, the last id, so a message appended at the very
        // end takes 36 without disturbing any existing id.
        PACKET_HANDLER.registerMessage(id++, net.quavivel.combat.network.NYCombatSkillTreeMessage.class, net.quavivel.combat.network.NYCombatSkillTreeMessage::toBytes, net.quavivel.combat.network.NYCombatSkillTreeMessage::new, net.quavivel.combat.network.NYCombatSkillTreeMessage::handle);
        // --- VFX ---
        PACKET_HANDLER.registerMessage(id++, net.quavivel.vfx.NydoVfxTriggerMessage.class, net.quavivel.vfx.NydoVfxTriggerMessage::toBytes, net.quavivel.vfx.NydoVfxTriggerMessage::new, net.quavivel.vfx.NydoVfxTriggerMessage::handle);
    }

    /**
     * Private constructor: the class holds only static state and is never instantiated.
     */
    private QuavivelNetwork() {
    }
}
