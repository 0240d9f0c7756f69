package de.tordavia.atomicoffe.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import de.tordavia.atomicoffe.script.ScriptManager;
import de.tordavia.atomicoffe.script.ScriptPhase;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

/**
 * Registers {@code /atomicoffe reload [startup|server|client]} commands.
 *
 * <ul>
 *   <li>{@code /atomicoffe reload} — reloads <strong>server</strong> scripts.</li>
 *   <li>{@code /atomicoffe reload server} — same as above, explicit.</li>
 *   <li>{@code /atomicoffe reload startup} — does not reload anything; it tells the
 *       sender that <strong>startup</strong> scripts require a full restart, because
 *       item/block registration happens during mod initialization.</li>
 *   <li>{@code /atomicoffe reload client} — reloads client scripts.</li>
 * </ul>
 */
public class ReloadCommand {

    private ReloadCommand() {}

    public static void register() {
        // Call once during mod initialization. The callback runs each time the game builds its
        // command tree, so the tree is added there rather than here.
        CommandRegistrationCallback.EVENT.register(ReloadCommand::registerCommands);
    }

    private static void registerCommands(
            CommandDispatcher<class_2168> dispatcher,
            class_7157 access,
            class_2170.class_5364 env) {
        // The permission check sits on the root literal, so it gates every subcommand below it,
        // including the startup notice.
        dispatcher.register(
                class_2170.method_9247("atomicoffe")
                        .requires(src -> src.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63198)))
                        .then(class_2170.method_9247("reload")
                                // /atomicoffe reload
                                .executes(ctx -> executeReload(ctx, ScriptPhase.SERVER))
                                // /atomicoffe reload server
                                .then(class_2170.method_9247("server")
                                        .executes(ctx -> executeReload(ctx, ScriptPhase.SERVER)))
                                // /atomicoffe reload startup
                                .then(class_2170.method_9247("startup")
                                        .executes(ReloadCommand::executeReloadStartup))
                                // /atomicoffe reload client
                                .then(class_2170.method_9247("client")
                                        .executes(ctx -> executeReload(ctx, ScriptPhase.CLIENT)))
                        )
        );
    }

    // ── Server / client hot reload ─────────────────────────────────────────

    private static int executeReload(CommandContext<class_2168> ctx, ScriptPhase phase) {
        class_2168 source = ctx.getSource();
        // Sent before the reload starts, so the sender sees which phase was requested even if the
        // reload throws.
        source.method_9226(() -> class_2561.method_43470(
                "[atomicoffe] Reloading " + phase.displayName + " scripts..."), true);

        try {
            int count = ScriptManager.INSTANCE.reload(phase);
            source.method_9226(() -> class_2561.method_43470(
                    "[atomicoffe] Done. " + count + " " + phase.displayName
                    + " script(s) loaded."), true);
        } catch (Exception e) {
            // Any exception is caught and shown to the sender as an error instead of reaching
            // Brigadier. Only the exception message is shown.
            source.method_9213(class_2561.method_43470(
                    "[atomicoffe] Reload failed: " + e.getMessage()));
        }
        // Returns 1 even after a failure, so the result means the command ran, not that the reload
        // succeeded.
        return 1;
    }

    // ── Startup reload (not supported, informs the sender) ─────────────────

    private static int executeReloadStartup(CommandContext<class_2168> ctx) {
        ctx.getSource().method_9226(() -> class_2561.method_43470(
                "[atomicoffe] \u26a0 Startup scripts cannot be hot-reloaded because "
                + "item/block registration happens during mod initialization. "
                + "Please restart the game."), false);
        // Returns 0 because nothing was reloaded. The server and client paths always return 1.
        return 0;
    }
}
