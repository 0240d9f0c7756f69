// Stand-in for Minecraft's ResourcePackProfile: a pack's info, how to open it, its type and position.
package net.minecraft;

public class class_3288 {
    public final class_9224 info;
    public final class_7680 factory;
    public final class_3264 type;
    public final class_9225 position;

    class_3288(class_9224 info, class_7680 factory, class_3264 type, class_9225 position) {
        this.info = info;
        this.factory = factory;
        this.type = type;
        this.position = position;
    }

    /** create: null when the pack cannot be opened or has no pack.mcmeta. */
    public static class_3288 method_45275(class_9224 info, class_7680 factory, class_3264 type, class_9225 position) {
        class_3262 pack = factory.method_52424(info);
        if (!(pack instanceof class_3259 dir) || !java.nio.file.Files.exists(dir.root.resolve("pack.mcmeta"))) return null;
        return new class_3288(info, factory, type, position);
    }

    public enum class_3289 {
        field_14280,
        field_14281
    }

    /** Stand-in for ResourcePackProfile.Metadata. */
    public record class_7679(class_2561 description) {
    }

    /** Stand-in for ResourcePackProfile.PackFactory. */
    public interface class_7680 {
        class_3262 method_52424(class_9224 info);

        class_3262 method_52425(class_9224 info, class_7679 metadata);
    }
}
