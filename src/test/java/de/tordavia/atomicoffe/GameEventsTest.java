/*
 * Boots a server with one Lua script that prints every listed game event as a sorted key=value
 * dump and cancels some of them. The tests then drive players, blocks and mobs through the Host
 * helpers and check both the printed lines and the world afterwards. The static world and out are
 * shared: run replaces out with one action's captured output, and seen checks substrings of it.
 * The deny table makes a handler return false when the context's item, block id, damage source or
 * entity type maps to a word found in the event id; player.death handlers return false every time.
 */
package de.tordavia.atomicoffe;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import net.minecraft.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Jobs 20 to 23: game events reach Lua handlers with their context tables. */
class GameEventsTest {

    /** Prints each context; deny maps a value to the events it denies. */
    private static final String SCRIPT = """
    local function dump(v)
      if type(v) ~= "table" then return tostring(v) end
      if v.name or v.type or v.x then return v.name or v.type or (v.x .. "," .. v.y .. "," .. v.z) end
      local ks = {}
      for k, x in pairs(v) do if type(x) ~= "function" then ks[#ks + 1] = k end end
      table.sort(ks)
      for i, k in ipairs(ks) do ks[i] = k .. "=" .. dump(v[k]) end
      return "{" .. table.concat(ks, " ") .. "}"
    end
    local deny = {["minecraft:stick"] = "item.used", ["minecraft:oak_log"] = "clicked", ["minecraft:diamond"] = "sneak",
      cactus = "hurt", drown = "death", ["minecraft:pig"] = "farmland"}
    for id in ("player.break_block item.used item.sneak_used block.right_clicked block.sneak_right_clicked player.chat"
        .. " block.left_clicked block.sneak_left_clicked player.respawn player.death entity.spawned entity.hurt"
        .. " entity.death entity.killed block.placed item.crafted item.smelted block.farmland_trampled"):gmatch("%S+") do
      onEvent(id, function(c)
        print(id .. " " .. dump(c))
        if id == "entity.spawned" then
          print(c.entity.uuid .. " at " .. dump(c.entity.pos))
          if c.entity.type == "minecraft:arrow" then c.entity.discard() elseif c.entity.type == "minecraft:zombie" then c.entity.kill() end
        end
        if id == "player.death" then return false end
        for _, v in pairs({c.item, c.block and c.block.id, c.source, c.entityType}) do if deny[v] and id:find(deny[v]) then return false end end
      end)
    end
    for _, id in ipairs({"player.logged_in", "player.logged_out"}) do onEvent(id, function(c) c.seen = id end) end
    onEvent("player.joined", function(c)
      local p = c.player
      if p.name ~= "Alex" then return end
      local h = p.getMainHandItem() p.give("minecraft:stone", 3) h = h .. " " .. p.getMainHandItem() p.clearInventory()
      p.addEffect("minecraft:speed", 100, 1)
      local e = p.getEffects()[1]
      p.removeEffect("minecraft:speed")
      p.setHealth(12) p.setFoodLevel(7) p.setSaturation(1.5) p.setXpLevel(5) p.addXp(20)
      print(table.concat({"joined after", c.seen, p.uuid, p.gamemode, h, p.getMainHandItem(), e.id, e.duration, e.amplifier,
        #p.getEffects(), p.getHealth(), p.getMaxHealth(), p.getFoodLevel(), p.getSaturation(), p.getXpLevel()}, " "))
      p.teleport(4, 70, 4) p.setGamemode("creative")
      p.grantAdvancement("minecraft:story/obtain_armor")
      p.grantAdvancement("minecraft:story/mine_stone") p.revokeAdvancement("minecraft:story/mine_stone")
      p.tell("hi") p.sendActionBar("bar") p.sendTitle("T", "S") p.kick("bye")
    end)
    onEvent("player.left", function(c)
      print("left after " .. c.seen .. " " .. c.player.gamemode .. " " .. dump(c.player.pos)) c.player.setGamemode("bogus")
    end)
    """;
    /**
     * The main hand and the up face, reused by the interaction helpers; MAIN shows up as
     * hand=main_hand in the dumps.
     */
    static final class_1268 MAIN = class_1268.field_5808;
    static final class_2350 UP = class_2350.field_11036;
    /**
     * World of the booted server, taken once in boot; every helper places blocks and spawns
     * entities into it.
     */
    static class_3218 world;
    /**
     * Output of the latest run call, read by seen and by the assertFalse checks.
     */
    static String out;

    @BeforeAll
    static void boot() throws Exception {
        world = TestHost.boot(false, Map.of("server_scripts/events.lua", SCRIPT)).method_30002();
    }

    static void run(TestHost.ThrowingRunnable action) throws Exception {
        out = TestHost.output(action);
    }

    /**
     * Passes only if every part occurs somewhere in out; the failure message names the missing
     * part.
     */
    static void seen(String... parts) {
        for (String part : parts) assertTrue(out.contains(part), part);
    }

    static class_2960 id(String id) {
        return class_2960.method_60654(id);
    }

    /**
     * With a null block it only builds the position and leaves the world as it is, for spots a
     * test expects to stay air or to receive a placed block.
     */
    static class_2338 set(int x, int y, int z, String block) {
        class_2338 pos = new class_2338(x, y, z);
        if (block != null) world.method_8501(pos, class_7923.field_41175.method_63535(id(block)).method_9564());
        return pos;
    }

    /**
     * Returns only the path of the block id, for example "stone" rather than "minecraft:stone", to
     * match the short names in the assertions.
     */
    static String block(class_2338 pos) {
        return class_7923.field_41175.method_10221(world.method_8320(pos).method_26204()).method_12832();
    }

    static class_1799 stack(String item, int count) {
        return new class_1799(class_7923.field_41178.method_63535(id(item)), count);
    }

    /**
     * Clears the inventory first and then gives two of the item, which is why the item.used dump
     * shows count=2.
     */
    static class_3222 hold(class_3222 player, String item) {
        player.method_31548().method_5448();
        player.method_64399(stack(item, 2));
        return player;
    }

    @SuppressWarnings("unchecked")
    static <T extends class_1297> T spawn(String type, int x, int z) {
        // Creates the entity from its registry id, sets its height to 64 and adds it to the world;
        // the adding is what fires entity.spawned, so a pig spawned at 40,40 prints "at 40,64,40".
        T e = (T) class_7923.field_41177.method_63535(id(type)).method_5883(world, class_3730.field_16462);
        e.method_5814(x, 64, z);
        world.method_8649(e);
        return e;
    }

    static boolean hurt(class_1309 e, String type, class_1297 direct, class_1297 attacker, float amount) {
        // Builds a damage source from the type id and the optional direct and attacking entities,
        // and returns Host.hurt's result; a cancelled entity.hurt makes it false, as the cactus
        // case checks.
        return Host.hurt(e, new class_1282(new class_8110(type), direct, attacker), amount);
    }

    static class_3965 up(class_2338 p) {
        // Hit on the top face at its centre: for 10,63,10 the hit point is 10.5,64,10.5, as the
        // right-click dump expects.
        return new class_3965(new class_243(p.method_10263() + 0.5, p.method_10264() + 1, p.method_10260() + 0.5), UP, p);
    }

    @Test
    void connectionAndThePlayerTable() throws Exception {
        // Alex's joined handler makes all the player-table calls. Its printed values include: the
        // logged_in handler's c.seen on the same context; stone held only between give and
        // clearInventory; speed at 100 ticks and amplifier 1, then 0 effects after removal; and
        // level 5 plus 20 xp reading as level 6.
        run(() -> Host.join("Alex"));
        class_3222 p = Host.server.method_3760().method_14566("Alex");
        seen("joined after player.logged_in " + p.method_5845() + " survival minecraft:air minecraft:stone minecraft:air "
                + "minecraft:speed 100 1 0 12 20 7 1.5 6", "[chat -> Alex] hi", "[action bar -> Alex] bar");
        // One award for obtain_armor and none for mine_stone after grant then revoke; the title
        // call sends the timing record, then subtitle S, then title T.
        assertEquals("4 0 [class_5905[fadeInTicks=10, stayTicks=70, fadeOutTicks=20], class_5903[subtitle=S], class_5904[title=T]]",
                p.method_14236().obtained.get(id("story/obtain_armor")).size() + " "
                + p.method_14236().obtained.get(id("story/mine_stone")).size() + " " + p.field_13987.sent);

        // The kick from the joined handler takes effect on this tick, which fires logged_out and
        // then left; the left handler sees creative mode and the teleport target 4,70,4.
        run(Host::tick);
        seen("left after player.logged_out creative 4,70,4");
        assertEquals(class_1934.field_9215, p.field_13974.method_14257());
    }

    @Test
    void playerActionsWithoutSneaking() throws Exception {
        // Ray holds two stone and is not sneaking, so no sneak_ variant may appear.
        class_3222 ray = hold(Host.join("Ray"), "stone");
        // 10,64,10 starts empty; the right-click on the stone's top face places stone there, which
        // is why the left-click and the break at 10,64,10 report stone.
        class_2338 stone = set(10, 63, 10, "stone"), placed = set(10, 64, 10, null);
        run(() -> {
            assertEquals("PASS", Host.useItem(ray, MAIN).toString());
            Host.useBlock(ray, MAIN, up(stone));
            Host.attackBlock(ray, placed, class_2350.field_11039);
            Host.chat(ray, "hi all");
            // 30 fall damage kills Ray; the death message still follows the player.death line even
            // though that handler returns false.
            hurt(ray, "fall", null, null, 30);
            Host.respawn(ray, true);
        });
        seen("item.used {hand=main_hand item=minecraft:stone itemStack={count=2 empty=false id=minecraft:stone} player=Ray sneaking=false}",
                "block.right_clicked {block={id=minecraft:stone pos=10,63,10} face=up hand=main_hand hitPos=10.5,64,10.5",
                "block.left_clicked {block={id=minecraft:stone pos=10,64,10} direction=west face=west hand=main_hand",
                "player.break_block {block={id=minecraft:stone pos=10,64,10} player=Ray}", "player.chat {message=hi all player=Ray}",
                "player.death {damage=30 player=Ray source=fall}", "Ray died (fall)", "player.respawn {alive=true player=Ray}");
        assertFalse(out.contains("sneak_"), out);
    }

    @Test
    void sneakVariantsAndCancelling() throws Exception {
        class_3222 sam = hold(Host.join("Sam"), "diamond");
        // Sam sneaks while holding a diamond, which the deny table maps to "sneak", so all three
        // sneak_ events are cancelled and each action returns FAIL.
        sam.sneaking = true;
        class_2338 stone = set(20, 63, 20, "stone"), log = set(21, 63, 20, "oak_log"), farmland = set(22, 63, 20, "farmland");
        class_1309 pig = spawn("pig", 20, 21);
        run(() -> assertEquals("FAIL FAIL FAIL", Host.useItem(sam, MAIN) + " " + Host.attackBlock(sam, stone, UP) + " "
                + Host.useBlock(sam, MAIN, up(stone))));
        seen("item.sneak_used {", "block.sneak_left_clicked {", "block.sneak_right_clicked {");

        run(() -> {
            // Cancelled by the oak_log and stick entries of the deny table, so all three actions
            // return FAIL and no block is placed on the log.
            assertEquals("FAIL FAIL FAIL", Host.useBlock(hold(sam, "stone"), MAIN, up(log)) + " " + Host.attackBlock(sam, log, UP)
                    + " " + Host.useItem(hold(sam, "stick"), MAIN));
            // Cactus damage is denied for entity.hurt, so hurt returns false.
            assertFalse(hurt(pig, "cactus", null, null, 5));
            // 25 drown damage would kill the pig, but entity.death is denied; the final check
            // expects it left at 1.0 health with removed still null.
            hurt(pig, "drown", null, null, 25);
            // The pig's trampling is denied through its entityType entry, so the farmland stays.
            Host.landOn(pig, farmland, 2.0);
        });
        assertFalse(out.contains("sneak_"), out);
        // "air" at 21,64,20 confirms that nothing was placed on top of the log.
        assertEquals("stone air oak_log farmland 1.0 null", block(stone) + " " + block(set(21, 64, 20, null)) + " " + block(log) + " "
                + block(farmland) + " " + pig.method_6032() + " " + pig.removed);
    }

    @Test
    void entityEventsWithMobOrPlayerAttackers() throws Exception {
        // Spawned outside run, so its entity.spawned line is not in out, but the script still
        // discards it, as the last assertion checks.
        class_1676 arrow = spawn("arrow", 40, 41);
        class_1309[] mobs = new class_1309[2];
        run(() -> {
            mobs[0] = spawn("pig", 40, 40);
            mobs[1] = spawn("zombie", 41, 40);
            // The zombie is both direct source and attacker of an explosion hit, giving
            // isExplosion=true in the dump.
            hurt(mobs[0], "explosion", mobs[1], mobs[1], 5);
            // Hunter joins inside the call; 25 arrow damage kills the pig, so the same context
            // prints for entity.hurt and entity.death, followed by entity.killed.
            hurt(mobs[0], "arrow", arrow, Host.join("Hunter"), 25);
        });
        String shot = "{attacker=Hunter damage=25 directSource=minecraft:arrow entity=minecraft:pig isExplosion=false isFire=false "
                + "isProjectile=true projectile=true source=arrow}";
        seen("entity.spawned {entity=minecraft:pig}\n", mobs[0].method_5845() + " at 40,64,40", "entity.hurt {attacker=minecraft:zombie "
                + "damage=5 directSource=minecraft:zombie entity=minecraft:pig isExplosion=true isFire=false isProjectile=false "
                + "projectile=false source=explosion}", "entity.hurt " + shot, "entity.death " + shot,
                "entity.killed {killed={entity=minecraft:pig} killer={entity=minecraft:player} player=Hunter}");
        assertEquals("killed", mobs[0].removed);

        // The arrow was discarded and the zombie killed by the spawned handler.
        assertEquals("discarded killed", arrow.removed + " " + mobs[1].removed);
    }

    @Test
    void mixinEventsButNotForNonPlayersOrEmptyStacks() throws Exception {
        class_3222 mia = Host.join("Mia");
        class_2338 pos = set(50, 64, 50, null), farmland = set(51, 63, 50, "farmland"), kept = set(53, 63, 50, "farmland");
        class_1309 pig = spawn("pig", 53, 51);
        // Three slots: two cobblestone as input, an empty middle slot, and three stone as output;
        // the event's count=4 is those three plus one smelted.
        class_2371<class_1799> slots = class_2371.method_10213(3, class_1799.field_8037);
        slots.set(0, stack("cobblestone", 2));
        slots.set(2, stack("stone", 3));
        run(() -> {
            ((class_1747) stack("stone", 1).method_7909()).method_7712(new class_1750(mia, world, pos));
            Host.takeCrafted(mia, stack("stick", 4));
            Host.smelt(new class_8786<>(new class_5321<>(id("recipe"), id("stone")), new class_3861("", class_7709.field_40244,
                    class_1856.method_8091(stack("cobblestone", 1).method_7909()), stack("stone", 1), 0, 200)), slots);
            Host.landOn(mia, farmland, 2.0);
            Host.landOn(pig, kept, 6.0);
        });
        seen("block.placed {block={id=minecraft:stone pos=50,64,50} player=Mia}", "item.crafted {count=4 item=minecraft:stick player=Mia}",
                "item.smelted {count=4 item=minecraft:stone}",
                "block.farmland_trampled {block={id=minecraft:farmland pos=51,63,50} entityType=minecraft:player player=Mia}");
        assertEquals("dirt farmland 17.0", block(farmland) + " " + block(kept) + " " + pig.method_6032());

        // Second round: a placement with no player, an empty crafted stack, a result slot holding
        // dirt so smelting fails, and a fall of 0.3; none of these may print an event or change
        // the blocks.
        class_2338 other = set(52, 64, 50, null);
        run(() -> {
            ((class_1747) stack("stone", 1).method_7909()).method_7712(new class_1750(null, world, other));
            Host.takeCrafted(mia, class_1799.field_8037);
            slots.set(2, stack("dirt", 5));
            assertFalse(Host.smelt(new class_8786<>(new class_5321<>(id("recipe"), id("stone")), new class_3861("", class_7709.field_40244,
                    class_1856.method_8091(stack("cobblestone", 1).method_7909()), stack("stone", 1), 0, 200)), slots));
            Host.landOn(mia, kept, 0.3);
        });
        assertEquals("stone farmland", block(other) + " " + block(kept));
        assertFalse(out.contains("block.placed") || out.contains("item.crafted") || out.contains("item.smelted")
                || out.contains("farmland_trampled"), out);
    }
}
