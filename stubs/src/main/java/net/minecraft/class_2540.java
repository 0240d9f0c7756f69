// Stand-in for Minecraft's PacketByteBuf: bytes written in order and read back in order.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class class_2540 {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ByteBuffer in;

    /** An empty buffer to write into. */
    public class_2540() {
    }

    /** A buffer to read the given bytes from. */
    public class_2540(byte[] bytes) {
        this.in = ByteBuffer.wrap(bytes);
    }

    public byte[] toByteArray() { return out.toByteArray(); }

    /** A UTF-8 string: its byte length as a VarInt, then the bytes. */
    void writeString(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        int n = bytes.length;
        while ((n & ~0x7F) != 0) {
            out.write((n & 0x7F) | 0x80);
            n >>>= 7;
        }
        out.write(n);
        out.write(bytes, 0, bytes.length);
    }

    String readString() {
        int n = 0;
        int shift = 0;
        byte b;
        do {
            b = in.get();
            n |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        byte[] bytes = new byte[n];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
