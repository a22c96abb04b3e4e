/*
 * Lets Java code read and write a native struct that sits in a MemorySegment, laid out by LAYOUT
 * as an int type tag, a next pointer and a 64-bit capabilities mask. The allocate and clone
 * factories create the memory and put the expected type tag in it. The accessors read and write
 * single fields at offsets worked out once from the layout. Ptr treats a segment as a packed array
 * of BYTES-sized elements, with indexing, slicing and iteration. Each element view shares memory
 * with the segment it came from, so writes through a view change that segment.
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
import club.zalmerix.openxr.bitmask.XrPassthroughCapabilityFlagsFB;
import club.zalmerix.openxr.enumtype.XrStructureType;

import java.lang.foreign.AddressLayout;
import java.lang.foreign.Arena;
import java.lang.foreign.MemoryLayout;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.StructLayout;
import java.lang.foreign.ValueLayout;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ValueBasedCandidate
@UnsafeConstructor
public record XrSystemPassthroughProperties2FB(
    @NotNull MemorySegment segment
) implements IXrSystemPassthroughProperties2FB {
    /**
     * The offsets below are read from this layout rather than written by hand, so any alignment
     * padding that NativeLayout.structLayout puts between the int and the address is already
     * counted in the OFFSET$ constants.
     */
    public static final StructLayout LAYOUT = NativeLayout.structLayout(
        ValueLayout.JAVA_INT.withName("type"),
        ValueLayout.ADDRESS.withName("next"),
        ValueLayout.JAVA_LONG.withName("capabilities")
    );
    /**
     * BYTES is the stride between elements: every Ptr method turns an element index into a byte
     * offset by multiplying it by BYTES.
     */
    public static final long BYTES = LAYOUT.byteSize();
    public static final MemoryLayout.PathElement PATH$type = MemoryLayout.PathElement.groupElement("type");
    public static final MemoryLayout.PathElement PATH$next = MemoryLayout.PathElement.groupElement("next");
    public static final MemoryLayout.PathElement PATH$capabilities = MemoryLayout.PathElement.groupElement("capabilities");
    /**
     * These casts hold because each path selects a member declared above with the matching
     * ValueLayout or AddressLayout kind.
     */
    public static final ValueLayout.OfInt LAYOUT$type = (ValueLayout.OfInt) LAYOUT.select(PATH$type);
    public static final AddressLayout LAYOUT$next = (AddressLayout) LAYOUT.select(PATH$next);
    public static final ValueLayout.OfLong LAYOUT$capabilities = (ValueLayout.OfLong) LAYOUT.select(PATH$capabilities);
    public static final long SIZE$type = LAYOUT$type.byteSize();
    public static final long SIZE$next = LAYOUT$next.byteSize();
    public static final long SIZE$capabilities = LAYOUT$capabilities.byteSize();
    public static final long OFFSET$type = LAYOUT.byteOffset(PATH$type);
    public static final long OFFSET$next = LAYOUT.byteOffset(PATH$next);
    public static final long OFFSET$capabilities = LAYOUT.byteOffset(PATH$capabilities);

    /**
     * Only the type tag is set here, so the struct arrives tagged as
     * XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES2_FB; next and capabilities keep whatever the arena
     * gave.
     */
    public static XrSystemPassthroughProperties2FB allocate(Arena arena) {
        var ret = new XrSystemPassthroughProperties2FB(arena.allocate(LAYOUT));
        ret.type(XrStructureType.XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES2_FB);
        return ret;
    }

    /**
     * Tags each of the count elements one by one; a count of zero gives an empty Ptr and the loop
     * does nothing.
     */
    public static Ptr allocate(Arena arena, long count) {
        var ret = new Ptr(arena.allocate(LAYOUT, count));
        for (long i = 0L; i < count; i++) {
            ret.at(i).type(XrStructureType.XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES2_FB);
        }
        return ret;
    }

    /**
     * copyFrom copies all of src's bytes, including its type tag, over the tag that allocate just
     * wrote; it throws if src's segment is larger than BYTES.
     */
    public static XrSystemPassthroughProperties2FB clone(Arena arena, XrSystemPassthroughProperties2FB src) {
        var ret = XrSystemPassthroughProperties2FB.allocate(arena);
        ret.segment().copyFrom(src.segment());
        return ret;
    }

    /**
     * Writes the type tag again, for instances built straight over memory that did not come from
     * allocate.
     */
    public void autoInit() {
        type(XrStructureType.XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES2_FB);
    }

    @EnumType(XrStructureType.class)
    public int type() {
        return segment.get(LAYOUT$type, OFFSET$type);
    }

    public XrSystemPassthroughProperties2FB type(@EnumType(XrStructureType.class) int value) {
        segment.set(LAYOUT$type, OFFSET$type, value);
        return this;
    }

    @Pointer(comment="void*") @NotNull
    public MemorySegment next() {
        return segment.get(LAYOUT$next, OFFSET$next);
    }

    public XrSystemPassthroughProperties2FB next(@Pointer(comment="void*") @NotNull MemorySegment value) {
        segment.set(LAYOUT$next, OFFSET$next, value);
        return this;
    }

    /**
     * A null pointer is stored as MemorySegment.NULL, so the native side sees a null next.
     */
    public XrSystemPassthroughProperties2FB next(@Nullable IPointer pointer) {
        next(pointer != null ? pointer.segment() : MemorySegment.NULL);
        return this;
    }

    /**
     * Returns the raw 64-bit mask; bits are meant to be tested against
     * XrPassthroughCapabilityFlagsFB values.
     */
    @Bitmask(XrPassthroughCapabilityFlagsFB.class)
    public long capabilities() {
        return segment.get(LAYOUT$capabilities, OFFSET$capabilities);
    }

    public XrSystemPassthroughProperties2FB capabilities(@Bitmask(XrPassthroughCapabilityFlagsFB.class) long value) {
        segment.set(LAYOUT$capabilities, OFFSET$capabilities, value);
        return this;
    }

    @NotNull
    @Override
    public MemorySegment segment() {
        return segment;
    }

    /**
     * The element count is never stored: it comes from the segment's byte size each time.
     */
    @ValueBasedCandidate
    @UnsafeConstructor
    public record Ptr(
        @NotNull MemorySegment segment
    ) implements IXrSystemPassthroughProperties2FB, Iterable<XrSystemPassthroughProperties2FB> {
        /**
         * Integer division drops a partial element, so a segment of 2.5 × BYTES gives 2.
         */
        public long size() {
            return segment.byteSize() / BYTES;
        }

        /**
         * The slice starts at index × BYTES; asSlice throws IndexOutOfBoundsException when that
         * element is not fully inside the segment.
         */
        public @NotNull XrSystemPassthroughProperties2FB at(long index) {
            return new XrSystemPassthroughProperties2FB(segment.asSlice(
                index * BYTES,
                BYTES
            ));
        }

        /**
         * Hands the element view to consumer and returns this, so edits to several elements can be
         * chained.
         */
        public Ptr at(long index, @NotNull Consumer<@NotNull XrSystemPassthroughProperties2FB> consumer) {
            consumer.accept(at(index));
            return this;
        }

        /**
         * Copies value's bytes into place; value's segment must be no larger than BYTES, or
         * copyFrom throws.
         */
        public void write(long index, @NotNull XrSystemPassthroughProperties2FB value) {
            this.segment.asSlice(index * BYTES, BYTES).copyFrom(value.segment);
        }

        @SuppressWarnings("restricted")
        @Unsafe
        public @NotNull Ptr reinterpret(long newSize) {
            return new Ptr(segment.reinterpret(newSize * BYTES));
        }

        /**
         * Skips the first offset elements and keeps the rest up to the end of the segment.
         */
        public @NotNull Ptr offset(long offset) {
            return new Ptr(segment.asSlice(offset * BYTES));
        }

        /**
         * end is exclusive: start 1 and end 3 give a two-element view covering bytes BYTES to 3 ×
         * BYTES.
         */
        public @NotNull Ptr slice(long start, long end) {
            return new Ptr(segment.asSlice(start * BYTES, (end - start) * BYTES));
        }

        /**
         * Keeps elements 0 up to end − 1.
         */
        public Ptr slice(long end) {
            return new Ptr(segment.asSlice(0, end * BYTES));
        }

        /**
         * The array holds views that share this segment, not copies; the int cast limits it to
         * Integer.MAX_VALUE elements.
         */
        public XrSystemPassthroughProperties2FB[] toArray() {
            var ret = new XrSystemPassthroughProperties2FB[(int) size()];
            for (long i = 0L; i < this.size(); i++) {
                ret[(int) i] = at(i);
            }
            return ret;
        }

        @Override
        public @NotNull Iterator<XrSystemPassthroughProperties2FB> iterator() {
            return new Iter(this.segment());
        }

        @NotNull
        @Override
        public MemorySegment segment() {
            return segment;
        }

        /**
         * Walks the array by shrinking its own slice of the segment after each element, so it
         * needs no index.
         */
        private static final class Iter implements Iterator<XrSystemPassthroughProperties2FB> {
            private @NotNull MemorySegment segment;

            Iter(@NotNull MemorySegment segment) {
                this.segment = segment;
            }

            @Override
            public boolean hasNext() {
                // True while at least one whole element is left; trailing bytes shorter than BYTES
                // are skipped, as in size().
                return segment.byteSize() >= BYTES;
            }

            @Override
            public XrSystemPassthroughProperties2FB next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Takes the front element first, then moves the remaining view forward by one
                // stride.
                var ret = new XrSystemPassthroughProperties2FB(segment.asSlice(0, BYTES));
                segment = segment.asSlice(BYTES);
                return ret;
            }
        }
    }
}
