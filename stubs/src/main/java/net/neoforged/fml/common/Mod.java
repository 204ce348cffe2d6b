// Stand-in for NeoForge 21.1 (net.neoforged.fml.common.Mod): plain state, no game mechanics.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** The mod id. */
    String value();

    /** The sides on which the annotated class is constructed. */
    Dist[] dist() default { Dist.CLIENT, Dist.DEDICATED_SERVER };
}
