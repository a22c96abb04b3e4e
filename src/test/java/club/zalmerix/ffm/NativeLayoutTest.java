package club.zalmerix.ffm;

import static java.lang.foreign.MemoryLayout.paddingLayout;
import static java.lang.foreign.ValueLayout.JAVA_BYTE;
import static java.lang.foreign.ValueLayout.JAVA_INT;
import static java.lang.foreign.ValueLayout.JAVA_LONG;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class NativeLayoutTest {
    /**
     * memberLayouts includes the padding layouts, so a pad in the wrong place fails even when the
     * total size matches.
     */
    @Test
    void padsLikeACCompiler() {
        // before a member, up to that member's alignment
        assertEquals(List.of(JAVA_BYTE, paddingLayout(3), JAVA_INT), NativeLayout.structLayout(JAVA_BYTE, JAVA_INT).memberLayouts());
        // at the end, up to the largest member alignment
        assertEquals(List.of(JAVA_LONG, JAVA_BYTE, paddingLayout(7)), NativeLayout.structLayout(JAVA_LONG, JAVA_BYTE).memberLayouts());
        // none where every member already sits aligned
        assertEquals(List.of(JAVA_INT, JAVA_BYTE, JAVA_BYTE, JAVA_BYTE, JAVA_BYTE), NativeLayout.structLayout(JAVA_INT, JAVA_BYTE, JAVA_BYTE, JAVA_BYTE, JAVA_BYTE).memberLayouts());
    }
}
