package club.zalmerix.ffm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Nothing checks that the memory this method hands out is really there.
 */
@Documented
@Target({ElementType.METHOD})
public @interface Unsafe {}
