// Stand-in for GeckoLib's Animation: one baked clip of an animation file, by name and length in ticks.
package software.bernie.geckolib.core.animation;

public record Animation(String name, double length) {
}
