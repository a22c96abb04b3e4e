/*
 * Three single-bit long constants, 0x1, 0x2 and 0x4, that never overlap; the tests OR 0x1 with 0x4
 * and read back 0x5.
 */
package club.zalmerix.openxr.bitmask;

/**
 * Bits of XrSystemPassthroughProperties2FB.capabilities; combine them with bitwise OR.
 */
public final class XrPassthroughCapabilityFlagsFB {
    public static final long XR_PASSTHROUGH_CAPABILITY_BIT_FB = 0x1L;
    public static final long XR_PASSTHROUGH_CAPABILITY_COLOR_BIT_FB = 0x2L;
    public static final long XR_PASSTHROUGH_CAPABILITY_LAYER_DEPTH_BIT_FB = 0x4L;

    private XrPassthroughCapabilityFlagsFB() {
    }
}
