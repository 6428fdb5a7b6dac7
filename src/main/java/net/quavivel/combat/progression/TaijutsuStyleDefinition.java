package net.quavivel.combat.progression;

import net.minecraft.network.chat.Component;

/**
 * A selectable taijutsu style. A future style cannot be used yet; a style that is not unlocked by
 * default needs its unlock skill (unless a clan or eligibility rule decides, see canUseStyle).
 */
public record TaijutsuStyleDefinition(String id, Component title, boolean future, int requiredJinchurikiTails,
                                      boolean unlockedByDefault, String unlockSkill) {
}
