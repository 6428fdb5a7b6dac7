package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.combat.client.NYCombatClientState;
import net.quavivel.combat.core.CombatDashDirection;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.network.NYCombatBlockTrainingMessage;
import net.quavivel.combat.network.NYCombatDashMessage;
import net.quavivel.combat.network.NYCombatGuardMessage;
import net.quavivel.combat.network.NYCombatInputMessage;
import net.quavivel.network.QuavivelNetwork;

/**
 * Combat-mode input on the vanilla controls. While combat mode is on (and no screen or dojutsu wheel is open):
 * attack click = LIGHT, with sneak held = HEAVY, while sprinting = DASH strike, on a targeted block = block training;
 * use button held = guard; sprint key tapped with a movement key held = movement dash that way. The combat state's
 * timers are counted down by NYCombatClientEvents, not here. Registered on the Forge bus by V6NydoClient at client
 * setup.
 */
public final class PlayerInputClient {
    private static boolean guardSent;

    private PlayerInputClient() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // START runs before the game's own key handling in the tick, so combat mode takes the attack and use clicks
        // before they become a vanilla swing or item use.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Options options = mc.f_91066_;
        // Combat input is inactive with no player, an open screen, combat mode off or the dojutsu
        // wheel open, so the wheel keeps its clicks.
        boolean active = mc.f_91074_ != null && mc.f_91080_ == null && NYCombatClientState.isEnabled()
                && !DojutsuWheelState.isOpen();
        // This runs before the early return, so the guard is released, and the release sent, as
        // soon as combat input stops being active.
        setGuard(active && options.f_92095_.m_90857_());
        if (!active) {
            return;
        }
        // Use clicks belong to the guard while combat mode is on.
        while (options.f_92095_.m_90859_()) {
            // drained
        }
        // Each pulled click sends one message. A click aimed at a block becomes block training
        // instead of an attack.
        while (options.f_92096_.m_90859_()) {
            HitResult hit = mc.f_91077_;
            if (hit instanceof BlockHitResult block && hit.m_6662_() == HitResult.Type.BLOCK) {
                QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatBlockTrainingMessage(block.m_82425_()));
            } else {
                QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatInputMessage(attackInput(mc)));
            }
        }
        // A tap with no movement key held is still pulled but sends nothing.
        while (options.f_92091_.m_90859_()) {
            CombatDashDirection direction = dashDirection(options);
            if (direction != null) {
                QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatDashMessage(direction));
            }
        }
    }

    /**
     * HEAVY is checked first, so f_92090_ held while sprinting still gives HEAVY rather than DASH.
     */
    private static NYCombatInputType attackInput(Minecraft mc) {
        if (mc.f_91066_.f_92090_.m_90857_()) {
            return NYCombatInputType.HEAVY;
        }
        return mc.f_91074_.m_20142_() ? NYCombatInputType.DASH : NYCombatInputType.LIGHT;
    }

    /** The held movement key, backward and sideways first so a diagonal still dashes away or aside. */
    private static CombatDashDirection dashDirection(Options options) {
        // Example: forward and left held together give LEFT. Null means no movement key is held.
        if (options.f_92087_.m_90857_()) {
            return CombatDashDirection.BACKWARD;
        }
        if (options.f_92086_.m_90857_()) {
            return CombatDashDirection.LEFT;
        }
        if (options.f_92088_.m_90857_()) {
            return CombatDashDirection.RIGHT;
        }
        return options.f_92085_.m_90857_() ? CombatDashDirection.FORWARD : null;
    }

    /** Guard intent is predicted locally and sent on each change. */
    private static void setGuard(boolean guard) {
        // A message is sent only on a change. guardSent starts false, so nothing is sent until the
        // guard is first held.
        if (guard == guardSent) {
            return;
        }
        guardSent = guard;
        NYCombatClientState.setGuardIntent(guard);
        // The local intent is updated even without a player, but the packet is sent only when one
        // exists.
        if (Minecraft.m_91087_().f_91074_ != null) {
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatGuardMessage(guard));
        }
    }
}
