// Stand-in for Minecraft's NbtIo binary format (own class name, not NbtIo): writes/reads a root CompoundTag for FriendlyByteBuf.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NbtBinary {
    /** Deepest nesting Minecraft accepts when reading. */
    private static final int MAX_DEPTH = 512;

    private NbtBinary() {
    }

    /** Writes the root as a named tag: type byte 10, empty UTF name, compound payload. */
    public static void write(CompoundTag root, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        writePayload(root, out);
    }

    /** Reads a root written by {@link #write}; the root must be a compound. */
    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != 10) {
            throw new IOException("Root tag must be a named compound tag");
        }
        in.readUTF();
        return (CompoundTag) readPayload(type, in, 0);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof ByteTag t) {
            out.writeByte(t.value);
        } else if (tag instanceof IntTag t) {
            out.writeInt(t.value);
        } else if (tag instanceof LongTag t) {
            out.writeLong(t.value);
        } else if (tag instanceof FloatTag t) {
            out.writeFloat(t.value);
        } else if (tag instanceof DoubleTag t) {
            out.writeDouble(t.value);
        } else if (tag instanceof StringTag t) {
            out.writeUTF(t.value);
        } else if (tag instanceof IntArrayTag t) {
            out.writeInt(t.values.length);
            for (int v : t.values) {
                out.writeInt(v);
            }
        } else if (tag instanceof ListTag t) {
            // an empty list is written with element type 0, as Minecraft does
            out.writeByte(t.isEmpty() ? 0 : t.elementType());
            out.writeInt(t.size());
            for (Tag element : t) {
                writePayload(element, out);
            }
        } else if (tag instanceof CompoundTag t) {
            for (Map.Entry<String, Tag> entry : t.tags.entrySet()) {
                out.writeByte(entry.getValue().m_7060_());
                out.writeUTF(entry.getKey());
                writePayload(entry.getValue(), out);
            }
            out.writeByte(0);
        } else {
            throw new IOException("Unsupported tag type " + tag.m_7060_());
        }
    }

    /**
     * Only nesting depth is bounded here; Minecraft's reader also tallies the bytes it reads in an
     * accounter and fails once the quota is passed.
     */
    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        }
        switch (type) {
            case 1:
                return new ByteTag(in.readByte());
            case 3:
                return new IntTag(in.readInt());
            case 4:
                return new LongTag(in.readLong());
            case 5:
                return new FloatTag(in.readFloat());
            case 6:
                return new DoubleTag(in.readDouble());
            case 8:
                return new StringTag(in.readUTF());
            case 11: {
                int length = in.readInt();
                if (length < 0) {
                    throw new IOException("Negative int array length " + length);
                }
                int[] values = new int[length];
                for (int i = 0; i < length; i++) {
                    values[i] = in.readInt();
                }
                return new IntArrayTag(values);
            }
            case 9: {
                byte elementType = in.readByte();
                int size = in.readInt();
                if (size < 0) {
                    throw new IOException("Negative list size " + size);
                }
                if (elementType == 0 && size > 0) {
                    throw new IOException("Missing type on ListTag");
                }
                List<Tag> elements = new ArrayList<>(Math.min(size, 1024));
                for (int i = 0; i < size; i++) {
                    elements.add(readPayload(elementType, in, depth + 1));
                }
                return new ListTag(elements, elementType);
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                byte entryType;
                while ((entryType = in.readByte()) != 0) {
                    String key = in.readUTF();
                    compound.tags.put(key, readPayload(entryType, in, depth + 1));
                }
                return compound;
            }
            // Type ids 2, 7 and 12 (short, byte array, long array) end up here and fail in this
            // stub, while Minecraft reads all three.
            default:
                throw new IOException("Unsupported tag type " + type);
        }
    }
}
