// Stand-in for Minecraft's CommandManager: a fresh dispatcher, filled by CommandRegistrationCallback.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170(class_5364 environment) {
        // Only commands added through the Fabric callback exist here, because Minecraft's own
        // commands are never registered in this stub.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {}, environment);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    /** sendCommandTree: the player is told the commands it may use. */
    public void method_9241(class_3222 player) {
        class_2168 source = player.server.playerSource(player);
        List<String> usable = new ArrayList<>();
        for (CommandNode<class_2168> node : dispatcher.getRoot().getChildren()) {
            if (node.canUse(source)) usable.add(node.getName());
        }
        System.out.println("[commands] " + player.method_5477() + " may use: " + String.join(", ", usable));
    }

    /** parseAndExecute: errors go to the source, never out of here. */
    public void method_44252(class_2168 source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
        }
    }

    public enum class_5364 {
        field_25419,
        field_25420,
        field_25421
    }
}
