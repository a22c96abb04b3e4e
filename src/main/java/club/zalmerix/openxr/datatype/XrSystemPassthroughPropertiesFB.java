/*
 * Lets Java code read and write a native struct kept in a MemorySegment, with the layout giving an
 * int type tag, a next pointer and an int supportsPassthrough flag. The allocate factories tag new
 * memory with XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES_FB, and clone copies a whole struct into a new
 * one. The field accessors use offsets and value layouts taken once from LAYOUT. The nested Ptr
 * views a segment as back-to-back elements BYTES apart and offers indexed access, slices and an
 * iterator. None of these views copy memory, so they stay valid only as long as the arena that
 * owns the segment.
 */
package club.zalmerix.openxr.datatype;

import club.zalmerix.ffm.IPointer;
import club.zalmerix.ffm.NativeLayout;
import club.zalmerix.ffm.annotation.EnumType;
import club.zalmerix.ffm.annotation.NativeType;
import club.zalmerix.ffm.annotation.Pointer;
import club.zalmerix.ffm.annotation.Unsafe;
import club.zalmerix.ffm.annotation.UnsafeConstructor;
import club.zalmerix.ffm.annotation.Unsigned;
import club.zalmerix.ffm.annotation.ValueBasedCandidate;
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
public record XrSystemPassthroughPropertiesFB(
    @NotNull MemorySegment segment
) implements IXrSystemPassthroughPropertiesFB {
    /**
     * Offsets come from this layout, so any alignment padding NativeLayout.structLayout adds
     * before the address field or at the end is reflected in OFFSET$ and BYTES.
     */
    public static final StructLayout LAYOUT = NativeLayout.structLayout(
        ValueLayout.JAVA_INT.withName("type"),
        ValueLayout.ADDRESS.withName("next"),
        ValueLayout.JAVA_INT.withName("supportsPassthrough")
    );
    /**
     * BYTES includes any trailing padding, so index × BYTES lands on the start of each element in
     * a packed native array.
     */
    public static final long BYTES = LAYOUT.byteSize();
    public static final MemoryLayout.PathElement PATH$type = MemoryLayout.PathElement.groupElement("type");
    public static final MemoryLayout.PathElement PATH$next = MemoryLayout.PathElement.groupElement("next");
    public static final MemoryLayout.PathElement PATH$supportsPassthrough = MemoryLayout.PathElement.groupElement("supportsPassthrough");
    /**
     * The casts are safe because each selected member was declared above with exactly that layout
     * kind.
     */
    public static final ValueLayout.OfInt LAYOUT$type = (ValueLayout.OfInt) LAYOUT.select(PATH$type);
    public static final AddressLayout LAYOUT$next = (AddressLayout) LAYOUT.select(PATH$next);
    public static final ValueLayout.OfInt LAYOUT$supportsPassthrough = (ValueLayout.OfInt) LAYOUT.select(PATH$supportsPassthrough);
    public static final long SIZE$type = LAYOUT$type.byteSize();
    public static final long SIZE$next = LAYOUT$next.byteSize();
    public static final long SIZE$supportsPassthrough = LAYOUT$supportsPassthrough.byteSize();
    public static final long OFFSET$type = LAYOUT.byteOffset(PATH$type);
    public static final long OFFSET$next = LAYOUT.byteOffset(PATH$next);
    public static final long OFFSET$supportsPassthrough = LAYOUT.byteOffset(PATH$supportsPassthrough);

    /**
     * Sets only the type tag; next and supportsPassthrough are left as the arena supplied them.
     */
    public static XrSystemPassthroughPropertiesFB allocate(Arena arena) {
        var ret = new XrSystemPassthroughPropertiesFB(arena.allocate(LAYOUT));
        ret.type(XrStructureType.XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES_FB);
        return ret;
    }

    /**
     * Each of the count elements gets its own type tag; a count of 0 gives an empty array view.
     */
    public static Ptr allocate(Arena arena, long count) {
        var ret = new Ptr(arena.allocate(LAYOUT, count));
        for (long i = 0L; i < count; i++) {
            ret.at(i).type(XrStructureType.XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES_FB);
        }
        return ret;
    }

    /**
     * The copy overwrites everything, including the tag allocate just set, with src's bytes;
     * copyFrom throws if src's segment is larger than BYTES.
     */
    public static XrSystemPassthroughPropertiesFB clone(Arena arena, XrSystemPassthroughPropertiesFB src) {
        var ret = XrSystemPassthroughPropertiesFB.allocate(arena);
        ret.segment().copyFrom(src.segment());
        return ret;
    }

    /**
     * Restores the expected type tag on memory that did not come through allocate.
     */
    public void autoInit() {
        type(XrStructureType.XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES_FB);
    }

    @EnumType(XrStructureType.class)
    public int type() {
        return segment.get(LAYOUT$type, OFFSET$type);
    }

    public XrSystemPassthroughPropertiesFB type(@EnumType(XrStructureType.class) int value) {
        segment.set(LAYOUT$type, OFFSET$type, value);
        return this;
    }

    @Pointer(comment="void*") @NotNull
    public MemorySegment next() {
        return segment.get(LAYOUT$next, OFFSET$next);
    }

    public XrSystemPassthroughPropertiesFB next(@Pointer(comment="void*") @NotNull MemorySegment value) {
        segment.set(LAYOUT$next, OFFSET$next, value);
        return this;
    }

    /**
     * Stores MemorySegment.NULL when pointer is null, so the chain ends at this struct.
     */
    public XrSystemPassthroughPropertiesFB next(@Nullable IPointer pointer) {
        next(pointer != null ? pointer.segment() : MemorySegment.NULL);
        return this;
    }

    /**
     * The value is an XrBool32 held in a Java int; it is passed through as-is, with no conversion
     * to boolean.
     */
    @NativeType("XrBool32") @Unsigned
    public int supportsPassthrough() {
        return segment.get(LAYOUT$supportsPassthrough, OFFSET$supportsPassthrough);
    }

    public XrSystemPassthroughPropertiesFB supportsPassthrough(@NativeType("XrBool32") @Unsigned int value) {
        segment.set(LAYOUT$supportsPassthrough, OFFSET$supportsPassthrough, value);
        return this;
    }

    @NotNull
    @Override
    public MemorySegment segment() {
        return segment;
    }

    /**
     * Holds no count of its own; how many elements it has follows from the segment length.
     */
    @ValueBasedCandidate
    @UnsafeConstructor
    public record Ptr(
        @NotNull MemorySegment segment
    ) implements IXrSystemPassthroughPropertiesFB, Iterable<XrSystemPassthroughPropertiesFB> {
        /**
         * Rounds down: a segment a few bytes longer than 3 × BYTES still reports 3.
         */
        public long size() {
            return segment.byteSize() / BYTES;
        }

        /**
         * Returns a view of exactly BYTES bytes at index × BYTES; an index past the end makes
         * asSlice throw IndexOutOfBoundsException.
         */
        public @NotNull XrSystemPassthroughPropertiesFB at(long index) {
            return new XrSystemPassthroughPropertiesFB(segment.asSlice(
                index * BYTES,
                BYTES
            ));
        }

        /**
         * Lets a caller edit one element in place and keep chaining on the same Ptr.
         */
        public Ptr at(long index, @NotNull Consumer<@NotNull XrSystemPassthroughPropertiesFB> consumer) {
            consumer.accept(at(index));
            return this;
        }

        /**
         * value's segment must be no larger than BYTES, or copyFrom throws; the copy replaces the
         * whole element, tag included.
         */
        public void write(long index, @NotNull XrSystemPassthroughPropertiesFB value) {
            this.segment.asSlice(index * BYTES, BYTES).copyFrom(value.segment);
        }

        @SuppressWarnings("restricted")
        @Unsafe
        public @NotNull Ptr reinterpret(long newSize) {
            return new Ptr(segment.reinterpret(newSize * BYTES));
        }

        /**
         * offset is in elements; the new view runs from offset × BYTES to the end of the segment.
         */
        public @NotNull Ptr offset(long offset) {
            return new Ptr(segment.asSlice(offset * BYTES));
        }

        /**
         * The view covers start up to but not including end, for example start 2 and end 5 give
         * three elements.
         */
        public @NotNull Ptr slice(long start, long end) {
            return new Ptr(segment.asSlice(start * BYTES, (end - start) * BYTES));
        }

        /**
         * Same as slice(0, end).
         */
        public Ptr slice(long end) {
            return new Ptr(segment.asSlice(0, end * BYTES));
        }

        /**
         * The returned objects are views over this segment, so changing them writes to native
         * memory; a size above Integer.MAX_VALUE would not fit the int cast.
         */
        public XrSystemPassthroughPropertiesFB[] toArray() {
            var ret = new XrSystemPassthroughPropertiesFB[(int) size()];
            for (long i = 0L; i < this.size(); i++) {
                ret[(int) i] = at(i);
            }
            return ret;
        }

        @Override
        public @NotNull Iterator<XrSystemPassthroughPropertiesFB> iterator() {
            return new Iter(this.segment());
        }

        @NotNull
        @Override
        public MemorySegment segment() {
            return segment;
        }

        /**
         * Keeps a shrinking copy of the segment reference, so iterating never changes the Ptr it
         * came from.
         */
        private static final class Iter implements Iterator<XrSystemPassthroughPropertiesFB> {
            private @NotNull MemorySegment segment;

            Iter(@NotNull MemorySegment segment) {
                this.segment = segment;
            }

            @Override
            public boolean hasNext() {
                // Stops once fewer than BYTES bytes are left, which matches the rounding in
                // size().
                return segment.byteSize() >= BYTES;
            }

            @Override
            public XrSystemPassthroughPropertiesFB next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Slices off the current element, then moves the view forward by BYTES for the
                // next call.
                var ret = new XrSystemPassthroughPropertiesFB(segment.asSlice(0, BYTES));
                segment = segment.asSlice(BYTES);
                return ret;
            }
        }
    }
}
