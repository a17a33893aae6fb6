// Stand-in for Minecraft's TranslatableContents: a translation key and its arguments,
// formatted the way Minecraft formats them (%s, %1$s and %% only).
package net.minecraft.network.chat.contents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String resolve() {
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        Matcher matcher = FORMAT.matcher(pattern);
        int next = 0;
        int end = 0;
        while (matcher.find()) {
            out.append(pattern, end, matcher.start());
            end = matcher.end();
            String type = matcher.group(2);
            if ("%".equals(type)) {
                out.append('%');
            } else if ("s".equals(type)) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // A bad index gives the key here; Minecraft instead shows the translated pattern
                // unformatted.
                if (index < 0 || index >= args.length) return key;
                Object arg = args[index];
                out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            } else {
                // Minecraft only knows %s: any other specifier makes the whole text fall back to the key.
                return key;
            }
        }
        out.append(pattern.substring(end));
        return out.toString();
    }
}
