// Stand-in for Minecraft's ComponentContents: what a chat component holds before its siblings.
package net.minecraft.network.chat;

/**
 * Minecraft's resolve takes a source, entity and depth, and returns a component.
 */
public interface ComponentContents {
    /** The text these contents show in the current language. */
    String resolve();
}
