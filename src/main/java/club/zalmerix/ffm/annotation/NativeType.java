package club.zalmerix.ffm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * The native C type behind the Java type, where the two differ in name or meaning.
 */
@Documented
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface NativeType {
    // The C type's name as the native declaration spells it.
    String value();
}
