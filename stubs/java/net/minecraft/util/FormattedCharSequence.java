// Stand-in for Minecraft's FormattedCharSequence: a run of text ready to draw, such as one wrapped line.
// The stand-in keeps no styles, so the sequence is its plain characters.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String plainText();
}
