// Stand-in for Minecraft's Mob: target, navigation, persistence, aggression, melee attack and the per-tick AI step (travel and pushing).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean aggressive;
    private final PathNavigation navigation = new PathNavigation(this);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** getNavigation. */
    public PathNavigation m_21573_() {
        return navigation;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    /** setTarget: as Forge patches it, LivingChangeTargetEvent may replace the new target or cancel the change. */
    public void m_6710_(LivingEntity target) {
        net.minecraftforge.event.entity.living.LivingChangeTargetEvent event =
                new net.minecraftforge.event.entity.living.LivingChangeTargetEvent(this, target);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        this.target = event.getNewTarget();
    }

    public boolean m_21525_() {
        return noAi;
    }

    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    public void m_21530_() {
        this.persistenceRequired = true;
    }

    public void m_21561_(boolean aggressive) {
        this.aggressive = aggressive;
    }

    /** Melee hit for the attack-damage attribute as a mob attack. */
    public boolean m_7327_(Entity target) {
        // Unlike vanilla, this hit adds no enchantment bonus, knockback or fire.
        return target.m_6469_(m_9236_().m_269111_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_213877_()) {
            m_8107_();
        }
    }

    /**
     * The AI step: navigation (server side, with AI), then moves by the current input through travel, then pushes
     * (and is pushed by) touching entities.
     */
    public void m_8107_() {
        // Unlike vanilla, no goal selectors run here, so only the navigation moves the mob.
        if (!m_9236_().f_46443_ && !noAi) {
            navigation.m_7638_();
        }
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
        if (!m_9236_().f_46443_) {
            for (Entity other : m_9236_().m_6249_(this, m_20191_(), entity -> entity instanceof LivingEntity && entity.m_6084_() && !entity.m_20365_(this))) {
                m_7324_(other);
            }
        }
    }
}
