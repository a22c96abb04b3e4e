package club.zalmerix.ffm;

import java.lang.foreign.MemoryLayout;
import java.lang.foreign.StructLayout;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NativeLayout {
    private NativeLayout() {
    }

    /**
     * Lays the members out as a C compiler does: each member is preceded by the padding that
     * brings it to its own byteAlignment, and the struct is padded at the end to a multiple of
     * its largest member alignment, so byteSize is the stride of an array of it.
     */
    public static @NotNull StructLayout structLayout(@NotNull MemoryLayout... elements) {
        List<MemoryLayout> members = new ArrayList<>();
        long offset = 0;
        long alignment = 1;
        for (MemoryLayout element : elements) {
            // The largest member alignment decides the padding at the end.
            alignment = Math.max(alignment, element.byteAlignment());
            offset = pad(members, offset, element.byteAlignment());
            members.add(element);
            offset += element.byteSize();
        }
        // For a long then a byte: the offset is 9 and the alignment 8, so 7 bytes are added and
        // byteSize is 16. The returned offset is not needed here.
        pad(members, offset, alignment);
        return MemoryLayout.structLayout(members.toArray(MemoryLayout[]::new));
    }

    /**
     * Adds the padding that brings offset up to a multiple of alignment, and returns the new
     * offset.
     */
    private static long pad(List<MemoryLayout> members, long offset, long alignment) {
        // The outer % turns a full alignment into 0 when offset is already aligned. For offset 1
        // and alignment 4 this gives 3.
        long padding = (alignment - offset % alignment) % alignment;
        if (padding > 0) {
            members.add(MemoryLayout.paddingLayout(padding));
        }
        return offset + padding;
    }
}
