package club.zalmerix.ffm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * The long holds a bitwise OR of the bits declared in the named class.
 */
@Documented
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface Bitmask {
    // The class whose long constants are the bits, such as XrPassthroughCapabilityFlagsFB.
    Class<?> value();
}
