/*
 * Three long constants, 0x1, 0x2 and 0x4, each a single distinct bit, so an OR such as 0x1 | 0x2 =
 * 0x3 loses none of them.
 */
package club.zalmerix.openxr.bitmask;

/**
 * Bits of XrFoveationDynamicModeInfoHTC.dynamicFlags; combine them with bitwise OR.
 */
public final class XrFoveationDynamicFlagsHTC {
    public static final long XR_FOVEATION_DYNAMIC_LEVEL_ENABLED_BIT_HTC = 0x1L;
    public static final long XR_FOVEATION_DYNAMIC_CLEAR_FOV_ENABLED_BIT_HTC = 0x2L;
    public static final long XR_FOVEATION_DYNAMIC_FOCAL_CENTER_OFFSET_ENABLED_BIT_HTC = 0x4L;

    private XrFoveationDynamicFlagsHTC() {
    }
}
