// Stand-in for Jade's WailaPlugin: marks a plugin class; the host (JadeHost) finds it at run time.
package snownee.jade.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WailaPlugin {
    // The mod id the plugin belongs to.
    String value() default "";
}
