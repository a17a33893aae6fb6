// Stand-in for Minecraft's Font: measuring and wrapping text. Every character advances 6 GUI pixels, a plain
// approximation of Minecraft's default font (where most letters are 5 pixels wide plus 1 of spacing; a few,
// such as 'i', 'l' and the space, are narrower). Lines are 9 pixels high, as in the game.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int ADVANCE = 6;

    public final int lineHeight = 9;

    public Font() {
    }

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.plainText());
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fits = Math.max(0, maxWidth / ADVANCE);
        if (text.codePointCount(0, text.length()) <= fits) return text;
        return text.substring(0, text.offsetByCodePoints(0, fits));
    }

    /**
     * Word-wraps the text into lines no wider than the width: breaks at spaces (dropping the space),
     * always at line breaks, and inside a word only when the word alone is too wide.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / ADVANCE);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                int lineLength = line.codePointCount(0, line.length());
                int wordLength = word.codePointCount(0, word.length());
                if (lineLength > 0 && lineLength + 1 + wordLength > perLine) {
                    addLine(lines, line);
                    lineLength = 0;
                }
                if (lineLength > 0) line.append(' ');
                while (word.codePointCount(0, word.length()) > perLine) {
                    int cut = word.offsetByCodePoints(0, perLine - line.codePointCount(0, line.length()));
                    line.append(word, 0, cut);
                    addLine(lines, line);
                    word = word.substring(cut);
                }
                line.append(word);
            }
            addLine(lines, line);
        }
        return lines;
    }

    private static void addLine(List<FormattedCharSequence> lines, StringBuilder line) {
        String text = line.toString().stripTrailing();
        lines.add(() -> text);
        line.setLength(0);
    }
}
