// Stand-in for Minecraft's Component: chat and GUI text, literal or translated.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    ComponentContents getContents();

    List<Component> getSiblings();

    /** The plain text, with translations resolved in the current language. */
    @Override
    default String getString() {
        StringBuilder text = new StringBuilder(getContents().resolve());
        for (Component sibling : getSiblings()) text.append(sibling.getString());
        return text.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(() -> text);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }
}
