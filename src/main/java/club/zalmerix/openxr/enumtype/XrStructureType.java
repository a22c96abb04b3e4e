package club.zalmerix.openxr.enumtype;

/**
 * Values of the OpenXR XrStructureType enumeration: the tag in every struct's type field.
 */
public final class XrStructureType {
    /**
     * allocate and autoInit write these into the int at offset 0. The values must equal the native
     * enumeration's.
     */
    public static final int XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES_FB = 1000118000;
    public static final int XR_TYPE_SYSTEM_PASSTHROUGH_PROPERTIES2_FB = 1000118006;
    public static final int XR_TYPE_FOVEATED_VIEW_CONFIGURATION_VIEW_VARJO = 1000121001;
    public static final int XR_TYPE_FOVEATION_DYNAMIC_MODE_INFO_HTC = 1000318001;

    private XrStructureType() {
    }
}
