/*
 * Boots once with a startup script that logs level.loaded and a server script that prints the motd
 * and hooks server.started. The tests then drive that one running server. load swaps in new server
 * script text and reloads it, and ticks advances the server, splitting the output per tick. block,
 * loot and seen read blocks, build loot tables and check print order. Server state carries over
 * between tests. The ordering annotation puts the lifecycle test last because it stops the server.
 */
package de.tordavia.atomicoffe;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.*;

import org.junit.jupiter.api.*;

import standin.Host;

/** Jobs 13 to 19: the server phase globals and events, on the running stand-in server. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerApisTest {

    /**
     * Output of the single boot, which the lifecycle test checks for load and start order.
     */
    static String bootOut;

    @BeforeAll
    static void boot() throws Exception {
        bootOut = TestHost.output(() -> TestHost.boot(false, Map.of(
                "startup_scripts/life.lua", "onEvent('level.loaded', function(c) print('loaded', c.dimension) end)",
                "server_scripts/t.lua", "print('motd', server.getMotd()) onEvent('server.started', function() print('started') end)")));
    }

    /** The game's /reload re-runs the server scripts, here the given one. */
    static String load(String lua) throws Exception {
        // Overwrites the server script written at boot, so the reload that follows runs only the
        // given Lua as t.lua.
        Files.writeString(TestHost.gameDir.resolve("atomicoffe/server_scripts/t.lua"), lua);
        return TestHost.output(Host::reload);
    }

    /** Element i holds what tick i of n printed. */
    static String[] ticks(int n) throws Exception {
        // A marker line is printed before each tick and the output split on it, so element 0 is
        // whatever came before the first marker; ticks(2) yields three elements, with ticks 1 and
        // 2 at indexes 1 and 2.
        return TestHost.output(() -> { for (int i = 0; i < n; i++) { System.out.println("#tick"); Host.tick(); } }).split("#tick");
    }

    static String block(int x, int y, int z) {
        // Reads the block in the world returned by method_30002, the one the script's world global
        // acts on by default, and returns its registry id as text.
        return class_7923.field_41175.method_10221(Host.server.method_30002().method_8320(new class_2338(x, y, z)).method_26204()).toString();
    }

    /** Loads a table of the given pools (item ids, comma-separated) through the host step. */
    static String loot(String id, String... pools) {
        // Builds one pool per argument, each with one entry per comma-separated item id. The table
        // then goes through Host.loadLootTable, where the current script's loot rules apply, and
        // its string form is returned.
        class_52.class_53 b = class_52.method_324();
        for (String pool : pools) {
            class_55.class_56 p = class_55.method_347();
            for (String item : pool.split(",")) p.method_351(class_77.method_411(class_7923.field_41178.method_63535(class_2960.method_60654(item))));
            b.pool(p.method_355());
        }
        return Host.loadLootTable(class_2960.method_60654(id), b.method_338()).toString();
    }

    /** The parts were printed, in this order. */
    static void seen(String out, String... parts) {
        // at starts at -1 so the first part may match at index 0. Each later part is searched from
        // one past the previous match, and not finding it gives -1, which fails the assertion.
        int at = -1;
        for (String part : parts) {
            int next = out.indexOf(part, at + 1);
            assertTrue(next > at, part + " not seen in order in: " + out);
            at = next;
        }
    }

    /**
     * Integer.MAX_VALUE is above JUnit's default order for unannotated tests, so this runs after
     * them; stopping the server here would break anything run later.
     */
    @Test
    @Order(Integer.MAX_VALUE) // stops the server
    void lifecycleEventsFollowTheServer() throws Exception {
        // Startup scripts see level.loaded for each of the three dimensions before the server
        // script prints the motd and before server.started fires.
        seen(bootOut, "loaded\tminecraft:overworld", "loaded\tminecraft:the_nether", "loaded\tminecraft:the_end",
                "motd\tA Minecraft Server", "[Lua] started");
        // Each handler prints the event name, the motd, then the dimension or the player's name;
        // server events have neither, so only two fields follow the name.
        load("""
                for _, e in ipairs({'server.tick', 'level.tick', 'player.tick', 'server.stopping', 'level.unloaded'}) do
                  onEvent(e, function(c) print(e, server.getMotd(), c.dimension or c.player and c.player.name) end)
                end
                schedule.after(1, function() print('task') end)
                """);
        Host.join("Ticker");
        // Within one tick, a task scheduled one tick ahead runs first, then server.tick, then
        // level.tick per dimension, then player.tick.
        String out = ticks(1)[1];
        seen(out, "[Lua] task", "server.tick\tA Minecraft Server", "level.tick\tA Minecraft Server\tminecraft:overworld",
                "level.tick\tA Minecraft Server\tminecraft:the_nether", "level.tick\tA Minecraft Server\tminecraft:the_end", "player.tick");
        // Splitting on a word and subtracting one counts its occurrences when text follows the
        // last one: "a level.tick b level.tick c" gives 3 parts, so 2 occurrences.
        assertEquals(3, out.split("level.tick").length - 1);
        // player.tick fires once per player, matching the count method_14574 reports for the
        // player list.
        assertEquals(Host.server.method_3760().method_14574(), out.split("player.tick").length - 1);
        // During unload getMotd prints as an empty field, giving the double tab before each
        // dimension.
        seen(TestHost.output(Host::stop), "server.stopping\tA Minecraft Server", "level.unloaded\t\tminecraft:overworld",
                "level.unloaded\t\tminecraft:the_nether", "level.unloaded\t\tminecraft:the_end");
    }

    @Test
    void scheduleRunsTasksByServerTicks() throws Exception {
        // pcall with a string instead of a function returns false and the argument error text,
        // which seen finds in the reload output.
        seen(load("""
                schedule.after(2, function() print('after ran') end)
                local n, id = 0
                id = schedule.every(3, function() n = n + 1 print('every ' .. n) if n == 2 then schedule.cancel(id) end end)
                schedule.after(10, function() schedule.clear() end)
                schedule.after(11, function() print('cleared task ran') end)
                local k = 0
                local function again() k = k + 1 print('again ' .. k) if k < 2 then schedule.after(0, again) end end
                schedule.after(1, again)
                print('bad', pcall(schedule.after, 1, 'x'))
                """), "bad\tfalse\tschedule.after: second argument must be a function");
        // Delays count from the reload: after(2) first shows in tick 2. after(1) runs "again 1" in
        // tick 1, and after(0) called from inside that task runs in tick 2.
        String[] t = ticks(12);
        assertTrue(!t[1].contains("after ran") && t[2].contains("after ran"));
        assertTrue(t[1].contains("again 1") && t[2].contains("again 2"));
        // every(3) fires at ticks 3 and 6 and then cancels itself, so "every 3" never shows. clear
        // at tick 10 removes the after(11) task before it can run.
        assertTrue(t[3].contains("every 1") && t[6].contains("every 2"));
        assertFalse(String.join("", t).matches("(?s).*(every 3|cleared task ran).*"));
    }

    @Test
    void everyCountsFromNowAndCancelIgnoresUnknownIds() throws Exception {
        // The repeating task is made at tick 5 by an after(5) task, and every(4) counts from then.
        // An id 1000 past its own is cancelled, which must leave it running.
        load("schedule.after(5, function() schedule.cancel(schedule.every(4, function() print('repeat') end) + 1000) end)");
        String[] t = ticks(13);
        // Only ticks 9 and 13 may print "repeat", which is 5 + 4 and 5 + 8.
        for (int i = 1; i <= 13; i++) assertEquals(i == 9 || i == 13, t[i].contains("[Lua] repeat"), "tick " + i);
    }

    @Test
    void serverGlobalReadsAndChangesTheServer() throws Exception {
        // Two joins in this order give the list broadcast and getPlayers walk, Alex first.
        Host.join("Alex");
        Host.join("Steve");
        String out = load("""
                server.broadcast('hello all')
                local ps = server.getPlayers()
                print('players', #ps, ps[1].name, ps[2].name, server.getPlayerCount())
                print('getPlayer', server.getPlayer('steve').name, server.getPlayer('nobody'))
                server.runCommand('atomicoffe reload startup')
                server.setDifficulty('hard')
                print('difficulty', server.getDifficulty(), server.getMotd())
                server.setWeather('thunder') server.setWeather('clear') server.setWeather('rain')
                schedule.after(3, function() print('tps ' .. server.getTps()) end)
                """);
        // getPlayer('steve') finds Steve, so the name lookup ignores case, and an unknown name
        // gives nil. Running the startup reload command prints the restart notice, and each
        // weather change prints a line for the overworld.
        seen(out, "[chat -> Alex] hello all", "[chat -> Steve] hello all", "players\t2\tAlex\tSteve\t2", "getPlayer\tSteve\tnil",
                "Please restart the game.", "difficulty\thard\tA Minecraft Server", "overworld: thunder", "overworld: clear", "overworld: rain");
        // setDifficulty changed the server's stored difficulty, and the last weather set, rain,
        // leaves method_8419 true on the overworld.
        assertEquals(class_1267.field_5807, Host.server.method_27728().method_207());
        assertTrue(Host.server.method_30002().method_8419());
        // Each queued task sleeps 250 ms inside the following tick, making two slow ticks that
        // raise the average tick time.
        for (int i = 0; i < 2; i++) { // two ticks of 250 ms
            Host.server.execute(() -> LockSupport.parkNanos(250_000_000L));
            Host.tick();
        }
        // The expected value is 1000 divided by the average tick time in milliseconds from
        // method_54832, and the slow ticks must push it below 20.
        double expected = 1000.0 / Host.server.method_54832();
        // Takes the number after "tps " up to the next whitespace.
        String tps = ticks(1)[1].split("tps ")[1].split("\\s")[0];
        assertTrue(expected < 20 && Math.abs(Double.parseDouble(tps) - expected) < 1e-3, tps + " vs " + expected);
    }

    @Test
    void worldGlobalActsOnItsDimension() throws Exception {
        class_3218 ow = Host.server.method_30002();
        // Sets the overworld's weather before the script runs, so w.isRaining() prints true there
        // while the nether prints false.
        ow.method_27910(0, 100, true, false);
        String out = load("""
                world.setBlock(1, 2, 3, 'dirt')
                print('block', world.getBlock(1, 2, 3), world.getBlock(1, 3, 3))
                print('typo', select(2, pcall(world.setBlock, 1, 2, 3, 'dirtt')), select(2, pcall(world.fill, 1, 2, 3, 1, 2, 3, 'dirtt')),
                  select(2, pcall(world.spawnEntity, 'pigg', 1, 2, 3)), world.getBlock(1, 2, 3))
                world.fill(139, 40, 39, 100, 1, 0, 'stone')
                local n = world.inDimension('minecraft:the_nether')
                print('nether', n.getDimension(), n.isRaining())
                world.spawnEntity('pig', 5, 6, 7)
                world.spawnParticle('flame', 1, 2, 3, 4)
                world.playSound('entity.pig.ambient', 1, 2, 3)
                world.explode(1, 2, 3, 4)
                world.setTimeOfDay(30000)
                local w = world
                print('time', w.getTime(), w.getTimeOfDay(), w.getDimension(), w.isRaining(), table.concat(w.getDimensions(), ','))
                """);
        // Unknown ids raise errors naming the bad block or entity, with minecraft: added to the
        // entity id, and the failed setBlock leaves the dirt in place. setTimeOfDay(30000) reads
        // back as 6000, since 30000 - 24000 = 6000.
        seen(out, "block\tminecraft:dirt\tminecraft:air", "typo\tworld.setBlock: unknown block 'dirtt'\tworld.fill: unknown block 'dirtt'"
                + "\tworld.spawnEntity: unknown entity 'minecraft:pigg'\tminecraft:dirt", "nether\tminecraft:the_nether\tfalse",
                "[particle] minecraft:flame x4 at (1.0, 2.0, 3.0)", "[sound] minecraft:entity.pig.ambient at (1.0, 2.0, 3.0) volume 1.0 pitch 1.0",
                "[explosion] power 4.0 at (1.0, 2.0, 3.0)",
                "time\t" + ow.method_75260() + "\t6000\tminecraft:overworld\ttrue\tminecraft:overworld,minecraft:the_nether,minecraft:the_end");
        // Corners may come in any order: 139,40,39 and 100,1,0 span x 100..139, y 1..40 and z
        // 0..39, which is 40 * 40 * 40 = 64000 blocks, exactly the limit. Both corners become
        // stone, while x 140 and y 0 stay air.
        assertEquals("minecraft:stone minecraft:stone minecraft:air minecraft:air",
                block(100, 1, 0) + " " + block(139, 40, 39) + " " + block(140, 40, 39) + " " + block(100, 0, 0));
        // The pig spawned by the script is the last entity in the overworld's list.
        class_1297 pig = ow.entities.get(ow.entities.size() - 1);
        assertEquals("minecraft:pig 5.0 6.0 7.0", pig.method_5477().getString() + " " + pig.method_23317() + " " + pig.method_23318() + " " + pig.method_23321());
    }

    @Test
    void fillOverTheLimitIsRefusedWhole() throws Exception {
        // x 0..40, y 100..139 and z 0..39 make 41 * 40 * 40 = 65600 blocks, so the whole fill is
        // refused and even its first corner stays air.
        seen(load("world.fill(0, 100, 0, 40, 139, 39, 'dirt')"), "region too large (65600 blocks, max 64000)");
        assertEquals("minecraft:air", block(0, 100, 0));
    }

    @Test
    void scoreboardKeepsScoresPerObjective() throws Exception {
        // A second createObjective with the name kills adds no duplicate, since getObjectives
        // lists kills,deaths once each. set 5 then add 3 gives 8, and reset brings get back to 0.
        seen(load("""
                local s = scoreboard
                s.createObjective('kills', 'Kills') s.createObjective('kills', 'Other') s.createObjective('deaths')
                s.set('Steve', 'kills', 5)
                print('add ' .. s.add('Steve', 'kills', 3) .. ' get ' .. s.get('Steve', 'kills'))
                s.reset('Steve', 'kills')
                print('reset ' .. s.get('Steve', 'kills') .. ' ' .. table.concat(s.getObjectives(), ','))
                """), "add 8 get 8", "reset 0 kills,deaths");
    }

    @Test
    void missingObjectiveGivesNilOrZero() throws Exception {
        // On an objective that was never created, get gives nil, add gives 0 and set gives nil,
        // and none of them creates it, as the server scoreboard still has no "nope".
        seen(load("local s = scoreboard print('missing', s.get('S', 'nope'), s.add('S', 'nope', 2), s.set('S', 'nope', 1))"),
                "missing\tnil\t0\tnil");
        assertNull(Host.server.method_3845().method_1170("nope"));
    }

    @Test
    void dataIsKeptPerPlayerFile() throws Exception {
        // The é byte written as ISO-8859-1 is not valid UTF-8. The data.set('latin', ...) below
        // must then leave this file's bytes exactly as they were.
        byte[] latin1 = "{\"title\": \"caf\u00e9\"}".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        Files.createDirectories(TestHost.gameDir.resolve("atomicoffe/playerdata"));
        Files.write(TestHost.gameDir.resolve("atomicoffe/playerdata/latin.json"), latin1);
        seen(load("""
                local d, u = data, 'uuid-a'
                d.set(u, 'stage', 3) d.set(u, 'title', 'Knight') d.set(u, 'joined', true) d.set(u, 'code', '007')
                d.set('latin', 'stage', 1)
                print('get', d.get(u, 'stage'), d.get(u, 'title'), d.get(u, 'joined'), type(d.get(u, 'code')), d.get(u, 'code'))
                d.delete(u, 'stage')
                local all = d.getAll(u)
                print('deleted', d.has(u, 'stage'), all.title, all.joined)
                d.clear(u)
                print('cleared', d.has(u, 'title'))
                """), "get\t3\tKnight\ttrue\tstring\t007", "deleted\tfalse\tKnight\ttrue", "cleared\tfalse");
        // The unreadable file is unchanged byte for byte after the set on that player.
        assertArrayEquals(latin1, Files.readAllBytes(TestHost.gameDir.resolve("atomicoffe/playerdata/latin.json")));
        // After clear the player's file remains and holds an empty JSON object.
        assertEquals("{}", Files.readString(TestHost.gameDir.resolve("atomicoffe/playerdata/uuid-a.json")));
    }

    @Test
    void dataSetNilKeepsTheKey() throws Exception {
        // Setting nil keeps the key: has is true while get is nil, and getAll's table shows no
        // entries, so next returns nil.
        seen(load("data.set('n', 'gone', nil) print('nil', data.has('n', 'gone'), data.get('n', 'gone'), next(data.getAll('n')))"),
                "nil\ttrue\tnil\tnil");
    }

    @Test
    void lootRulesApplyWhenATableLoads() throws Exception {
        load("""
                loot.removeDrop('minecraft:blocks/stone', 'minecraft:cobblestone')
                loot.modifyTable('minecraft:blocks/stone', function(ctx) ctx.addDrop('diamond', 2) end)
                onEvent('loot.modify', function(ctx) if ctx.tableId == 'minecraft:blocks/dirt' then ctx.addDrop('stick') end end)
                """);
        // The pool holding only cobblestone is dropped, the stone pool stays, and modifyTable
        // appends a diamond pool of count 2. The loot.modify handler adds a stick pool only to the
        // dirt table.
        assertEquals("LootTable[Pool[minecraft:stone], Pool[minecraft:diamond[count=2.0]]]", loot("blocks/stone", "cobblestone", "stone"));
        assertEquals("LootTable[Pool[minecraft:dirt], Pool[minecraft:stick[count=1.0]]]", loot("blocks/dirt", "dirt"));
    }

    @Test
    void mixedLootPoolIsKeptWhole() throws Exception {
        load("loot.removeDrop('minecraft:blocks/oak_log', 'minecraft:cobblestone')");
        // Here cobblestone shares its pool with stone, and removeDrop leaves that pool, with both
        // entries, untouched.
        assertEquals("LootTable[Pool[minecraft:cobblestone, minecraft:stone]]", loot("blocks/oak_log", "cobblestone,stone"));
    }
}
