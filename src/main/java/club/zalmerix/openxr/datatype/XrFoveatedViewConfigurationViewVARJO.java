/*
 * Wraps one native struct of three fields (a structure-type int, a next address and a 32-bit
 * boolean) that lives in a MemorySegment, and Ptr wraps a contiguous array of such structs. The
 * layout constants are resolved once from LAYOUT. Every getter and setter reads or writes the
 * segment at those offsets, so the Java objects never cache field values. Factories allocate from
 * a caller's Arena and stamp the type field. Ptr hands out element views by slicing its segment in
 * steps of BYTES, and Iter walks the array by cutting off its front element.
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
import java.lang.foreign.MemoryLayout.PathElement;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.StructLayout;
import java.lang.foreign.ValueLayout;
import java.lang.foreign.ValueLayout.OfInt;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ValueBasedCandidate
@UnsafeConstructor
public record XrFoveatedViewConfigurationViewVARJO(@NotNull MemorySegment segment) implements IXrFoveatedViewConfigurationViewVARJO {
    /**
     * Field order here sets the native memory order, and all PATH$, LAYOUT$, SIZE$ and OFFSET$
     * constants below are derived from it. Offsets therefore follow whatever alignment the layout
     * carries instead of being hard-coded.
     */
    public static final StructLayout LAYOUT = NativeLayout.structLayout(
        ValueLayout.JAVA_INT.withName("type"),
        ValueLayout.ADDRESS.withName("next"),
        ValueLayout.JAVA_INT.withName("foveatedRenderingActive")
    );

    /**
     * This is the stride of one array element: size, at, write, slice and Iter all multiply or
     * divide by it.
     */
    public static final long BYTES = LAYOUT.byteSize();

    public static final PathElement PATH$type = PathElement.groupElement("type");
    public static final PathElement PATH$next = PathElement.groupElement("next");
    public static final PathElement PATH$foveatedRenderingActive = PathElement.groupElement("foveatedRenderingActive");

    public static final OfInt LAYOUT$type = (OfInt) LAYOUT.select(PATH$type);
    public static final AddressLayout LAYOUT$next = (AddressLayout) LAYOUT.select(PATH$next);
    public static final OfInt LAYOUT$foveatedRenderingActive = (OfInt) LAYOUT.select(PATH$foveatedRenderingActive);

    public static final long SIZE$type = LAYOUT$type.byteSize();
    public static final long SIZE$next = LAYOUT$next.byteSize();
    public static final long SIZE$foveatedRenderingActive = LAYOUT$foveatedRenderingActive.byteSize();

    public static final long OFFSET$type = LAYOUT.byteOffset(PATH$type);
    public static final long OFFSET$next = LAYOUT.byteOffset(PATH$next);
    public static final long OFFSET$foveatedRenderingActive = LAYOUT.byteOffset(PATH$foveatedRenderingActive);

    /**
     * Only the type tag is written here; next and foveatedRenderingActive are left as the arena
     * supplied them.
     */
    public static XrFoveatedViewConfigurationViewVARJO allocate(Arena arena) {
        XrFoveatedViewConfigurationViewVARJO ret = new XrFoveatedViewConfigurationViewVARJO(arena.allocate(LAYOUT));
        ret.type(XrStructureType.XR_TYPE_FOVEATED_VIEW_CONFIGURATION_VIEW_VARJO);
        return ret;
    }

    /**
     * Every element gets its type tag, so each slot of the returned Ptr starts out tagged; a count
     * of 0 yields an empty Ptr and the loop does not run.
     */
    public static Ptr allocate(Arena arena, long count) {
        Ptr ret = new Ptr(arena.allocate(LAYOUT, count));
        for (long i = 0; i < count; i++) {
            ret.at(i).type(XrStructureType.XR_TYPE_FOVEATED_VIEW_CONFIGURATION_VIEW_VARJO);
        }
        return ret;
    }

    /**
     * allocate stamps the type, but copyFrom then overwrites the whole struct with src's bytes,
     * including type and next, so the clone points at the same next chain as src.
     */
    public static XrFoveatedViewConfigurationViewVARJO clone(Arena arena, XrFoveatedViewConfigurationViewVARJO src) {
        XrFoveatedViewConfigurationViewVARJO ret = XrFoveatedViewConfigurationViewVARJO.allocate(arena);
        ret.segment.copyFrom(src.segment);
        return ret;
    }

    /**
     * Stamps the tag on a segment that came from the constructor rather than from allocate.
     */
    public void autoInit() {
        this.type(XrStructureType.XR_TYPE_FOVEATED_VIEW_CONFIGURATION_VIEW_VARJO);
    }

    public @EnumType(XrStructureType.class) int type() {
        return this.segment.get(LAYOUT$type, OFFSET$type);
    }

    public XrFoveatedViewConfigurationViewVARJO type(@EnumType(XrStructureType.class) int value) {
        this.segment.set(LAYOUT$type, OFFSET$type, value);
        return this;
    }

    /**
     * A plain ADDRESS layout yields a zero-length segment, so callers must reinterpret it before
     * reading through it.
     */
    public @Pointer(comment = "void*") @NotNull MemorySegment next() {
        return this.segment.get(LAYOUT$next, OFFSET$next);
    }

    public XrFoveatedViewConfigurationViewVARJO next(@Pointer(comment="void*") @NotNull MemorySegment value) {
        this.segment.set(LAYOUT$next, OFFSET$next, value);
        return this;
    }

    /**
     * A null argument stores MemorySegment.NULL, which ends the chain.
     */
    public XrFoveatedViewConfigurationViewVARJO next(@Nullable IPointer pointer) {
        this.next(pointer != null ? pointer.segment() : MemorySegment.NULL);
        return this;
    }

    /**
     * The raw 32-bit value is returned with no conversion to a Java boolean.
     */
    public @NativeType("XrBool32") @Unsigned int foveatedRenderingActive() {
        return this.segment.get(LAYOUT$foveatedRenderingActive, OFFSET$foveatedRenderingActive);
    }

    public XrFoveatedViewConfigurationViewVARJO foveatedRenderingActive(@NativeType("XrBool32") @Unsigned int value) {
        this.segment.set(LAYOUT$foveatedRenderingActive, OFFSET$foveatedRenderingActive, value);
        return this;
    }

    @Override
    public @NotNull MemorySegment segment() {
        return this.segment;
    }

    @ValueBasedCandidate
    @UnsafeConstructor
    public record Ptr(@NotNull MemorySegment segment) implements IXrFoveatedViewConfigurationViewVARJO, Iterable<XrFoveatedViewConfigurationViewVARJO> {
        /**
         * Counts only whole elements, because integer division drops trailing bytes: a segment
         * holding two and a half elements' bytes reports 2.
         */
        public long size() {
            return this.segment.byteSize() / XrFoveatedViewConfigurationViewVARJO.BYTES;
        }

        /**
         * The result is a view, not a copy, so its setters write into this array; an index past
         * the end makes asSlice throw IndexOutOfBoundsException.
         */
        public @NotNull XrFoveatedViewConfigurationViewVARJO at(long index) {
            return new XrFoveatedViewConfigurationViewVARJO(this.segment.asSlice(index * XrFoveatedViewConfigurationViewVARJO.BYTES, XrFoveatedViewConfigurationViewVARJO.BYTES));
        }

        public Ptr at(long index, @NotNull Consumer<@NotNull XrFoveatedViewConfigurationViewVARJO> consumer) {
            consumer.accept(this.at(index));
            return this;
        }

        /**
         * Copies value's bytes into slot index, so later changes to value do not reach the array.
         */
        public void write(long index, @NotNull XrFoveatedViewConfigurationViewVARJO value) {
            this.segment.asSlice(index * XrFoveatedViewConfigurationViewVARJO.BYTES, XrFoveatedViewConfigurationViewVARJO.BYTES).copyFrom(value.segment);
        }

        /**
         * newSize counts elements, not bytes: reinterpret(3) gives 3 * BYTES bytes from the same
         * address. MemorySegment.reinterpret is a restricted method, and nothing checks that this
         * much memory exists.
         */
        @Unsafe
        public @NotNull Ptr reinterpret(long newSize) {
            return new Ptr(this.segment.reinterpret(newSize * XrFoveatedViewConfigurationViewVARJO.BYTES));
        }

        /**
         * Skips the first offset elements and keeps the rest, up to the end of the segment.
         */
        public @NotNull Ptr offset(long offset) {
            return new Ptr(this.segment.asSlice(offset * XrFoveatedViewConfigurationViewVARJO.BYTES));
        }

        /**
         * end is exclusive, so slice(1, 3) covers elements 1 and 2; an end below start gives a
         * negative length, and asSlice throws.
         */
        public @NotNull Ptr slice(long start, long end) {
            return new Ptr(this.segment.asSlice(start * XrFoveatedViewConfigurationViewVARJO.BYTES, (end - start) * XrFoveatedViewConfigurationViewVARJO.BYTES));
        }

        public Ptr slice(long end) {
            return new Ptr(this.segment.asSlice(0, end * XrFoveatedViewConfigurationViewVARJO.BYTES));
        }

        /**
         * Each entry is a live view into this segment, so the array shares memory with the Ptr.
         */
        public XrFoveatedViewConfigurationViewVARJO[] toArray() {
            XrFoveatedViewConfigurationViewVARJO[] ret = new XrFoveatedViewConfigurationViewVARJO[(int) this.size()];
            for (long i = 0; i < this.size(); i++) {
                ret[(int) i] = this.at(i);
            }
            return ret;
        }

        @Override
        public @NotNull Iterator<XrFoveatedViewConfigurationViewVARJO> iterator() {
            return new Iter(this.segment());
        }

        @Override
        public @NotNull MemorySegment segment() {
            return segment;
        }

        /**
         * Keeps the unread tail of the array and shrinks it by one element on each next call, so
         * no index is needed.
         */
        private static final class Iter implements Iterator<XrFoveatedViewConfigurationViewVARJO> {
            private @NotNull MemorySegment segment;

            Iter(@NotNull MemorySegment segment) {
                this.segment = segment;
            }

            @Override
            public boolean hasNext() {
                // Stops once fewer than BYTES bytes remain, which skips a trailing partial element
                // just as size() does.
                return this.segment.byteSize() >= XrFoveatedViewConfigurationViewVARJO.BYTES;
            }

            @Override
            public XrFoveatedViewConfigurationViewVARJO next() {
                if (!this.hasNext()) {
                    throw new NoSuchElementException();
                }
                // The front element is sliced off before the field is replaced; reversing the two
                // steps would skip the first element.
                XrFoveatedViewConfigurationViewVARJO ret = new XrFoveatedViewConfigurationViewVARJO(this.segment.asSlice(0, XrFoveatedViewConfigurationViewVARJO.BYTES));
                this.segment = this.segment.asSlice(XrFoveatedViewConfigurationViewVARJO.BYTES);
                return ret;
            }
        }
    }
}
