// Part of the stand-in host: chat and the client-side command dispatcher that NeoForge's
// RegisterClientCommandsEvent fills.
package standin.host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.tree.CommandNode;
import java.util.stream.Collectors;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;

final class ClientCommands {
    private static CommandDispatcher<CommandSourceStack> dispatcher;

    private ClientCommands() {
    }

    static void register() {
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
        Console.println("Client commands: " + dispatcher.getRoot().getChildren().stream()
                .map(CommandNode::getName).map(name -> "/" + name).collect(Collectors.joining(", ")));

        Host.command("say", "say /command ... | say message", args -> {
            String text = String.join(" ", args);
            if (!Host.inWorld()) throw new IllegalStateException("not in a world");
            if (!text.startsWith("/")) {
                Host.server().getPlayerList().getPlayers().forEach(player -> player.displayClientMessage(
                        Component.literal("<" + Host.localServerPlayer().getName().getString() + "> " + text), false));
                return;
            }
            try {
                // Only the client dispatcher runs here; unlike NeoForge, which passes a command it
                // lacks on to the server, an unknown command is printed as a syntax error.
                dispatcher.execute(text.substring(1), new CommandSourceStack());
            } catch (CommandSyntaxException error) {
                Console.println("[chat] " + error.getMessage());
            }
        });
        Host.command("suggest", "suggest /partly typed command", args -> {
            String text = Host.rawArguments();
            if (text.startsWith("/")) text = text.substring(1);
            Suggestions suggestions = dispatcher.getCompletionSuggestions(
                    dispatcher.parse(text, new CommandSourceStack())).join();
            Console.println("suggestions: " + suggestions.getList().stream().map(Suggestion::getText)
                    .collect(Collectors.joining(", ")));
        });
    }
}
