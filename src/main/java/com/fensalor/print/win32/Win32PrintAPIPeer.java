package com.fensalor.print.win32;

import com.fensalor.print.FontX;
import com.fensalor.print.PrintAPI;
import com.fensalor.print.PrintAPIPeer;
import com.fensalor.print.PrintBase;
import com.fensalor.print.Rect;
import com.fensalor.print.Size;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * PrintAPIPeer that draws on a native device context identified by the int hdc. preparePage and
 * drawPage each build a fresh peer, wrap it in a PrintAPI, pass that to the PrintBase and then
 * dispose it. Disposal restores the device state saved in the constructor and deletes the pen and
 * font objects the peer created. Most drawing and attribute methods forward to static native
 * methods with hdc as the first argument. Setting colour, line width or style replaces the current
 * pen and deletes the old one. Images are drawn only when they are Win32Picture instances.
 */
public final class Win32PrintAPIPeer extends PrintAPIPeer {

    /**
     * Returns the page count from prn.prepare, or -1 if prepare throws. The finally block disposes
     * the API even then.
     */
    protected static int preparePage (PrintBase prn, int hdc, int width, int height,
 boolean inPrintPreview)
    {
        int pages = -1;

        PrintAPI api = new PrintAPI (new Win32PrintAPIPeer (hdc, width, height, inPrintPreview));
        try {
            pages = prn.prepare (api);
        }
        catch (Exception ex) {}
        finally {
            api.dispose();
        }
        return pages;
    }
    /**
     * Exceptions from onDraw are discarded, so a failing page draws partly or not at all without
     * reaching the caller; the API is disposed afterwards.
     */
    protected static void drawPage (PrintBase prn, int pageno, int hdc, int width, int height,
 boolean inPrintPreview)
    {
        PrintAPI api = new PrintAPI (new Win32PrintAPIPeer (hdc, width, height, inPrintPreview));
        try {
            prn.onDraw (pageno, api);
        }
        catch (Exception ex) {}
        api.dispose();
    }
    protected Win32PrintAPIPeer (int _hdc, int _width, int _height,  boolean inPrintPreview) {
        hdc        = _hdc;
        pagewidth  = _width;
        pageheight = _height;
        // The saved state is handed back to restoreDC in dispose.
        savedDC    = saveDC (hdc);
        m_inPrintPreview = inPrintPreview;
    }

    //// attributes ////

    public Size     getMapInfo () {return new Size (1.0f, 1.0f);}
    /**
     * The page always starts at the origin and spans the size given at construction.
     */
    public Rect     getPageInfo() {return new Rect (0,0,pagewidth,pageheight);}
    public Color    getColor () {return new Color (getColor (hdc));}
    /**
     * The native setter returns a new pen handle or 0, and newPen keeps the handle so it can be
     * deleted later.
     */
    public void     setColor (Color clr)   {newPen (setColor (hdc, clr.getRGB()));}
    public int      getLineWidth() {return getLineWidth (hdc);}
    public void     setLineWidth (int w)   {newPen (setLineWidth (hdc, w));}
    public int      getLineStyle() {return getLineStyle (hdc);}
    public void     setLineStyle (int type) {newPen (setLineStyle (hdc, type));}

    public Color    getBkColor() {return new Color (getBkColor (hdc));}
    public void     setBkColor (Color clr) {
        setBkColor (hdc, clr.getRGB());
    }
    /**
     * The font is read from the device once and then cached; setFont clears the cache so the next
     * call reads it again.
     */
    public FontX    getFont () {
        if (curFontObject == null) {
            curFontObject = getFont (hdc);
        }
        return curFontObject;
    }
    /**
     * A nonzero result is a new font object. It replaces the one this peer created earlier, which
     * is deleted, while a zero result leaves the current font and cache untouched.
     */
    public void     setFont (FontX      fnt)   {
        int newFont = setFont (hdc, fnt);
        if (newFont != 0) {
            if (curFont != 0) {
                deleteObject (curFont);
            }
            curFont = newFont;
            curFontObject = null;
        }
    }

    /**
     * Keeps only the most recent pen this peer created. Zero means no new pen was made, so the
     * current one is kept rather than deleted.
     */
    private void    newPen (int newPen) {
        if (newPen != 0) {
            if (curPen != 0) {
                deleteObject (curPen);
            }
            curPen = newPen;
        }
    }
    public int getTextAlign() {return getTextAlign (hdc);}
    public void setTextAlign (int flag) {setTextAlign (hdc, flag);}

    public void setROP2 (int rop2) {setROP2 (hdc, rop2);}

    // drawings /////

    public boolean inPrintPreview () {
        return m_inPrintPreview;
    }
    /**
     * Calling this again does nothing because hdc is zeroed at the end. The saved state is
     * restored before the created objects are deleted.
     */
    public void dispose() {
        if (hdc == 0) return;

        restoreDC (hdc, savedDC);
        if (curPen != 0) deleteObject (curPen);
        if (curFont != 0) deleteObject (curFont);
        if (curBrush != 0) deleteObject (curBrush);
        hdc = 0;
    }
    public void clearClip () {
        setClip (hdc, 0, 0, -1, -1);
    }
    ///// alias to native method ////

    public void drawOval (int x, int y, int w, int h)   {drawOval (hdc, x, y, w, h);}
    public void fillOval (int x, int y, int w, int h)   {fillOval (hdc, x, y, w, h);}
    public void drawLine (int x1, int y1, int x2, int y2) {drawLine (hdc, x1, y1, x2, y2);}
    public void drawRect (int x, int y, int w, int h) {drawRect (hdc, x, y, w, h);}
    /**
     * Draws the top and left edges in one shade and the bottom and right edges in the other,
     * brighter first when raised, then puts the original colour back. Each setColor call creates a
     * new pen and deletes the previous one.
     */
    public void draw3DRect (int x, int y, int w, int h, boolean raised) {
        int lw = getLineWidth();
        if (lw == 0) {
            // With a zero line width, 35.27778 / 1.0 + 0.5 = 35.78, which truncates to 35.
            lw = (int) (35.27778f / getMapInfo().width + 0.5f);
        }
        Color curColor = getColor();
        Color brighter = curColor.brighter();
        Color darker = curColor.darker();

        setColor (raised ? brighter : darker);
        drawLine (x, y, x, y + h);
        // The top edge is inset by lw at both ends so it does not overdraw the left edge.
        drawLine (x + lw, y, x + w - lw, y);
        setColor (raised ? darker : brighter);
        drawLine (x + lw, y + h, x + w, y + h);
        // The right edge stops lw short of the bottom edge.
        drawLine (x + w, y, x + w, y + h - lw);
        setColor (curColor);
    }
    public void drawArc (int x, int y, int w, int h, int a, int b) {drawArc (hdc, x, y, w, h, a, b);}
    public void fillArc (int x, int y, int w, int h, int a, int b) {fillArc (hdc, x, y, w, h, a, b);}
    public void drawRoundRect (int x, int y, int w, int h, int a, int b) {
        drawRoundRect (hdc, x, y, w, h, a, b);
    }
    public void fillRoundRect (int x, int y, int w, int h, int a, int b) {
        fillRoundRect (hdc, x, y, w, h, a, b);
    }
    public void drawPolygon (int xpts[], int ypts[], int npts) {drawPolygon (hdc, xpts, ypts, npts);}
    public void fillPolygon (int xpts[], int ypts[], int npts) {fillPolygon (hdc, xpts, ypts, npts);}
    public void drawPolyline (int xpts[], int ypts[], int npts) {drawPolyline (hdc, xpts, ypts, npts);}
    public void fillRect (int x, int y, int w, int h)   {fillRect (hdc, x, y, w, h);}
    public void clearRect (int x, int y, int w, int h)  {clearRect (hdc, x, y, w, h);}
    public void setClip (int x, int y, int w, int h)    {setClip (hdc, x, y, w, h);}
    public void clipRect (int x, int y, int w, int h)   {clipRect (hdc, x, y, w, h);}

    ///// String implementation ////

    public void drawStringEx (String str, int x, int y, Rectangle clip, boolean clipped, boolean opaque) {
        // clip must not be null; its fields are passed to the native call even when clipped is
        // false.
        drawStringEx (hdc, str, x, y, clip.x, clip.y, clip.width, clip.height, clipped, opaque);
    }
    public Dimension getTextSize (String str) {
        return getTextSize (hdc, null, str);
    }
    public Dimension getTextSize (FontX fnt, String str) {
        return getTextSize (hdc, fnt, str);
    }

    ///// Image implementation ////

    public void drawImage (Image img, int x, int y) {
        // Images that are not Win32Picture instances get handle 0 and are skipped without drawing
        // or an error.
        int handle = getImageHandle (img);
        if (handle != 0) {
            drawImage (hdc, handle, x, y);
        }
    }
    public void drawImage (Image img, Rectangle rect, boolean zoom) {
        int handle = getImageHandle (img);
        if (handle != 0) {
            drawImage (hdc, handle, rect.x, rect.y, rect.width, rect.height, zoom);
        }
    }
    private int getImageHandle (Image img) {
        if (img instanceof Win32Picture) {
            return ((Win32Picture)img).handle;
        }
        return 0;
    }
    ///// common String implementation ////

    public void drawString (String s, int x, int y) {
        drawString (hdc, s, x, y);
    }

    ///// native methods ////

    private static native void drawString   (int hdc, String s, int x, int y);
    private static native void drawStringEx (int hdc, String str, int x, int y, int cx, int cy, int cw, int ch, boolean clipped, boolean opaque);
    private static native Dimension getTextSize (int hdc, FontX fnt, String str);

    private static native void drawImage    (int hdc, int handle, int x, int y);
    private static native void drawImage    (int hdc, int handle, int x, int y, int w, int h, boolean zoom);


    private static native int getColor      (int hdc);
    private static native int setColor      (int hdc, int color);
    private static native int getLineWidth  (int hdc);
    private static native int setLineWidth  (int hdc, int width);
    private static native int setLineStyle  (int hdc, int type);
    private static native int getLineStyle  (int hdc);
    private static native void setBkColor   (int hdc, int color);
    private static native int getBkColor    (int hdc);
    private static native int setFont       (int hdc, FontX fnt);
    private static native FontX     getFont        (int hdc);
    private static native int getTextAlign  (int hdc);
    private static native void setTextAlign (int hdc, int type);
    private static native void setROP2      (int hdc, int rop2);
    /**
     * saveDC returns an int array that is stored and later given back to restoreDC.
     */
    private static native int[] saveDC (int hdc);
    private static native boolean restoreDC (int hdc, int savedDC[]);

    private static native void drawLine     (int hdc, int x1, int y1, int x2, int y2);
    private static native void drawOval     (int hdc, int x, int y, int w, int h);
    private static native void fillOval     (int hdc, int x, int y, int w, int h);
    private static native void drawRoundRect(int hdc, int x, int y, int w, int h, int a, int b);
    private static native void fillRoundRect(int hdc, int x, int y, int w, int h, int a, int b);
    private static native void drawRect     (int hdc, int x, int y, int w, int h);
    private static native void fillRect     (int hdc, int x, int y, int w, int h);
    private static native void drawArc      (int hdc, int x, int y, int w, int h, int a, int b);
    private static native void fillArc      (int hdc, int x, int y, int w, int h, int a, int b);
    private static native void drawPolyline (int hdc, int xpts[], int ypts[], int npts);
    private static native void drawPolygon  (int hdc, int xpts[], int ypts[], int npts);
    private static native void fillPolygon  (int hdc, int xpts[], int ypts[], int npts);
    private static native void clipRect     (int hdc, int x, int y, int w, int h);
    private static native void clearRect    (int hdc, int x, int y, int w, int h);

    private static native void setClip      (int hdc, int x, int y, int w, int h);
    private static native void deleteObject (int obj);

    ///// property ////

    protected int hdc;
    protected int pagewidth;
    protected int pageheight;
    protected boolean m_inPrintPreview;

    /**
     * Native objects owned by this peer and deleted in dispose; zero means none has been created.
     */
    private int curPen = 0;
    private int curFont = 0, curBrush = 0;
    private int[] savedDC = null;
    /**
     * Cached result of the native getFont, cleared whenever setFont creates a new font.
     */
    private FontX curFontObject = null;
}
