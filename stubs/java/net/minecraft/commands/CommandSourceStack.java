// Stand-in for Minecraft's CommandSourceStack: the source a command runs for. The mod reads nothing from it.
package net.minecraft.commands;

/**
 * Empty here; Minecraft's holds level, position, entity and permissions.
 */
public class CommandSourceStack {
}
