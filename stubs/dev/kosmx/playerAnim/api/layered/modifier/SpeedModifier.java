// Stand-in for PlayerAnimator's SpeedModifier: ticks the wrapped animation `speed` times per game tick on average.
package dev.kosmx.playerAnim.api.layered.modifier;

public class SpeedModifier extends AbstractModifier {
    public final float speed;
    private float delta;

    public SpeedModifier(float speed) {
        this.speed = speed;
    }

    @Override
    public void tick() {
        delta += speed;
        while (delta >= 1.0F) {
            delta -= 1.0F;
            super.tick();
        }
    }
}
