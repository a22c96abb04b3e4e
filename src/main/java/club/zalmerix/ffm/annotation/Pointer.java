package club.zalmerix.ffm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * The MemorySegment is a C pointer; comment gives the pointer's native type.
 */
@Documented
@Target({ElementType.METHOD, ElementType.PARAMETER})
public @interface Pointer {
    // The pointer's native C type, written out as text.
    String comment();
}
