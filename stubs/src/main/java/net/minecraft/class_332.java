// Stand-in for Minecraft's DrawContext: prints each draw call.
package net.minecraft;

public class class_332 {
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        System.out.printf("[hud] fill %d,%d -> %d,%d color %08X%n", x1, y1, x2, y2, color);
    }

    /**
     * Assumes six pixels per character; the game measures the text with the text renderer.
     */
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        System.out.printf("[hud] text \"%s\" at %d,%d color %08X%n", text, x, y, color);
        return x + text.length() * 6;
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        System.out.printf("[hud] centered text \"%s\" at %d,%d color %08X%n", text, centerX, y, color);
    }
}
