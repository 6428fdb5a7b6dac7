package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.progression.NYCombatProgression;

/** Client to server: the skill-tree screen asks to buy a skill or to select a style. */
public class NYCombatSkillTreeMessage {
    public enum Action {
        UNLOCK_SKILL,
        SELECT_STYLE
    }

    private final Action action;
    private final String id;

    public NYCombatSkillTreeMessage(Action action, String id) {
        this.action = action;
        // A null id is replaced so the string write never gets null.
        this.id = id == null ? "" : id;
    }

    public NYCombatSkillTreeMessage(FriendlyByteBuf buf) {
        // Action first, then id, mirroring toBytes.
        this(buf.m_130066_(Action.class), buf.m_130277_());
    }

    public static void toBytes(NYCombatSkillTreeMessage message, FriendlyByteBuf buf) {
        buf.m_130068_(message.action);
        buf.m_130070_(message.id);
    }

    public static void handle(NYCombatSkillTreeMessage message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Packets without a sending player are dropped.
            if (player == null) {
                return;
            }
            // The server re-checks everything: level, prerequisite, style access and points for a
            // skill, usability for a style. A refused style is reported back.
            if (message.action == Action.UNLOCK_SKILL) {
                NYCombatProgression.unlockSkill(player, message.id);
            } else if (!NYCombatProgression.selectStyle(player, message.id)) {
                player.m_5661_(Component.m_237115_("chattext.quavivel.nycombat.style_locked"), true);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
