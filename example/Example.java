import static club.zalmerix.openxr.bitmask.XrFoveationDynamicFlagsHTC.XR_FOVEATION_DYNAMIC_CLEAR_FOV_ENABLED_BIT_HTC;
import static club.zalmerix.openxr.bitmask.XrFoveationDynamicFlagsHTC.XR_FOVEATION_DYNAMIC_LEVEL_ENABLED_BIT_HTC;
import static club.zalmerix.openxr.bitmask.XrPassthroughCapabilityFlagsFB.XR_PASSTHROUGH_CAPABILITY_BIT_FB;
import static club.zalmerix.openxr.bitmask.XrPassthroughCapabilityFlagsFB.XR_PASSTHROUGH_CAPABILITY_COLOR_BIT_FB;
import static club.zalmerix.openxr.enumtype.XrStructureType.XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES2_FB;

import club.zalmerix.openxr.datatype.XrFoveatedViewConfigurationViewVARJO;
import club.zalmerix.openxr.datatype.XrFoveationDynamicModeInfoHTC;
import club.zalmerix.openxr.datatype.XrSystemPassthroughProperties2FB;
import club.zalmerix.openxr.datatype.XrSystemPassthroughPropertiesFB;

import java.lang.foreign.Arena;
import java.lang.foreign.MemorySegment;

/**
 * Builds the structs a caller hands to an OpenXR runtime, writes into them what a runtime would
 * answer, and reads the answer back. Run it from the project's root after the build:
 * java --enable-native-access=ALL-UNNAMED -cp target/classes example/Example.java
 */
public class Example {
    public static void main(String[] args) {
        // A confined arena frees every segment at the end of the try block, and only this thread
        // may touch them.
        try (Arena arena = Arena.ofConfined()) {
            // The chain a caller hands to the system-properties query.
            XrSystemPassthroughPropertiesFB properties = XrSystemPassthroughPropertiesFB.allocate(arena);
            // The second struct is a separate allocation, and the first struct's next field holds
            // its address.
            properties.next(XrSystemPassthroughProperties2FB.allocate(arena));

            // The runtime's answer, written at the native offsets the way a runtime writes it.
            properties.segment().set(XrSystemPassthroughPropertiesFB.LAYOUT$supportsPassthrough, XrSystemPassthroughPropertiesFB.OFFSET$supportsPassthrough, 1);
            // reinterpret sizes the segment to one whole struct, whatever size next() returned, so
            // the write at OFFSET$capabilities falls inside its bounds.
            MemorySegment runtimeView = properties.next().reinterpret(XrSystemPassthroughProperties2FB.BYTES);
            // 0x1 | 0x2 gives 0x3, which the loop below prints as capabilities=0x3.
            runtimeView.set(XrSystemPassthroughProperties2FB.LAYOUT$capabilities, XrSystemPassthroughProperties2FB.OFFSET$capabilities,
                XR_PASSTHROUGH_CAPABILITY_BIT_FB | XR_PASSTHROUGH_CAPABILITY_COLOR_BIT_FB);

            // Following the chain back through next.
            System.out.printf("XrSystemPassthroughPropertiesFB: supportsPassthrough=%d%n", properties.supportsPassthrough());
            MemorySegment next = properties.next();
            // The walk stops at address zero; the second link's next field is never written, so it
            // ends the loop after one step.
            while (next.address() != 0) {
                // Each address is viewed as the 2FB type, so the tag check on the next line is
                // what stops a link of another type from being misread.
                XrSystemPassthroughProperties2FB link = new XrSystemPassthroughProperties2FB(next.reinterpret(XrSystemPassthroughProperties2FB.BYTES));
                if (link.type() != XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES2_FB) {
                    throw new IllegalStateException("unexpected type " + link.type());
                }
                System.out.printf("  next -> XrSystemPassthroughProperties2FB: capabilities=0x%x%n", link.capabilities());
                // Advances to the address this link holds, so a longer chain is followed link by
                // link.
                next = link.next();
            }

            // allocate tags each of the two elements, so both print type=1000121001.
            XrFoveatedViewConfigurationViewVARJO.Ptr views = XrFoveatedViewConfigurationViewVARJO.allocate(arena, 2);
            // views.segment() starts at element 0, so only the first element gets 1 and the second
            // prints 0.
            views.segment().set(XrFoveatedViewConfigurationViewVARJO.LAYOUT$foveatedRenderingActive, XrFoveatedViewConfigurationViewVARJO.OFFSET$foveatedRenderingActive, 1);
            int index = 0;
            // The iterator yields the elements in memory order, and index counts them from 0.
            for (XrFoveatedViewConfigurationViewVARJO view : views) {
                System.out.printf("XrFoveatedViewConfigurationViewVARJO[%d]: type=%d foveatedRenderingActive=%d%n", index++, view.type(), view.foveatedRenderingActive());
            }

            // The setter returns the struct, so allocation and the flag write chain; 0x1 | 0x2
            // stores 0x3.
            XrFoveationDynamicModeInfoHTC dynamicMode = XrFoveationDynamicModeInfoHTC.allocate(arena)
                .dynamicFlags(XR_FOVEATION_DYNAMIC_LEVEL_ENABLED_BIT_HTC | XR_FOVEATION_DYNAMIC_CLEAR_FOV_ENABLED_BIT_HTC);
            System.out.printf("XrFoveationDynamicModeInfoHTC: type=%d dynamicFlags=0x%x%n", dynamicMode.type(), dynamicMode.dynamicFlags());
        }
    }
}
