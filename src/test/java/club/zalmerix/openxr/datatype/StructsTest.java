/*
 * Tests the four struct wrappers against their C layouts. The checks cover offsets and sizes on
 * 64-bit, that allocate and autoInit write the type tag at offset 0, that getters and setters
 * reach the raw bytes at offset 16, and that next stores addresses. They also cover clone copying
 * into fresh memory, and the Ptr array views' indexing, slicing, resizing and iteration. Each test
 * works in an arena that is closed after it, and the each helper reads one field per element
 * through a Ptr's iterator.
 */
package club.zalmerix.openxr.datatype;

import static club.zalmerix.openxr.bitmask.XrFoveationDynamicFlagsHTC.XR_FOVEATION_DYNAMIC_CLEAR_FOV_ENABLED_BIT_HTC;
import static club.zalmerix.openxr.bitmask.XrFoveationDynamicFlagsHTC.XR_FOVEATION_DYNAMIC_LEVEL_ENABLED_BIT_HTC;
import static club.zalmerix.openxr.bitmask.XrPassthroughCapabilityFlagsFB.XR_PASSTHROUGH_CAPABILITY_BIT_FB;
import static club.zalmerix.openxr.bitmask.XrPassthroughCapabilityFlagsFB.XR_PASSTHROUGH_CAPABILITY_LAYER_DEPTH_BIT_FB;
import static club.zalmerix.openxr.enumtype.XrStructureType.XR_TYPE_FOVEATED_VIEW_CONFIGURATION_VIEW_VARJO;
import static club.zalmerix.openxr.enumtype.XrStructureType.XR_TYPE_FOVEATION_DYNAMIC_MODE_INFO_HTC;
import static club.zalmerix.openxr.enumtype.XrStructureType.XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES2_FB;
import static club.zalmerix.openxr.enumtype.XrStructureType.XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES_FB;
import static java.lang.foreign.ValueLayout.JAVA_INT;
import static java.lang.foreign.ValueLayout.JAVA_LONG;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import club.zalmerix.ffm.IPointer;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.ValueLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StructsTest {
    /**
     * JUnit creates a new instance for each test method by default, so every test gets its own
     * arena.
     */
    private final Arena arena = Arena.ofConfined();

    /**
     * Closing frees every segment the test allocated, so a wrapper kept past the test must not be
     * read.
     */
    @AfterEach
    void close() {
        arena.close();
    }

    @Test
    void layoutsMatchTheCStructs() {
        // The expected numbers assume 8-byte pointers; with 4-byte pointers next would sit
        // elsewhere, so the test is skipped there rather than failed.
        assumeTrue(ValueLayout.ADDRESS.byteSize() == 8, "64-bit");
        // Each array lists the offsets of type, next and the value field, then the struct size,
        // then the three field sizes. Here the 4-byte type at 0 is followed by 4 bytes of padding
        // so next aligns at 8, the int sits at 16, and 4 trailing bytes round 20 up to 24.
        assertArrayEquals(new long[] {0, 8, 16, 24, 4, 8, 4}, new long[] {
            XrSystemPassthroughPropertiesFB.OFFSET$type, XrSystemPassthroughPropertiesFB.OFFSET$next, XrSystemPassthroughPropertiesFB.OFFSET$supportsPassthrough, XrSystemPassthroughPropertiesFB.BYTES,
            XrSystemPassthroughPropertiesFB.SIZE$type, XrSystemPassthroughPropertiesFB.SIZE$next, XrSystemPassthroughPropertiesFB.SIZE$supportsPassthrough});
        // capabilities is 8 bytes at 16, so the struct ends at 24 with no trailing padding.
        assertArrayEquals(new long[] {0, 8, 16, 24, 4, 8, 8}, new long[] {
            XrSystemPassthroughProperties2FB.OFFSET$type, XrSystemPassthroughProperties2FB.OFFSET$next, XrSystemPassthroughProperties2FB.OFFSET$capabilities, XrSystemPassthroughProperties2FB.BYTES,
            XrSystemPassthroughProperties2FB.SIZE$type, XrSystemPassthroughProperties2FB.SIZE$next, XrSystemPassthroughProperties2FB.SIZE$capabilities});
        // Same shape as the first struct: an int at 16 plus 4 bytes of end padding gives 24.
        assertArrayEquals(new long[] {0, 8, 16, 24, 4, 8, 4}, new long[] {
            XrFoveatedViewConfigurationViewVARJO.OFFSET$type, XrFoveatedViewConfigurationViewVARJO.OFFSET$next, XrFoveatedViewConfigurationViewVARJO.OFFSET$foveatedRenderingActive, XrFoveatedViewConfigurationViewVARJO.BYTES,
            XrFoveatedViewConfigurationViewVARJO.SIZE$type, XrFoveatedViewConfigurationViewVARJO.SIZE$next, XrFoveatedViewConfigurationViewVARJO.SIZE$foveatedRenderingActive});
        // dynamicFlags is 8 bytes at 16, so the size is exactly 16 + 8 = 24.
        assertArrayEquals(new long[] {0, 8, 16, 24, 4, 8, 8}, new long[] {
            XrFoveationDynamicModeInfoHTC.OFFSET$type, XrFoveationDynamicModeInfoHTC.OFFSET$next, XrFoveationDynamicModeInfoHTC.OFFSET$dynamicFlags, XrFoveationDynamicModeInfoHTC.BYTES,
            XrFoveationDynamicModeInfoHTC.SIZE$type, XrFoveationDynamicModeInfoHTC.SIZE$next, XrFoveationDynamicModeInfoHTC.SIZE$dynamicFlags});
    }

    @Test
    void allocateAndAutoInitWriteTheTag() {
        // Reading JAVA_INT at offset 0 checks the raw tag, not the type() getter.
        assertEquals(XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES_FB, XrSystemPassthroughPropertiesFB.allocate(arena).segment().get(JAVA_INT, 0));
        assertEquals(XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES2_FB, XrSystemPassthroughProperties2FB.allocate(arena).segment().get(JAVA_INT, 0));
        assertEquals(XR_TYPE_FOVEATED_VIEW_CONFIGURATION_VIEW_VARJO, XrFoveatedViewConfigurationViewVARJO.allocate(arena).segment().get(JAVA_INT, 0));
        assertEquals(XR_TYPE_FOVEATION_DYNAMIC_MODE_INFO_HTC, XrFoveationDynamicModeInfoHTC.allocate(arena).segment().get(JAVA_INT, 0));

        // Arena memory is zero-filled, so the int at offset 0 starts at 0, and a tag found
        // afterwards was written by autoInit.
        var fb = new XrSystemPassthroughPropertiesFB(arena.allocate(24));
        fb.autoInit();
        assertEquals(XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES_FB, fb.segment().get(JAVA_INT, 0));
        var fb2 = new XrSystemPassthroughProperties2FB(arena.allocate(24));
        fb2.autoInit();
        assertEquals(XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES2_FB, fb2.segment().get(JAVA_INT, 0));
        var varjo = new XrFoveatedViewConfigurationViewVARJO(arena.allocate(24));
        varjo.autoInit();
        assertEquals(XR_TYPE_FOVEATED_VIEW_CONFIGURATION_VIEW_VARJO, varjo.segment().get(JAVA_INT, 0));
        var htc = new XrFoveationDynamicModeInfoHTC(arena.allocate(24));
        htc.autoInit();
        assertEquals(XR_TYPE_FOVEATION_DYNAMIC_MODE_INFO_HTC, htc.segment().get(JAVA_INT, 0));
    }

    @Test
    void fieldsReachNativeMemoryAndNextChainsByAddress() {
        // Setters return the struct, so each value is set in the same expression as the
        // allocation.
        var fb = XrSystemPassthroughPropertiesFB.allocate(arena).supportsPassthrough(1);
        var fb2 = XrSystemPassthroughProperties2FB.allocate(arena).capabilities(XR_PASSTHROUGH_CAPABILITY_BIT_FB);
        var varjos = XrFoveatedViewConfigurationViewVARJO.allocate(arena, 2);
        // at(0) views element 0 inside the array, so the write lands in the array's own memory.
        var varjo = varjos.at(0).foveatedRenderingActive(1);
        var htc = XrFoveationDynamicModeInfoHTC.allocate(arena).dynamicFlags(XR_FOVEATION_DYNAMIC_LEVEL_ENABLED_BIT_HTC);
        // The value field is read raw at offset 16: an int for the Bool32 fields and a long for
        // the flag fields.
        assertEquals(1, fb.segment().get(JAVA_INT, 16));
        assertEquals(1L, fb2.segment().get(JAVA_LONG, 16));
        assertEquals(1, varjo.segment().get(JAVA_INT, 16));
        assertEquals(1L, htc.segment().get(JAVA_LONG, 16));

        // what a runtime writes reads back: an XrBool32 with the top bit set reads negative
        fb.segment().set(JAVA_INT, 16, 0x80000001);
        // 0x1 | 0x4 stores 0x5, which capabilities() returns unchanged below.
        fb2.segment().set(JAVA_LONG, 16, XR_PASSTHROUGH_CAPABILITY_BIT_FB | XR_PASSTHROUGH_CAPABILITY_LAYER_DEPTH_BIT_FB);
        // 0x80000000 as a signed int is Integer.MIN_VALUE; the getter returns the raw bits with no
        // unsigned widening.
        varjo.segment().set(JAVA_INT, 16, 0x80000000);
        htc.segment().set(JAVA_LONG, 16, XR_FOVEATION_DYNAMIC_LEVEL_ENABLED_BIT_HTC | XR_FOVEATION_DYNAMIC_CLEAR_FOV_ENABLED_BIT_HTC);
        // 0x80000001 read as a signed int is -2147483647, that is -0x7fffffff.
        assertEquals(-0x7fffffff, fb.supportsPassthrough());
        assertEquals(0x5L, fb2.capabilities());
        assertEquals(Integer.MIN_VALUE, varjo.foveatedRenderingActive());
        assertEquals(0x3L, htc.dynamicFlags());

        // These calls form a ring fb to fb2 to varjos to htc and back to fb. next accepts any
        // IPointer, so structs of different types link together.
        fb.next(fb2);
        // Passing the array Ptr stores the address of its first element.
        fb2.next(varjos);
        varjo.next(htc);
        htc.next(fb);
        // The raw long at offset 8 is the next field, and it holds fb2's address.
        assertEquals(fb2.segment().address(), fb.segment().get(JAVA_LONG, 8));
        assertEquals(varjos.segment().address(), fb2.next().address());
        assertEquals(htc.segment().address(), varjo.next().address());
        assertEquals(fb.segment().address(), htc.next().address());

        // The cast picks which next setter a bare null goes to. Each call returns its struct, so
        // next() then reads back address 0.
        assertEquals(List.of(0L, 0L, 0L, 0L), List.of(
            fb.next((IPointer) null).next().address(), fb2.next((IPointer) null).next().address(),
            varjo.next((IPointer) null).next().address(), htc.next((IPointer) null).next().address()));
    }

    @Test
    void cloneCopiesEveryByteAndRejectsALongerSource() {
        var fb = XrSystemPassthroughPropertiesFB.allocate(arena).supportsPassthrough(1);
        var fb2 = XrSystemPassthroughProperties2FB.allocate(arena).capabilities(3);
        var varjo = XrFoveatedViewConfigurationViewVARJO.allocate(arena).foveatedRenderingActive(1);
        var htc = XrFoveationDynamicModeInfoHTC.allocate(arena).dynamicFlags(3);
        // type(1) to type(4) overwrite the tags with odd values, so every field differs from its
        // default and a missed byte would show in the comparison.
        fb.next(fb2).type(1);
        fb2.next(varjo).type(2);
        varjo.next(htc).type(3);
        htc.next(fb).type(4);
        // clone is expected to produce an equal, separately allocated copy, which assertCopy
        // checks.
        assertCopy(fb.segment(), XrSystemPassthroughPropertiesFB.clone(arena, fb).segment());
        assertCopy(fb2.segment(), XrSystemPassthroughProperties2FB.clone(arena, fb2).segment());
        assertCopy(varjo.segment(), XrFoveatedViewConfigurationViewVARJO.clone(arena, varjo).segment());
        assertCopy(htc.segment(), XrFoveationDynamicModeInfoHTC.clone(arena, htc).segment());

        // 25 bytes is one more than the 24-byte struct, and clone is expected to throw rather than
        // copy a prefix.
        MemorySegment longer = arena.allocate(25);
        assertThrows(IndexOutOfBoundsException.class, () -> XrSystemPassthroughPropertiesFB.clone(arena, new XrSystemPassthroughPropertiesFB(longer)));
        assertThrows(IndexOutOfBoundsException.class, () -> XrSystemPassthroughProperties2FB.clone(arena, new XrSystemPassthroughProperties2FB(longer)));
        assertThrows(IndexOutOfBoundsException.class, () -> XrFoveatedViewConfigurationViewVARJO.clone(arena, new XrFoveatedViewConfigurationViewVARJO(longer)));
        assertThrows(IndexOutOfBoundsException.class, () -> XrFoveationDynamicModeInfoHTC.clone(arena, new XrFoveationDynamicModeInfoHTC(longer)));
    }

    private static void assertCopy(MemorySegment source, MemorySegment copy) {
        // mismatch returns -1 only when both segments have the same size and identical bytes.
        assertEquals(-1, source.mismatch(copy));
        // A different address shows the clone allocated new memory rather than returning the
        // source segment.
        assertNotEquals(source.address(), copy.address());
    }

    @Test
    void systemPassthroughPropertiesFBArray() {
        // Each of the three elements gets its own tag, as the list of three tags confirms.
        var ptr = XrSystemPassthroughPropertiesFB.allocate(arena, 3);
        int tag = XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES_FB;
        assertEquals(List.of(tag, tag, tag), each(ptr, XrSystemPassthroughPropertiesFB::type));
        // at(1, consumer) applies the lambda to element 1 and returns the Ptr, so write(2, struct)
        // chains and copies a separate struct into element 2, giving 0, 1, 2.
        ptr.at(1, s -> s.supportsPassthrough(1)).write(2, XrSystemPassthroughPropertiesFB.allocate(arena).supportsPassthrough(2));
        assertEquals(List.of(0, 1, 2), each(ptr, XrSystemPassthroughPropertiesFB::supportsPassthrough));
        assertEquals(3, ptr.size());
        assertEquals(2, ptr.toArray()[2].supportsPassthrough());
        // offset(1) moves the start forward one element, so index 0 now reads the old element 1.
        assertEquals(1, ptr.offset(1).at(0).supportsPassthrough());
        // slice(1, 3) takes a start and an exclusive end, giving elements 1 and 2.
        assertEquals(List.of(1, 2), each(ptr.slice(1, 3), XrSystemPassthroughPropertiesFB::supportsPassthrough));
        // slice(2) with one argument takes the first two elements, giving 0 and 1.
        assertEquals(List.of(0, 1), each(ptr.slice(2), XrSystemPassthroughPropertiesFB::supportsPassthrough));
        // slice(1) keeps one element and reinterpret(3) widens the view back to three, so at(2)
        // reads the old element 2.
        assertEquals(2, ptr.slice(1).reinterpret(3).at(2).supportsPassthrough());
        // The slice is 2 * 24 + 4 = 52 bytes; size floors 52 / 24 to 2 and ignores the trailing 4
        // bytes.
        var partial = new XrSystemPassthroughPropertiesFB.Ptr(ptr.segment().asSlice(0, 2 * XrSystemPassthroughPropertiesFB.BYTES + 4));
        assertEquals(2, partial.size());
        assertEquals(List.of(0, 1), each(partial, XrSystemPassthroughPropertiesFB::supportsPassthrough));
        // A zero-element array yields no elements, and each still checks that next throws.
        assertEquals(0, each(XrSystemPassthroughPropertiesFB.allocate(arena, 0), XrSystemPassthroughPropertiesFB::type).size());
    }

    @Test
    void systemPassthroughProperties2FBArray() {
        // Mirrors the first array test for a long field, so the expected lists hold 0L, 1L and 2L.
        var ptr = XrSystemPassthroughProperties2FB.allocate(arena, 3);
        int tag = XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES2_FB;
        assertEquals(List.of(tag, tag, tag), each(ptr, XrSystemPassthroughProperties2FB::type));
        ptr.at(1, s -> s.capabilities(1)).write(2, XrSystemPassthroughProperties2FB.allocate(arena).capabilities(2));
        assertEquals(List.of(0L, 1L, 2L), each(ptr, XrSystemPassthroughProperties2FB::capabilities));
        assertEquals(3, ptr.size());
        assertEquals(2, ptr.toArray()[2].capabilities());
        assertEquals(1, ptr.offset(1).at(0).capabilities());
        assertEquals(List.of(1L, 2L), each(ptr.slice(1, 3), XrSystemPassthroughProperties2FB::capabilities));
        assertEquals(List.of(0L, 1L), each(ptr.slice(2), XrSystemPassthroughProperties2FB::capabilities));
        assertEquals(2, ptr.slice(1).reinterpret(3).at(2).capabilities());
        // 52 bytes again floor to two 24-byte elements.
        var partial = new XrSystemPassthroughProperties2FB.Ptr(ptr.segment().asSlice(0, 2 * XrSystemPassthroughProperties2FB.BYTES + 4));
        assertEquals(2, partial.size());
        assertEquals(List.of(0L, 1L), each(partial, XrSystemPassthroughProperties2FB::capabilities));
        assertEquals(0, each(XrSystemPassthroughProperties2FB.allocate(arena, 0), XrSystemPassthroughProperties2FB::type).size());
    }

    @Test
    void foveatedViewConfigurationViewVARJOArray() {
        // Same checks for the VARJO array, where the value is an int.
        var ptr = XrFoveatedViewConfigurationViewVARJO.allocate(arena, 3);
        int tag = XR_TYPE_FOVEATED_VIEW_CONFIGURATION_VIEW_VARJO;
        assertEquals(List.of(tag, tag, tag), each(ptr, XrFoveatedViewConfigurationViewVARJO::type));
        ptr.at(1, s -> s.foveatedRenderingActive(1)).write(2, XrFoveatedViewConfigurationViewVARJO.allocate(arena).foveatedRenderingActive(2));
        assertEquals(List.of(0, 1, 2), each(ptr, XrFoveatedViewConfigurationViewVARJO::foveatedRenderingActive));
        assertEquals(3, ptr.size());
        assertEquals(2, ptr.toArray()[2].foveatedRenderingActive());
        assertEquals(1, ptr.offset(1).at(0).foveatedRenderingActive());
        assertEquals(List.of(1, 2), each(ptr.slice(1, 3), XrFoveatedViewConfigurationViewVARJO::foveatedRenderingActive));
        assertEquals(List.of(0, 1), each(ptr.slice(2), XrFoveatedViewConfigurationViewVARJO::foveatedRenderingActive));
        assertEquals(2, ptr.slice(1).reinterpret(3).at(2).foveatedRenderingActive());
        // The partial view's trailing 4 bytes do not count as a third element.
        var partial = new XrFoveatedViewConfigurationViewVARJO.Ptr(ptr.segment().asSlice(0, 2 * XrFoveatedViewConfigurationViewVARJO.BYTES + 4));
        assertEquals(2, partial.size());
        assertEquals(List.of(0, 1), each(partial, XrFoveatedViewConfigurationViewVARJO::foveatedRenderingActive));
        assertEquals(0, each(XrFoveatedViewConfigurationViewVARJO.allocate(arena, 0), XrFoveatedViewConfigurationViewVARJO::type).size());
    }

    @Test
    void foveationDynamicModeInfoHTCArray() {
        // Same checks for the HTC array, where dynamicFlags is a long.
        var ptr = XrFoveationDynamicModeInfoHTC.allocate(arena, 3);
        int tag = XR_TYPE_FOVEATION_DYNAMIC_MODE_INFO_HTC;
        assertEquals(List.of(tag, tag, tag), each(ptr, XrFoveationDynamicModeInfoHTC::type));
        ptr.at(1, s -> s.dynamicFlags(1)).write(2, XrFoveationDynamicModeInfoHTC.allocate(arena).dynamicFlags(2));
        assertEquals(List.of(0L, 1L, 2L), each(ptr, XrFoveationDynamicModeInfoHTC::dynamicFlags));
        assertEquals(3, ptr.size());
        assertEquals(2, ptr.toArray()[2].dynamicFlags());
        assertEquals(1, ptr.offset(1).at(0).dynamicFlags());
        assertEquals(List.of(1L, 2L), each(ptr.slice(1, 3), XrFoveationDynamicModeInfoHTC::dynamicFlags));
        assertEquals(List.of(0L, 1L), each(ptr.slice(2), XrFoveationDynamicModeInfoHTC::dynamicFlags));
        assertEquals(2, ptr.slice(1).reinterpret(3).at(2).dynamicFlags());
        // 52 bytes give two whole elements, and the remainder is dropped.
        var partial = new XrFoveationDynamicModeInfoHTC.Ptr(ptr.segment().asSlice(0, 2 * XrFoveationDynamicModeInfoHTC.BYTES + 4));
        assertEquals(2, partial.size());
        assertEquals(List.of(0L, 1L), each(partial, XrFoveationDynamicModeInfoHTC::dynamicFlags));
        assertEquals(0, each(XrFoveationDynamicModeInfoHTC.allocate(arena, 0), XrFoveationDynamicModeInfoHTC::type).size());
    }

    /**
     * One field of every element, read through the Ptr's iterator, which must then be exhausted.
     */
    private static <S> List<Object> each(Iterable<S> ptr, Function<S, Object> field) {
        List<Object> values = new ArrayList<>();
        // An explicit iterator is used instead of for-each, so that next can be called once more
        // after hasNext turns false.
        Iterator<S> iterator = ptr.iterator();
        while (iterator.hasNext()) {
            values.add(field.apply(iterator.next()));
        }
        // Calling next past the end must throw NoSuchElementException rather than read past the
        // last element.
        assertThrows(NoSuchElementException.class, iterator::next);
        return values;
    }
}
