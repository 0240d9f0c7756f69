// Stand-in for the Mixin runtime: calls the mod's injector handlers from the stand-in's target methods, without weaving.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    private Mixins() {}

    private record Handler(Object instance, Method method) {}

    /** Handlers by "inject:", "modify:" or "redirect:", target class, method name and injection point (a redirect's call). */
    private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();

    /** Reads the configs; in client mode the "client" mixins come first, then "mixins". */
    static void apply(List<String> configs, boolean client) throws Exception {
        for (String config : configs) {
            JsonObject json;
            try (InputStream in = Mixins.class.getClassLoader().getResourceAsStream(config)) {
                json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            String pkg = json.get("package").getAsString();
            List<String> names = new ArrayList<>();
            // Only the "client" and "mixins" lists are read, so a config's "server" list is never
            // applied in this stub, unlike Mixin, which applies it on a dedicated server.
            if (client && json.has("client")) json.getAsJsonArray("client").forEach(e -> names.add(e.getAsString()));
            if (json.has("mixins")) json.getAsJsonArray("mixins").forEach(e -> names.add(e.getAsString()));
            for (String name : names) register(Class.forName(pkg + "." + name));
        }
    }

    private static void register(Class<?> mixin) throws Exception {
        List<String> targets = targetsOf(mixin);
        Constructor<?> constructor = mixin.getDeclaredConstructor();
        constructor.setAccessible(true);
        // Non-static handlers run on this one separate mixin instance, so "this" in a handler is
        // never the target object, unlike Mixin, which merges handler methods into the target
        // class.
        Object instance = constructor.newInstance();
        for (Method m : mixin.getDeclaredMethods()) {
            Inject inject = m.getAnnotation(Inject.class);
            ModifyVariable modify = m.getAnnotation(ModifyVariable.class);
            Redirect redirect = m.getAnnotation(Redirect.class);
            if (inject == null && modify == null && redirect == null) continue;
            String kind = inject != null ? "inject:" : modify != null ? "modify:" : "redirect:";
            String[] methods = inject != null ? inject.method() : modify != null ? modify.method() : redirect.method();
            At[] ats = inject != null ? inject.at() : new At[]{modify != null ? modify.at() : redirect.at()};
            m.setAccessible(true);
            Handler handler = new Handler(Modifier.isStatic(m.getModifiers()) ? null : instance, m);
            for (String target : targets) {
                for (String method : methods) {
                    for (At at : ats) {
                        // Keys hold the method string as written plus at.value(), or at.target()
                        // for a redirect, ignoring ordinal, shift and the inject's target, unlike
                        // Mixin, which uses them to choose the point.
                        String point = redirect != null ? at.target() : at.value();
                        HANDLERS.computeIfAbsent(kind + target + "#" + method + "@" + point, k -> new ArrayList<>()).add(handler);
                    }
                }
            }
        }
        System.out.println("[mixin] " + mixin.getSimpleName() + " -> " + targets);
    }

    /** @Mixin is kept only in the class file, so its targets are read from the bytes. */
    private static List<String> targetsOf(Class<?> mixin) throws Exception {
        List<String> targets = new ArrayList<>();
        try (InputStream in = mixin.getResourceAsStream(mixin.getSimpleName() + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (!descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;")) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override public AnnotationVisitor visitArray(String name) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override public void visit(String n, Object value) {
                                    targets.add(value instanceof Type t ? t.getClassName() : value.toString().replace('/', '.'));
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return targets;
    }

    /** Calls the @Inject handlers of a target method at one point; a cancelled callback stops the rest. */
    public static void inject(Class<?> target, String method, String at, CallbackInfo ci, Object... args) {
        Object[] withCallback = Arrays.copyOf(args, args.length + 1);
        withCallback[args.length] = ci;
        for (Handler handler : HANDLERS.getOrDefault("inject:" + target.getName() + "#" + method + "@" + at, List.of())) {
            invoke(handler, withCallback);
            if (ci.isCancelled()) return;
        }
    }

    /** Passes an argument through the @ModifyVariable handlers of a target method; each result replaces it. */
    @SuppressWarnings("unchecked")
    public static <T> T modifyVariable(Class<?> target, String method, String at, T value) {
        for (Handler handler : HANDLERS.getOrDefault("modify:" + target.getName() + "#" + method + "@" + at, List.of())) {
            value = (T) invoke(handler, value);
        }
        return value;
    }

    /** A call in a target method: a @Redirect handler of it gets the call's arguments in its place, else the call runs. */
    public static void redirect(Class<?> target, String method, String call, Runnable original, Object... args) {
        List<Handler> handlers = HANDLERS.getOrDefault("redirect:" + target.getName() + "#" + method + "@" + call, List.of());
        if (handlers.isEmpty()) original.run();
        else invoke(handlers.get(0), args);
    }

    private static Object invoke(Handler handler, Object... args) {
        try {
            return handler.method.invoke(handler.instance, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException re) throw re;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

}
