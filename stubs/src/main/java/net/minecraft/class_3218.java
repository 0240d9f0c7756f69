// Stand-in for Minecraft's ServerWorld: entities, time and weather of one dimension.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final class_5321<class_1937> key;
    /** The entities in this world. */
    public final List<class_1297> entities = new ArrayList<>();
    private long time;
    private long timeOfDay;
    private boolean raining;
    private boolean thundering;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        this.key = key;
    }

    /** One tick of world time. */
    public void tick() {
        time++;
        timeOfDay++;
    }

    /**
     * Always true here, even for an entity already added; the game returns false for an entity it
     * cannot add.
     */
    public boolean method_8649(class_1297 entity) {
        entity.world = this;
        entity.removed = null;
        entities.add(entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    /**
     * Returns count here; the game returns how many players the particles were sent to.
     */
    public <T extends class_2394> int method_65096(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        System.out.println("[particle] " + class_7923.field_41180.method_10221((class_2396<?>) particle)
                + " x" + count + " at (" + x + ", " + y + ", " + z + ")");
        return count;
    }

    public long method_75260() { return time; }

    public long method_8532() { return timeOfDay; }

    public void method_29199(long timeOfDay) { this.timeOfDay = timeOfDay; }

    public class_5321<class_1937> method_27983() { return key; }

    public boolean method_8419() { return raining; }

    public void method_8465(class_1657 source, double x, double y, double z, class_6880<class_3414> sound,
                            class_3419 category, float volume, float pitch, long seed) {
        System.out.println("[sound] " + sound.comp_349().id() + " at (" + x + ", " + y + ", " + z + ") volume "
                + volume + " pitch " + pitch);
    }

    /**
     * Only prints; no blocks break and no entities are hurt, unlike the game.
     */
    public void method_8537(class_1297 entity, double x, double y, double z, float power, boolean createFire,
                            class_7867 sourceType) {
        System.out.println("[explosion] power " + power + " at (" + x + ", " + y + ", " + z + ")"
                + (createFire ? " with fire" : ""));
    }

    /** setWeather(clearDuration, rainDuration, raining, thundering). */
    public void method_27910(int clearDuration, int rainDuration, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
        System.out.println("[weather] " + key.method_29177() + ": " + (thundering ? "thunder" : raining ? "rain" : "clear"));
    }
}
