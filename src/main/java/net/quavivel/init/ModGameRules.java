package net.quavivel.init;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/** Quavivel game rules. Keys register when this class loads; values are read per level. */
public final class ModGameRules {
    /** Keeps ninja progress (chakra, battle XP, equipped eyes) through death. */
    public static final GameRules.Key<GameRules.BooleanValue> KEEP_CHAKRA =
            GameRules.m_46189_("keepChakra", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(false));

    /**
     * A null level reads as off. Otherwise the level's own value is returned, false unless it has
     * been changed.
     */
    public static boolean keepChakra(Level level) {
        return level != null && level.m_46469_().m_46207_(KEEP_CHAKRA);
    }

    /** Called while the mod loads: loading this class registers the rules before any level is made. */
    public static void register() {
    }

    private ModGameRules() {
    }
}
