/* Stand-in for pdfium-android's SizeF, whose native library can't run on this JVM host (the pages
 * are rendered with PDFBox instead): a width and height in fractional pixels. */
package com.shockwave.pdfium.util;

public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
