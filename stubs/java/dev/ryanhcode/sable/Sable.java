// Stand-in for Sable's entry point: HELPER finds the sub-levels of a level that lie in a world box.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.Level;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        private Helper() {
        }

        /** The sub-levels (server or client ones, by the level's side) whose world bounds meet the box. */
        public List<SubLevel> getAllIntersecting(Level level, BoundingBox3d box) {
            List<SubLevel> found = new ArrayList<>();
            SubLevelContainer container = level == null ? null : SubLevelContainer.getContainer(level);
            if (container == null) return found;
            for (SubLevel subLevel : container.getAllSubLevels()) {
                if (subLevel.isRemoved()) continue;
                BoundingBox3d bounds = subLevel.boundingBox();
                if (bounds != null && bounds.intersects(box)) found.add(subLevel);
            }
            return found;
        }
    }
}
