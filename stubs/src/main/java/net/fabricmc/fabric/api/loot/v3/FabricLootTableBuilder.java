// Stand-in for Fabric API's FabricLootTableBuilder, which the loot table builder implements.
package net.fabricmc.fabric.api.loot.v3;

import java.util.Collection;

import net.minecraft.class_117;
import net.minecraft.class_52;
import net.minecraft.class_55;

public interface FabricLootTableBuilder {
    class_52.class_53 pool(class_55 pool);

    class_52.class_53 apply(Collection<? extends class_117> functions);
}
