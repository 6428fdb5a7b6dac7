package net.quavivel.combat.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.quavivel.combat.network.NYCombatSkillTreeMessage;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.network.QuavivelNetwork;

/**
 * The taijutsu skill tree. It shows the synced progression (level, points, styles, skills) and sends
 * the player's choices to the server, which checks and applies them (unlockSkill / selectStyle).
 */
public class TaijutsuSkillTreeScreen extends Screen {
    /** How a skill shows in the tree; the server has the last word. */
    public enum SkillState {
        OWNED,
        AVAILABLE,
        NEEDS_LEVEL,
        NEEDS_PREREQUISITE,
        NEEDS_POINTS
    }

    public record SkillEntry(TaijutsuSkill skill, SkillState state) {
    }

    public TaijutsuSkillTreeScreen() {
        super(Component.m_237115_("gui.quavivel.taijutsu_skill_tree"));
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new TaijutsuSkillTreeScreen());
    }

    /** The header line: combat level, xp and the points left to spend. */
    public Component progress() {
        return Component.m_237110_("gui.quavivel.taijutsu_skill_tree.progress", (int) NYCombatProgressionClientState.level(),
                (int) NYCombatProgressionClientState.xp(), NYCombatProgressionClientState.availablePoints());
    }

    /** Every skill with the state the client can tell from the last sync, in tree order. */
    public List<SkillEntry> skillEntries() {
        List<String> owned = NYCombatProgressionClientState.unlockedSkills();
        List<SkillEntry> entries = new ArrayList<>();
        for (TaijutsuSkill skill : TaijutsuSkill.values()) {
            SkillState state;
            if (owned.contains(skill.id())) {
                state = SkillState.OWNED;
            } else if ((int) NYCombatProgressionClientState.level() < skill.requiredLevel()) {
                state = SkillState.NEEDS_LEVEL;
            } else if (!skill.prerequisite().isBlank() && !owned.contains(skill.prerequisite())) {
                state = SkillState.NEEDS_PREREQUISITE;
            } else if (NYCombatProgressionClientState.availablePoints() < skill.cost()) {
                state = SkillState.NEEDS_POINTS;
            } else {
                state = SkillState.AVAILABLE;
            }
            entries.add(new SkillEntry(skill, state));
        }
        return entries;
    }

    /** Styles the player may switch to; the selected one is NYCombatProgressionClientState.selectedStyle(). */
    public List<String> styleEntries() {
        return NYCombatProgressionClientState.availableStyles();
    }

    /** Clicking a skill asks the server to buy it. */
    public void clickSkill(TaijutsuSkill skill) {
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatSkillTreeMessage(NYCombatSkillTreeMessage.Action.UNLOCK_SKILL, skill.id()));
    }

    /** Clicking a style asks the server to select it. */
    public void clickStyle(String styleId) {
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatSkillTreeMessage(NYCombatSkillTreeMessage.Action.SELECT_STYLE, styleId));
    }
}
