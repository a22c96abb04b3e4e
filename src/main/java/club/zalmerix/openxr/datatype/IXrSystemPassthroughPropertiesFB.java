package club.zalmerix.openxr.datatype;

import club.zalmerix.ffm.IPointer;

/**
 * A pointer to one XrSystemPassthroughPropertiesFB or to an array of them.
 */
public interface IXrSystemPassthroughPropertiesFB extends IPointer {
}
