/*
 * Image backed by a native picture: the pointer from the loader and a handle derived from it at
 * construction. Width and height come from native calls on the handle, while graphics, source and
 * properties are not provided and return null. release frees the native picture, and finalize
 * calls it too.
 */
package com.fensalor.print.win32;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

public final class Win32Picture extends Image {

    public int getHeight (ImageObserver observer) {
        return getPictureHeight (handle);
    }
    public int getWidth (ImageObserver observer) {
        return getPictureWidth (handle);
    }
    public void flush () {}
    public Graphics getGraphics() {
        return null;
    }
    public ImageProducer getSource() {
        return null;
    }
    /**
     * Frees the native picture once; finalize calls it again, which then does nothing.
     */
    public void release() {if (ptr != 0) releasePicture (ptr); ptr = 0;}
    public Object getProperty(String name, ImageObserver observer) {
        return null;
    }
    protected Win32Picture (int _ptr) {
        ptr     = _ptr;
        // The handle is what Win32PrintAPIPeer passes to its native image drawing; the pointer is
        // kept only for release.
        handle = getPictureHandle (ptr);
    }

    //// property /////

    protected int ptr;
    protected int handle;

    //// native Methods ////

    private static native int getPictureHandle (int ptr);
    private static native int releasePicture   (int ptr);
    private static native int getPictureWidth  (int handle);
    private static native int getPictureHeight (int handle);
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }
}
