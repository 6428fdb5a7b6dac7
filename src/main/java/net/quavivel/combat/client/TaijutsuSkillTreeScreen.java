package net.quavivel.combat.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.quavivel.combat.network.NYCombatSkillTreeMessage;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.progression.TaijutsuStyleTree;
import net.quavivel.network.QuavivelNetwork;

/**
 * The taijutsu skill tree. It shows the synced progression (level, points, styles, skills) and sends
 * the player's choices to the server, which checks and applies them (unlockSkill / selectStyle).
 * Skills and then styles fill a grid of cells, column by column; a skill's cell is coloured by its
 * state and the selected style's cell is marked.
 */
public class TaijutsuSkillTreeScreen extends Screen {
    /** How a skill shows in the tree; the server has the last word. */
    private enum SkillState {
        /**
         * The order must match STATE_COLOURS, which is indexed by ordinal.
         */
        OWNED,
        AVAILABLE,
        NEEDS_LEVEL,
        NEEDS_PREREQUISITE,
        NEEDS_POINTS
    }

    private record SkillEntry(TaijutsuSkill skill, SkillState state) {
    }

    private static final int ROWS = 13;
    private static final int CELL_WIDTH = 104;
    private static final int CELL_HEIGHT = 12;
    private static final int TOP = 32;
    /** The styles start in the column after the skills. */
    private static final int FIRST_STYLE = (TaijutsuSkill.values().length + ROWS - 1) / ROWS * ROWS;
    /** Cell colour of each SkillState, in its order. */
    private static final int[] STATE_COLOURS = {0xC0207020, 0xC0A08010, 0x90600000, 0x90404040, 0x90000060};

    public TaijutsuSkillTreeScreen() {
        super(Component.m_237115_("gui.quavivel.taijutsu_skill_tree"));
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new TaijutsuSkillTreeScreen());
    }

    /** The header line: combat level, xp and the points left to spend. */
    private Component progress() {
        return Component.m_237110_("gui.quavivel.taijutsu_skill_tree.progress", (int) NYCombatProgressionClientState.level(),
                (int) NYCombatProgressionClientState.xp(), NYCombatProgressionClientState.availablePoints());
    }

    /** Every skill with the state the client can tell from the last sync, in tree order. */
    private List<SkillEntry> skillEntries() {
        List<String> owned = NYCombatProgressionClientState.unlockedSkills();
        List<SkillEntry> entries = new ArrayList<>();
        for (TaijutsuSkill skill : TaijutsuSkill.values()) {
            SkillState state;
            // The first matching check wins: owned, then level, then prerequisite, then points. A
            // blank prerequisite means none.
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
    private List<String> styleEntries() {
        return NYCombatProgressionClientState.availableStyles();
    }

    /** Clicking a skill asks the server to buy it. */
    private void clickSkill(TaijutsuSkill skill) {
        // The client state is unchanged until the server's next sync.
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatSkillTreeMessage(NYCombatSkillTreeMessage.Action.UNLOCK_SKILL, skill.id()));
    }

    /** Clicking a style asks the server to select it. */
    private void clickStyle(String styleId) {
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatSkillTreeMessage(NYCombatSkillTreeMessage.Action.SELECT_STYLE, styleId));
    }

    private int gridLeft() {
        // Centres the skill columns plus one style column; 20 skills give 3 columns, 312 pixels
        // wide.
        return (f_96543_ - (FIRST_STYLE / ROWS + 1) * CELL_WIDTH) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280137_(f_96547_, f_96539_.getString(), f_96543_ / 2, 8, 0xFFFFFFFF);
        graphics.m_280137_(f_96547_, progress().getString(), f_96543_ / 2, 18, 0xFFAAAAAA);
        List<SkillEntry> skills = skillEntries();
        for (int i = 0; i < skills.size(); i++) {
            // States are recomputed every frame from the last sync.
            drawCell(graphics, i, skills.get(i).skill().title(), STATE_COLOURS[skills.get(i).state().ordinal()]);
        }
        List<String> styles = styleEntries();
        for (int i = 0; i < styles.size(); i++) {
            boolean selected = styles.get(i).equals(NYCombatProgressionClientState.selectedStyle());
            drawCell(graphics, FIRST_STYLE + i, TaijutsuStyleTree.get(styles.get(i)).title(), selected ? 0xC0B01010 : 0x90000000);
        }
    }

    private void drawCell(GuiGraphics graphics, int cell, Component text, int colour) {
        int x = gridLeft() + cell / ROWS * CELL_WIDTH;
        int y = TOP + cell % ROWS * CELL_HEIGHT;
        // Drawn 2 pixels smaller than the cell pitch, which leaves a gap between cells.
        graphics.m_280509_(x, y, x + CELL_WIDTH - 2, y + CELL_HEIGHT - 2, colour);
        graphics.m_280137_(f_96547_, text.getString(), x + CELL_WIDTH / 2 - 1, y + 1, 0xFFFFFFFF);
    }

    /** A left click on a skill's cell buys it, on a style's cell selects it. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Floor rather than a cast, so clicks left of or above the grid give -1 and are rejected
        // instead of truncating to 0.
        int column = (int) Math.floor((mouseX - gridLeft()) / CELL_WIDTH);
        int row = (int) Math.floor((mouseY - TOP) / CELL_HEIGHT);
        // Without the row bound, a click below row 12 would land on a cell of the next column.
        if (button == 0 && column >= 0 && row >= 0 && row < ROWS) {
            int cell = column * ROWS + row;
            List<String> styles = styleEntries();
            // Cells between the last skill and FIRST_STYLE do nothing.
            if (cell < TaijutsuSkill.values().length) {
                clickSkill(TaijutsuSkill.values()[cell]);
                return true;
            }
            if (cell >= FIRST_STYLE && cell - FIRST_STYLE < styles.size()) {
                clickStyle(styles.get(cell - FIRST_STYLE));
                return true;
            }
        }
        return false;
    }
}
