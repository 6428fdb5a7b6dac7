// Stand-in for Minecraft's FriendlyByteBuf: wraps a netty ByteBuf and adds Minecraft's packet encodings.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtBinary;
import net.minecraft.resources.ResourceLocation;

/**
 * Minecraft's class extends ByteBuf; this one only wraps it and forwards the few calls below.
 */
public class FriendlyByteBuf {
    /** Minecraft's default maximum string length in characters. */
    private static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    // ---- plain ByteBuf methods, delegated ----

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    // ---- Minecraft encodings ----

    /** writeVarInt: 7 bits per byte, low bits first, high bit set while more bytes follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** readVarInt: at most 5 bytes. */
    public int m_130242_() {
        int result = 0;
        int count = 0;
        byte b;
        do {
            b = source.readByte();
            result |= (b & 0x7F) << count * 7;
            count++;
            if (count > 5) {
                throw new IllegalStateException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return result;
    }

    /** writeUtf: VarInt byte count then UTF-8 bytes; at most 32767 characters. */
    public FriendlyByteBuf m_130070_(String value) {
        if (value.length() > MAX_STRING_LENGTH) {
            throw new IllegalArgumentException(
                    "String too big (was " + value.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        int maxBytes = MAX_STRING_LENGTH * 3;
        if (bytes.length > maxBytes) {
            throw new IllegalArgumentException(
                    "String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        }
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf: reads what writeUtf wrote, with the same 32767-character limit. */
    public String m_130277_() {
        int maxBytes = MAX_STRING_LENGTH * 3;
        int length = m_130242_();
        if (length > maxBytes) {
            throw new IllegalStateException(
                    "Encoded string buffer is longer than allowed (" + length + " > " + maxBytes + ")");
        }
        if (length < 0) {
            throw new IllegalStateException("Encoded string buffer length is negative");
        }
        if (length > source.readableBytes()) {
            throw new IndexOutOfBoundsException("String of " + length + " bytes but only "
                    + source.readableBytes() + " readable");
        }
        String value = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.readerIndex(source.readerIndex() + length);
        if (value.length() > MAX_STRING_LENGTH) {
            throw new IllegalStateException(
                    "String is longer than allowed (" + value.length() + " > " + MAX_STRING_LENGTH + ")");
        }
        return value;
    }

    /** writeEnum: the constant's ordinal as a VarInt. */
    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    /** readResourceLocation */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130277_());
    }

    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum: the constant of the given enum at the VarInt ordinal. */
    public <T extends Enum<T>> T m_130066_(Class<T> enumClass) {
        return enumClass.getEnumConstants()[m_130242_()];
    }

    /**
     * writeBlockPos: one long in Minecraft's packed layout (x in the top 26 bits, z in the next 26,
     * y in the low 12).
     */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        long packed = ((long) pos.m_123341_() & 0x3FFFFFFL) << 38
                | ((long) pos.m_123343_() & 0x3FFFFFFL) << 12
                | (long) pos.m_123342_() & 0xFFFL;
        source.writeLong(packed);
        return this;
    }

    /** readBlockPos: unpacks the long written by writeBlockPos, sign-extending each field. */
    public BlockPos m_130135_() {
        long packed = source.readLong();
        int x = (int) (packed >> 38);
        int y = (int) (packed << 52 >> 52);
        int z = (int) (packed << 26 >> 38);
        return new BlockPos(x, y, z);
    }

    /** writeNbt: a single 0 byte for null, otherwise the compound as a named root in binary NBT. */
    public FriendlyByteBuf m_130079_(@Nullable CompoundTag tag) {
        if (tag == null) {
            source.writeByte(0);
        } else {
            try {
                NbtBinary.write(tag, new ByteBufOutputStream(source));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return this;
    }

    /** readNbt: null when the first byte is 0, otherwise the compound written by writeNbt. */
    @Nullable
    public CompoundTag m_130260_() {
        int start = source.readerIndex();
        if (source.readByte() == 0) {
            return null;
        }
        source.readerIndex(start);
        try {
            // Only nesting depth is checked here; Minecraft's readNbt also stops once a
            // 2097152-byte size budget is used up.
            return NbtBinary.read(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** writeItem: false for an empty stack, else true and the stack saved as NBT. */
    public FriendlyByteBuf m_130055_(net.minecraft.world.item.ItemStack stack) {
        // Minecraft instead writes the item's registry id, a count byte and only the stack's tag,
        // so these bytes differ from the game's.
        if (stack == null || stack.m_41619_()) {
            writeBoolean(false);
        } else {
            writeBoolean(true);
            m_130079_(stack.m_41739_(new CompoundTag()));
        }
        return this;
    }

    /** readItem: the stack writeItem wrote. */
    public net.minecraft.world.item.ItemStack m_130267_() {
        return readBoolean() ? net.minecraft.world.item.ItemStack.m_41712_(m_130260_()) : net.minecraft.world.item.ItemStack.f_41583_;
    }
}
