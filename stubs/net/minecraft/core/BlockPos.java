// Stand-in for Minecraft's BlockPos: immutable block coordinate with the helpers the mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private static final int PACKED_XZ_BITS = 26;
    private static final int PACKED_Y_BITS = 12;
    private static final long PACKED_XZ_MASK = (1L << PACKED_XZ_BITS) - 1L;
    private static final long PACKED_Y_MASK = (1L << PACKED_Y_BITS) - 1L;
    private static final int Z_OFFSET = PACKED_Y_BITS;
    private static final int X_OFFSET = PACKED_Y_BITS + PACKED_XZ_BITS;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** containing(x, y, z): the block cell holding the point. */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** containing(Position) */
    public static BlockPos m_274446_(Position pos) {
        return m_274561_(pos.m_7096_(), pos.m_7098_(), pos.m_7094_());
    }

    /** offset(dx, dy, dz) */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    /** asLong: 26 bits x, 26 bits z, 12 bits y packed into one long. */
    public long m_121878_() {
        long packed = 0L;
        packed |= ((long) m_123341_() & PACKED_XZ_MASK) << X_OFFSET;
        packed |= ((long) m_123342_() & PACKED_Y_MASK);
        packed |= ((long) m_123343_() & PACKED_XZ_MASK) << Z_OFFSET;
        return packed;
    }

    /** betweenClosed: every position in the box spanned by both corners, x fastest, then y, then z. */
    public static Iterable<BlockPos> m_121940_(BlockPos first, BlockPos second) {
        final int minX = Math.min(first.m_123341_(), second.m_123341_());
        final int minY = Math.min(first.m_123342_(), second.m_123342_());
        final int minZ = Math.min(first.m_123343_(), second.m_123343_());
        final int sizeX = Math.max(first.m_123341_(), second.m_123341_()) - minX + 1;
        final int sizeY = Math.max(first.m_123342_(), second.m_123342_()) - minY + 1;
        final int sizeZ = Math.max(first.m_123343_(), second.m_123343_()) - minZ + 1;
        final long total = (long) sizeX * sizeY * sizeZ;
        return () -> new Iterator<>() {
            private long index;

            @Override
            public boolean hasNext() {
                return this.index < total;
            }

            @Override
            public BlockPos next() {
                if (this.index >= total) {
                    throw new NoSuchElementException();
                }
                long i = this.index++;
                int x = (int) (i % sizeX);
                int y = (int) ((i / sizeX) % sizeY);
                int z = (int) (i / sizeX / sizeY);
                // Each step gives a new position; the game hands out one mutable position reused
                // every step, so callers there must copy it to keep it.
                return new BlockPos(minX + x, minY + y, minZ + z);
            }
        };
    }
}
