package net.quavivel.vfx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.vfx.NydoVfxEngine;

/**
 * Server to client: play one NYDO VFX effect. sourceEntityId and targetEntityId are -1 for none;
 * colorOverride 0 means no tint; seed makes every client draw the same particles.
 */
public record NydoVfxTriggerMessage(ResourceLocation effect, Vec3 origin, Vec3 direction, int sourceEntityId,
                                    int targetEntityId, float scale, long seed, int colorOverride) {

    public NydoVfxTriggerMessage(FriendlyByteBuf buffer) {
        // Must read in exactly the order toBytes writes: effect, origin, direction, source,
        // target, scale, seed, color. Moving one field shifts every later one.
        this(buffer.m_130281_(), readVec(buffer), readVec(buffer), buffer.readInt(), buffer.readInt(),
                buffer.readFloat(), buffer.readLong(), buffer.readInt());
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130085_(effect);
        writeVec(buffer, origin);
        writeVec(buffer, direction);
        buffer.writeInt(sourceEntityId);
        buffer.writeInt(targetEntityId);
        buffer.writeFloat(scale);
        buffer.writeLong(seed);
        buffer.writeInt(colorOverride);
    }

    /** Queued on the client thread; the engine validates and admits it on its next tick. */
    public static void handle(NydoVfxTriggerMessage message, Supplier<NetworkEvent.Context> context) {
        // The client-only engine is reached through DistExecutor so a dedicated server never loads
        // it.
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NydoVfxEngine.get().enqueue(message)));
        context.get().setPacketHandled(true);
    }

    private static Vec3 readVec(FriendlyByteBuf buffer) {
        return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    /**
     * Three doubles, 24 bytes per vector. The vector must be non-null; play swaps a null direction
     * for zero.
     */
    private static void writeVec(FriendlyByteBuf buffer, Vec3 vec) {
        buffer.writeDouble(vec.f_82479_);
        buffer.writeDouble(vec.f_82480_);
        buffer.writeDouble(vec.f_82481_);
    }
}
