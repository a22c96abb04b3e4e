package club.zalmerix.ffm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * The int holds a constant of the named enumeration class, such as XrStructureType.
 */
@Documented
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface EnumType {
    // The class whose int constants are the values the int may hold.
    Class<?> value();
}
