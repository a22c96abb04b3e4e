package club.zalmerix.openxr.datatype;

import club.zalmerix.ffm.IPointer;

/**
 * A pointer to one XrSystemPassthroughProperties2FB or to an array of them.
 */
public interface IXrSystemPassthroughProperties2FB extends IPointer {
}
