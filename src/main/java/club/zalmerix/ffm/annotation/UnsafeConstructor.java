package club.zalmerix.ffm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * The canonical constructor wraps any segment as it is, without checking its size or contents.
 */
@Documented
@Target({ElementType.TYPE})
public @interface UnsafeConstructor {}
