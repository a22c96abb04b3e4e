package club.zalmerix.openxr.datatype;

import club.zalmerix.ffm.IPointer;

/**
 * A pointer to one XrFoveationDynamicModeInfoHTC or to an array of them.
 */
public interface IXrFoveationDynamicModeInfoHTC extends IPointer {
}
