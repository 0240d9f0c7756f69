// Stand-in for Minecraft's KeyBinding: counts presses until they are read.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    /** The key code this binding listens to. */
    public final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.code = code;
    }

    /** A press of the key, as the keyboard handler reports it. */
    public void press() { timesPressed++; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    @Override public String toString() { return translationKey; }

    /** Stand-in for KeyBinding.Category. */
    public static final class class_11900 {
        public static final class_11900 field_62556 = new class_11900();

        private class_11900() {}
    }
}
