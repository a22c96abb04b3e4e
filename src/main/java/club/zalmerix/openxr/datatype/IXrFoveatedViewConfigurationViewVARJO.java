package club.zalmerix.openxr.datatype;

import club.zalmerix.ffm.IPointer;

/**
 * A pointer to one XrFoveatedViewConfigurationViewVARJO or to an array of them.
 */
public interface IXrFoveatedViewConfigurationViewVARJO extends IPointer {
}
