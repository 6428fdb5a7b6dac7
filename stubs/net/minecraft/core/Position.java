// Stand-in for Minecraft's Position: read-only x/y/z of a point, taken by BlockPos.containing.
package net.minecraft.core;

public interface Position {
    double m_7096_();

    double m_7098_();

    double m_7094_();
}
