package club.zalmerix.ffm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * The native value is unsigned, though its Java type is signed.
 */
@Documented
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface Unsigned {}
