// Stand-in for Sable's SubLevelRemovalReason: why a sub-level is taken out of its container.
package dev.ryanhcode.sable.sublevel.storage;

public enum SubLevelRemovalReason {
    REMOVED
}
