/*
 * Maps one native struct (a structure-type int, a next address and a 64-bit flag mask) onto a
 * MemorySegment, with Ptr covering a contiguous run of them. Every accessor reads or writes at
 * offsets that are computed once from LAYOUT, so all state lives in native memory and nothing is
 * cached in Java. Instances come from the Arena factories, which tag the type field. Ptr derives
 * element views, sub-ranges and an iterator purely by slicing in steps of BYTES.
 */
package club.zalmerix.openxr.datatype;

import club.zalmerix.ffm.IPointer;
import club.zalmerix.ffm.NativeLayout;
import club.zalmerix.ffm.annotation.Bitmask;
import club.zalmerix.ffm.annotation.EnumType;
import club.zalmerix.ffm.annotation.Pointer;
import club.zalmerix.ffm.annotation.Unsafe;
import club.zalmerix.ffm.annotation.UnsafeConstructor;
import club.zalmerix.ffm.annotation.ValueBasedCandidate;
import club.zalmerix.openxr.bitmask.XrFoveationDynamicFlagsHTC;
import club.zalmerix.openxr.enumtype.XrStructureType;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.Arena;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemoryLayout.PathElement;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.StructLayout;
import java.lang.foreign.ValueLayout;
import java.lang.foreign.ValueLayout.OfInt;
import java.lang.foreign.ValueLayout.OfLong;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ValueBasedCandidate
@UnsafeConstructor
public record XrFoveationDynamicModeInfoHTC(@NotNull MemorySegment segment) implements IXrFoveationDynamicModeInfoHTC {
    /**
     * Offsets below come from this layout rather than fixed numbers, so a 64-bit field after the
     * address lands wherever the layout's alignment puts it.
     */
    public static final StructLayout LAYOUT = NativeLayout.structLayout(
        ValueLayout.JAVA_INT.withName("type"),
        ValueLayout.ADDRESS.withName("next"),
        ValueLayout.JAVA_LONG.withName("dynamicFlags")
    );

    /**
     * This is the element stride used by every Ptr method and by Iter.
     */
    public static final long BYTES = LAYOUT.byteSize();

    public static final PathElement PATH$type = PathElement.groupElement("type");
    public static final PathElement PATH$next = PathElement.groupElement("next");
    public static final PathElement PATH$dynamicFlags = PathElement.groupElement("dynamicFlags");

    public static final OfInt LAYOUT$type = (OfInt) LAYOUT.select(PATH$type);
    public static final AddressLayout LAYOUT$next = (AddressLayout) LAYOUT.select(PATH$next);
    public static final OfLong LAYOUT$dynamicFlags = (OfLong) LAYOUT.select(PATH$dynamicFlags);

    public static final long SIZE$type = LAYOUT$type.byteSize();
    public static final long SIZE$next = LAYOUT$next.byteSize();
    public static final long SIZE$dynamicFlags = LAYOUT$dynamicFlags.byteSize();

    public static final long OFFSET$type = LAYOUT.byteOffset(PATH$type);
    public static final long OFFSET$next = LAYOUT.byteOffset(PATH$next);
    public static final long OFFSET$dynamicFlags = LAYOUT.byteOffset(PATH$dynamicFlags);

    /**
     * Only the type tag is set; dynamicFlags and next keep whatever the arena returned.
     */
    public static XrFoveationDynamicModeInfoHTC allocate(Arena arena) {
        XrFoveationDynamicModeInfoHTC ret = new XrFoveationDynamicModeInfoHTC(arena.allocate(LAYOUT));
        ret.type(XrStructureType.XR_TYPE_FOVEATION_DYNAMIC_MODE_INFO_HTC);
        return ret;
    }

    /**
     * Tags each of the count elements in turn; when count is 0, the loop is skipped and an empty
     * Ptr comes back.
     */
    public static Ptr allocate(Arena arena, long count) {
        Ptr ret = new Ptr(arena.allocate(LAYOUT, count));
        for (long i = 0; i < count; i++) {
            ret.at(i).type(XrStructureType.XR_TYPE_FOVEATION_DYNAMIC_MODE_INFO_HTC);
        }
        return ret;
    }

    /**
     * copyFrom overwrites the freshly stamped struct in full, so the copy takes src's type, flags
     * and next address, and the next address still points at src's chain.
     */
    public static XrFoveationDynamicModeInfoHTC clone(Arena arena, XrFoveationDynamicModeInfoHTC src) {
        XrFoveationDynamicModeInfoHTC ret = XrFoveationDynamicModeInfoHTC.allocate(arena);
        ret.segment.copyFrom(src.segment);
        return ret;
    }

    /**
     * Use this when a segment was wrapped directly through the constructor and still needs its
     * tag.
     */
    public void autoInit() {
        this.type(XrStructureType.XR_TYPE_FOVEATION_DYNAMIC_MODE_INFO_HTC);
    }

    public @EnumType(XrStructureType.class) int type() {
        return this.segment.get(LAYOUT$type, OFFSET$type);
    }

    public XrFoveationDynamicModeInfoHTC type(@EnumType(XrStructureType.class) int value) {
        this.segment.set(LAYOUT$type, OFFSET$type, value);
        return this;
    }

    /**
     * Returned as a zero-length segment, because ADDRESS has no target layout; reinterpret it
     * before dereferencing.
     */
    public @Pointer(comment = "void*") @NotNull MemorySegment next() {
        return this.segment.get(LAYOUT$next, OFFSET$next);
    }

    public XrFoveationDynamicModeInfoHTC next(@Pointer(comment="void*") @NotNull MemorySegment value) {
        this.segment.set(LAYOUT$next, OFFSET$next, value);
        return this;
    }

    /**
     * A null pointer becomes MemorySegment.NULL.
     */
    public XrFoveationDynamicModeInfoHTC next(@Nullable IPointer pointer) {
        this.next(pointer != null ? pointer.segment() : MemorySegment.NULL);
        return this;
    }

    /**
     * The full 64-bit mask is returned, and callers test individual bits against
     * XrFoveationDynamicFlagsHTC.
     */
    public @Bitmask(XrFoveationDynamicFlagsHTC.class) long dynamicFlags() {
        return this.segment.get(LAYOUT$dynamicFlags, OFFSET$dynamicFlags);
    }

    public XrFoveationDynamicModeInfoHTC dynamicFlags(@Bitmask(XrFoveationDynamicFlagsHTC.class) long value) {
        this.segment.set(LAYOUT$dynamicFlags, OFFSET$dynamicFlags, value);
        return this;
    }

    @Override
    public @NotNull MemorySegment segment() {
        return this.segment;
    }

    @ValueBasedCandidate
    @UnsafeConstructor
    public record Ptr(@NotNull MemorySegment segment) implements IXrFoveationDynamicModeInfoHTC, Iterable<XrFoveationDynamicModeInfoHTC> {
        /**
         * Truncating division: any leftover bytes shorter than BYTES are not counted as an
         * element.
         */
        public long size() {
            return this.segment.byteSize() / XrFoveationDynamicModeInfoHTC.BYTES;
        }

        /**
         * Shares memory with this array, and an out-of-range index throws
         * IndexOutOfBoundsException from asSlice.
         */
        public @NotNull XrFoveationDynamicModeInfoHTC at(long index) {
            return new XrFoveationDynamicModeInfoHTC(this.segment.asSlice(index * XrFoveationDynamicModeInfoHTC.BYTES, XrFoveationDynamicModeInfoHTC.BYTES));
        }

        /**
         * Returns this Ptr so that edits to several elements can be chained.
         */
        public Ptr at(long index, @NotNull Consumer<@NotNull XrFoveationDynamicModeInfoHTC> consumer) {
            consumer.accept(this.at(index));
            return this;
        }

        /**
         * This is a byte copy into slot index; the source struct stays independent afterwards.
         */
        public void write(long index, @NotNull XrFoveationDynamicModeInfoHTC value) {
            this.segment.asSlice(index * XrFoveationDynamicModeInfoHTC.BYTES, XrFoveationDynamicModeInfoHTC.BYTES).copyFrom(value.segment);
        }

        /**
         * The size is an element count that gets scaled by BYTES; MemorySegment.reinterpret is
         * restricted and does not verify that the memory is really there.
         */
        @Unsafe
        public @NotNull Ptr reinterpret(long newSize) {
            return new Ptr(this.segment.reinterpret(newSize * XrFoveationDynamicModeInfoHTC.BYTES));
        }

        /**
         * The new Ptr starts offset elements in and runs to the end of this segment.
         */
        public @NotNull Ptr offset(long offset) {
            return new Ptr(this.segment.asSlice(offset * XrFoveationDynamicModeInfoHTC.BYTES));
        }

        /**
         * The range is half-open: slice(0, 2) holds elements 0 and 1, and start greater than end
         * throws.
         */
        public @NotNull Ptr slice(long start, long end) {
            return new Ptr(this.segment.asSlice(start * XrFoveationDynamicModeInfoHTC.BYTES, (end - start) * XrFoveationDynamicModeInfoHTC.BYTES));
        }

        /**
         * Equivalent to slice(0, end).
         */
        public Ptr slice(long end) {
            return new Ptr(this.segment.asSlice(0, end * XrFoveationDynamicModeInfoHTC.BYTES));
        }

        /**
         * The elements are views into this segment, not copies.
         */
        public XrFoveationDynamicModeInfoHTC[] toArray() {
            XrFoveationDynamicModeInfoHTC[] ret = new XrFoveationDynamicModeInfoHTC[(int) this.size()];
            for (long i = 0; i < this.size(); i++) {
                ret[(int) i] = this.at(i);
            }
            return ret;
        }

        @Override
        public @NotNull Iterator<XrFoveationDynamicModeInfoHTC> iterator() {
            return new Iter(this.segment());
        }

        @Override
        public @NotNull MemorySegment segment() {
            return segment;
        }

        /**
         * Advances by re-slicing its segment instead of counting, which is why the field is not
         * final.
         */
        private static final class Iter implements Iterator<XrFoveationDynamicModeInfoHTC> {
            private @NotNull MemorySegment segment;

            Iter(@NotNull MemorySegment segment) {
                this.segment = segment;
            }

            @Override
            public boolean hasNext() {
                // A trailing fragment smaller than one element ends iteration, in agreement with
                // size().
                return this.segment.byteSize() >= XrFoveationDynamicModeInfoHTC.BYTES;
            }

            @Override
            public XrFoveationDynamicModeInfoHTC next() {
                if (!this.hasNext()) {
                    throw new NoSuchElementException();
                }
                // The head is captured before the segment moves past it, so each element is
                // returned once.
                XrFoveationDynamicModeInfoHTC ret = new XrFoveationDynamicModeInfoHTC(this.segment.asSlice(0, XrFoveationDynamicModeInfoHTC.BYTES));
                this.segment = this.segment.asSlice(XrFoveationDynamicModeInfoHTC.BYTES);
                return ret;
            }
        }
    }
}
