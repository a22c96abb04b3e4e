package club.zalmerix.ffm;

import java.lang.foreign.MemorySegment;

import org.jetbrains.annotations.NotNull;

/**
 * Anything backed by native memory, so it can be passed where a C pointer is expected.
 */
public interface IPointer {
    /**
     * The native memory this value views; its address is what a pointer to it holds.
     */
    @NotNull MemorySegment segment();
}
