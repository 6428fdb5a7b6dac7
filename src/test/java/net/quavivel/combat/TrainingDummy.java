package net.quavivel.combat;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/** A mob that stands still where it is put (no AI), as a sparring target for the combat tests. */
public class TrainingDummy extends Mob {
    /**
     * Built in place and never registered; the box is 0.6 wide and 1.95 tall.
     */
    private static final EntityType<TrainingDummy> TYPE =
            new EntityType<>(TrainingDummy::new, MobCategory.MISC, new EntityDimensions(0.6F, 1.95F, true), "training_dummy");

    private TrainingDummy(EntityType<TrainingDummy> type, Level level) {
        super(type, level);
    }

    /** A fresh dummy standing at x, 0, z in the level, facing the origin side (-Z). */
    public static TrainingDummy spawn(ServerLevel level, double x, double z) {
        TrainingDummy dummy = TYPE.m_20615_(level);
        dummy.m_6034_(x, 0.0D, z);
        dummy.m_146922_(180.0F);
        dummy.m_20242_(true);
        dummy.m_6853_(true);
        level.m_7967_(dummy);
        return dummy;
    }
}
