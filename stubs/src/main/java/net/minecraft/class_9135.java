// Stand-in for Minecraft's PacketCodecs: the UTF-8 string codec.
package net.minecraft;

public final class class_9135 {
    private class_9135() {}

    public static final class_9139<class_2540, String> field_48554 = new class_9139<>() {
        @Override public String decode(class_2540 buf) { return buf.readString(); }

        @Override public void encode(class_2540 buf, String value) { buf.writeString(value); }
    };
}
