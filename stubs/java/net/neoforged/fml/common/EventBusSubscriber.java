// Stand-in for FML's @EventBusSubscriber: the loader registers the static @SubscribeEvent methods
// of an annotated class on the bus it names, on the sides it names.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    /** Sides on which the class is registered. */
    Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };

    /** Owning mod; empty means the mod of the file that holds the class. */
    String modid() default "";

    Bus bus() default Bus.GAME;

    enum Bus {
        /** NeoForge.EVENT_BUS. */
        GAME,
        /** The owning mod's own bus. */
        MOD
    }
}
