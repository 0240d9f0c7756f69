/*
 * Boots once with a startup script that registers items, blocks, fluids, a mob effect and creative
 * tabs, including calls with bad ids and a duplicate fluid. It also boots a server script that
 * places a block and adds effects when a player joins. Each test then checks the registry entries,
 * the asset files generated under the game dir and the boot output. No test boots again: they
 * share the output and assets path set in start. The get helper turns a missing id into a named
 * assertion failure.
 */
package de.tordavia.atomicoffe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1291;
import net.minecraft.class_1747;
import net.minecraft.class_1755;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2404;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3609;
import net.minecraft.class_3611;
import net.minecraft.class_4081;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Jobs 3 to 7: the startup registries, as a startup script uses them at the start. */
class RegistriesTest {

    /**
     * Everything printed during the single boot, logs included; tests search it for registration
     * lines, errors and the server script's prints.
     */
    static String boot;
    /**
     * Folder of the demo namespace's generated asset files; read resolves relative paths against
     * it.
     */
    static Path assets;

    @BeforeAll
    static void start() throws Exception {
        // items/oil_bucket.json is written with the text "kept" before boot so a later test can
        // see that generation leaves it alone. "demo:Bad Id" and the empty table give the two
        // item.create errors. The second demo:oil call, with a different flowing id, triggers the
        // duplicate refusal. The tab lists mix real ids with demo:nothing and "Bad Id", which the
        // tab test expects to be skipped.
        boot = TestHost.output(() -> TestHost.boot(false, Map.of(
                "assets/demo/items/oil_bucket.json", "kept",
                "startup_scripts/main.lua", """
                        ItemRegistry.create("demo:ruby", {maxCount = 16, fireproof = true})
                        ItemRegistry.create("demo:blade", {maxDamage = 250})
                        ItemRegistry.create("demo:Bad Id")
                        ItemRegistry.create({})
                        BlockRegistry.create("demo:tin_block", {hardness = 3, resistance = 6, sounds = "metal",
                            luminance = 7, noCollision = true})
                        BlockRegistry.create("demo:pane", {hardness = 2, sounds = "Wool", transparent = true})
                        FluidRegistry.create("demo:oil")
                        FluidRegistry.create("demo:acid", {flowing = "demo:acid_flow"})
                        FluidRegistry.create("demo:oil", {flowing = "demo:other"})
                        MobEffectRegistry.create("demo:glow", {category = "harmful", color = 0xFF4500})
                        CreativeTab.create("demo:tab", {icon = "demo:ruby", label = "Demo",
                            items = {"demo:ruby", "demo:nothing", "Bad Id", "demo:tin_block"}})
                        CreativeTab.create("demo:plain", {icon = "demo:missing"})
                        CreativeTab.addToTab("demo:tab", {"demo:oil_bucket"})
                        CreativeTab.addToTab("minecraft:building_blocks", {"demo:pane", "demo:nothing"})
                        """,
                "server_scripts/main.lua", """
                        world.setBlock(0, 64, 0, "demo:tin_block")
                        print("block at 0 64 0: " .. world.getBlock(0, 64, 0))
                        onEvent("player.joined", function(ctx)
                            ctx.player.addEffect("demo:glow", 100, 1)
                            ctx.player.addEffect("demo:unknown")
                            for _, e in ipairs(ctx.player.getEffects()) do
                                print("effect " .. e.id .. " " .. e.duration .. " " .. e.amplifier)
                            end
                        end)
                        """)));
        // Resolved only after boot, because TestHost.boot is what sets gameDir to a fresh temp
        // folder.
        assets = TestHost.gameDir.resolve("atomicoffe/assets/demo");
    }

    /**
     * Parses the id, asserts the registry contains it, and only then looks it up, so a missing id
     * fails with a message naming it.
     */
    static <T> T get(net.minecraft.class_2378<T> registry, String id) {
        class_2960 key = class_2960.method_60654(id);
        assertTrue(registry.method_10250(key), id + " not registered");
        return registry.method_63535(key);
    }

    /**
     * A missing generated file throws here, which fails the calling test.
     */
    static String read(String path) throws Exception {
        return Files.readString(assets.resolve(path));
    }

    @Test
    void itemRegistersWithItsSettingsAndAssets() throws Exception {
        // maxCount 16 and fireproof true from the Lua table must reach the settings object, and
        // its registry key must be the item's own id.
        class_1792 ruby = get(class_7923.field_41178, "demo:ruby");
        assertEquals(16, ruby.settings.maxCount);
        assertTrue(ruby.settings.fireproof);
        assertEquals("demo:ruby", ruby.settings.registryKey.method_29177().toString());
        assertEquals(250, get(class_7923.field_41178, "demo:blade").settings.maxDamage);
        assertTrue(boot.contains("Registered item: demo:ruby"), boot);
        // Both the model and the item definition point at demo:item/ruby, the texture path built
        // from the id's namespace and path.
        assertTrue(read("models/item/ruby.json").contains("\"layer0\": \"demo:item/ruby\""));
        assertTrue(read("items/ruby.json").contains("\"model\": \"demo:item/ruby\""));
    }

    @Test
    void blockRegistersWithItsItemSettingsAssetsAndWorldUse() throws Exception {
        class_2248 tin = get(class_7923.field_41175, "demo:tin_block");
        assertEquals(3.0f, tin.settings.hardness);
        assertEquals(6.0f, tin.settings.resistance);
        // The script passed sounds = "metal", so this same-instance check shows the name resolves
        // to one fixed sound group.
        assertSame(class_2498.field_11533, tin.settings.soundGroup);
        // Luminance is a function of block state, so it is applied to the default state to read
        // back 7.
        assertEquals(7, tin.settings.luminance.applyAsInt(tin.method_9564()));
        assertFalse(tin.settings.collidable);
        // Registering a block also registers an item of the same id whose block field is this
        // exact block instance.
        assertSame(tin, ((class_1747) get(class_7923.field_41178, "demo:tin_block")).block);

        class_2248 pane = get(class_7923.field_41175, "demo:pane");
        // Only hardness 2 was given, yet resistance reads 2, so resistance follows the hardness
        // when it is not set.
        assertEquals(2.0f, pane.settings.resistance);
        // The script wrote "Wool" with a capital, so the sound name lookup ignores case.
        assertSame(class_2498.field_11543, pane.settings.soundGroup);
        // transparent = true clears opaque but, unlike noCollision, leaves collision on.
        assertFalse(pane.settings.opaque);
        assertTrue(pane.settings.collidable);

        // The four files chain together: the blockstate names the block model, which names the
        // texture; the item model uses the block model as parent, and the item definition names it
        // too.
        assertTrue(read("blockstates/tin_block.json").contains("\"model\": \"demo:block/tin_block\""));
        assertTrue(read("models/block/tin_block.json").contains("\"all\": \"demo:block/tin_block\""));
        assertTrue(read("models/item/tin_block.json").contains("\"parent\": \"demo:block/tin_block\""));
        assertTrue(read("items/tin_block.json").contains("\"model\": \"demo:block/tin_block\""));
        assertTrue(boot.contains("block at 0 64 0: demo:tin_block"), boot);
    }

    @Test
    void fluidRegistersStillFlowingBlockAndBucketOnce() throws Exception {
        // FluidRegistry.create("demo:oil") with no options yields a still fluid, demo:flowing_oil,
        // a block demo:oil_fluid and a bucket demo:oil_bucket, each linked to the others as
        // checked below.
        class_3609 oil = (class_3609) get(class_7923.field_41173, "demo:oil");
        class_3611 flowing = get(class_7923.field_41173, "demo:flowing_oil");
        assertSame(flowing, oil.method_15750());
        assertSame(oil, ((class_3609) flowing).method_15751());
        assertSame(oil, ((class_2404) get(class_7923.field_41175, "demo:oil_fluid")).fluid);
        class_1755 bucket = (class_1755) get(class_7923.field_41178, "demo:oil_bucket");
        assertSame(bucket, oil.method_15774());
        // The bucket stacks to 1 and leaves class_1802.field_8550 behind as its recipe remainder.
        assertEquals(1, bucket.settings.maxCount);
        assertSame(class_1802.field_8550, bucket.settings.recipeRemainder);
        // An explicit flowing id replaces the default flowing_ name, and demo:acid_flow still
        // links back to demo:acid.
        assertSame(get(class_7923.field_41173, "demo:acid"),
                ((class_3609) get(class_7923.field_41173, "demo:acid_flow")).method_15751());
        assertTrue(read("models/item/oil_bucket.json").contains("\"fluid\": \"demo:fluid/oil\""));

        // The repeated create of demo:oil is only logged: its flowing id demo:other never enters
        // the fluid registry.
        assertTrue(boot.contains("Fluid 'demo:oil' is already registered"), boot);
        assertFalse(class_7923.field_41173.method_10250(class_2960.method_60654("demo:other")));
    }

    @Test
    void effectRegistersAndAJoinedPlayerGetsIt() throws Exception {
        // The harmful category from the script must map to the single constant
        // class_4081.field_18272.
        class_1291 glow = class_7923.field_41174.method_10223(class_2960.method_60654("demo:glow")).orElseThrow().comp_349();
        assertSame(class_4081.field_18272, glow.category);
        assertEquals(0xFF4500, glow.color);
        // The log prints the category by its field name and the color as six hex digits, so
        // 0xFF4500 appears as #FF4500.
        assertTrue(boot.contains("Registered mob effect: demo:glow (category=field_18272, color=#FF4500)"), boot);

        // A one-element array lets the lambda passed to output hand back the joined player, since
        // a lambda may only capture effectively final locals.
        class_3222[] steve = new class_3222[1];
        // Joining fires player.joined. The handler adds demo:glow with duration 100 and amplifier
        // 1 and tries demo:unknown, which must add nothing, so exactly one effect remains.
        String out = TestHost.output(() -> steve[0] = Host.join("Steve"));
        assertTrue(out.contains("effect demo:glow 100 1"), out);
        assertEquals(1, steve[0].method_6026().size());
        assertSame(glow, steve[0].method_6026().iterator().next().method_5579().comp_349());
    }

    @Test
    void tabsBuildFromTheirListsAndAddedItems() throws Exception {
        // Listed items keep their order, unknown or invalid ids are skipped, and addToTab entries
        // come after: ruby, tin_block, then oil_bucket.
        List<class_1792> entries = Host.buildTab(class_2960.method_60654("demo:tab"));
        assertEquals(List.of(get(class_7923.field_41178, "demo:ruby"), get(class_7923.field_41178, "demo:tin_block"),
                get(class_7923.field_41178, "demo:oil_bucket")), entries);
        class_1792 icon = class_7923.field_44687.method_63535(class_2960.method_60654("demo:tab")).icon.get().method_7909();
        assertSame(get(class_7923.field_41178, "demo:ruby"), icon);

        net.minecraft.class_1761 plain = get(class_7923.field_44687, "demo:plain");
        // The icon id demo:missing is not registered, so the icon falls back to
        // class_1802.field_8077. With no label given, the display name is the id's path, "plain".
        assertSame(class_1802.field_8077, plain.icon.get().method_7909());
        assertEquals("plain", plain.displayName.getString());
        assertEquals(List.of(), Host.buildTab(class_2960.method_60654("demo:plain")));

        // addToTab on a tab the script did not create appends after the entry this tab already
        // holds and again skips demo:nothing.
        assertEquals(List.of(class_1802.field_8077, get(class_7923.field_41178, "demo:pane")),
                Host.buildTab(class_2960.method_60654("minecraft:building_blocks")));
    }

    @Test
    void badIdsAreRefusedAndPresentAssetsKept() throws Exception {
        // Both bad calls are logged with their reason, and the rest of the script still ran.
        assertTrue(boot.contains("item.create: invalid identifier 'demo:Bad Id'"), boot);
        assertTrue(boot.contains("item.create: first argument must be a string identifier"), boot);
        assertFalse(Files.exists(assets.resolve("items/Bad Id.json")));
        // The file written before boot still reads "kept", so an existing item definition is not
        // overwritten.
        assertEquals("kept", read("items/oil_bucket.json"));
    }
}
