package club.zalmerix.ffm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Holds nothing but a value, so identity-sensitive operations should not be used on it.
 */
@Documented
@Target({ElementType.TYPE})
public @interface ValueBasedCandidate {}
