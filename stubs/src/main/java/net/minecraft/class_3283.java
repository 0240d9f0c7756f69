// Stand-in for Minecraft's ResourcePackManager: lists its built-in packs and enables them all.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import standin.Mixins;

public class class_3283 {
    private final class_3264 type;
    /** The profiles found by the last scan, in order. */
    public Map<String, class_3288> profiles = new LinkedHashMap<>();

    public class_3283(class_3264 type) {
        this.type = type;
    }

    /** scan: lists the packs again. */
    public void scan() {
        profiles = method_29212();
    }

    /** providePackProfiles: the built-in vanilla pack, then whatever the mixins add at RETURN. */
    private Map<String, class_3288> method_29212() {
        Map<String, class_3288> found = new LinkedHashMap<>();
        class_9224 vanilla = new class_9224("vanilla", class_2561.method_43470("Default"), class_5352.field_25347, Optional.empty());
        found.put("vanilla", new class_3288(vanilla, null, type, new class_9225(true, class_3288.class_3289.field_14281, false)));
        CallbackInfoReturnable<Map<String, class_3288>> cir = new CallbackInfoReturnable<>("method_29212", true, found);
        Mixins.inject(class_3283.class, "method_29212", "RETURN", cir);
        return cir.getReturnValue();
    }

    /** getEnabledIds: every listed pack is enabled. */
    public Collection<String> method_29210() {
        return new ArrayList<>(profiles.keySet());
    }
}
