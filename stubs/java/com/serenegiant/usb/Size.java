// Stand-in for the unpublished UVC camera library (com.serenegiant.usb, UVCCamera): only the members this app calls.
package com.serenegiant.usb;

/**
 * One preview size a camera offers.
 */
public class Size {
    /**
     * Pixel format or descriptor subtype of the format the size belongs to.
     */
    public final int type;
    /**
     * Frame descriptor subtype (0 where not applicable).
     */
    public final int frame_type;
    /**
     * Position of the size in the camera's own list.
     */
    public final int index;
    public final int width;
    public final int height;

    public Size(int type, int frameType, int index, int width, int height) {
        this.type = type;
        this.frame_type = frameType;
        this.index = index;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Size)) {
            return false;
        }
        Size other = (Size) o;
        return type == other.type && frame_type == other.frame_type && index == other.index
                && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return ((((type * 31) + frame_type) * 31 + index) * 31 + width) * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
