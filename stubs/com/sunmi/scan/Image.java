/*
 * Stand-in for the terminal maker's scan SDK, which is not served: a grey frame, one byte a pixel
 * row by row (the luminance plane of a camera preview frame), to be decoded by ImageScanner.
 */
package com.sunmi.scan;

public class Image {

    private final int width;
    private final int height;
    private final byte[] data;

    public Image(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getData() {
        return data;
    }
}
