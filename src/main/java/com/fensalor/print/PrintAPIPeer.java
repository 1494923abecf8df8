/*
 * Declares the drawing surface the print code paints through, leaving shapes, text, images,
 * clipping and pen state (colour, line width, line style, font) to subclasses. Two concrete
 * helpers are built only from those primitives. drawRect uses four drawLine calls. draw3DRect also
 * uses the colour and line-width getters and setters, so both follow whatever pen state the
 * subclass holds. getMapInfo gives a 1 by 1 mapping unless overridden, and draw3DRect divides by
 * its width.
 */
package com.fensalor.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;

public abstract class PrintAPIPeer {
    public PrintAPIPeer() {
    }

    public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    public abstract Dimension getTextSize(String text);

    public abstract Dimension getTextSize(FontX font, String text);

    public abstract void drawLine(int x1, int y1, int x2, int y2);

    public abstract void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    public abstract void drawString(String text, int x, int y);

    public abstract void setLineStyle(int style);

    public abstract int getLineStyle();

    /**
     * The left and top edges get one shade and the bottom and right edges the other, swapped when
     * raised is false.
     */
    public void draw3DRect(int x, int y, int width, int height, boolean raised) {
        // The pen width is read first because corner edges are shortened by it. With lw 10 at (0,
        // 0) and size 100 by 50, the top edge runs from x 10 to 90 and the right edge stops at y
        // 40.
        int lw = this.getLineWidth();
        if (lw == 0) {
            // a zero width means a hairline: use one point (35.28 HIMETRIC) scaled to the mapping
            lw = (int)(35.277779F / this.getMapInfo().width + 0.5F);
        }

        // With the default getMapInfo, the hairline case gives (int)(35.28 + 0.5) = 35. The
        // current colour is saved so the last step can restore it, leaving the caller's pen colour
        // unchanged afterwards.
        Color c = this.getColor();
        Color brighter = c.brighter();
        Color darker = c.darker();
        this.setColor(raised ? brighter : darker);
        this.drawLine(x, y, x, y + height);
        this.drawLine(x + lw, y, x + width - lw, y);
        this.setColor(raised ? darker : brighter);
        this.drawLine(x + lw, y + height, x + width, y + height);
        this.drawLine(x + width, y, x + width, y + height - lw);
        this.setColor(c);
    }

    public abstract void setROP2(int mode);

    public abstract void setBkColor(Color color);

    public abstract Color getBkColor();

    public abstract void fillOval(int x, int y, int width, int height);

    public abstract Rect getPageInfo();

    public abstract void drawStringEx(String text, int x, int y, Rectangle bounds, boolean clipped, boolean opaque);

    public abstract void drawPolygon(int[] xPoints, int[] yPoints, int nPoints);

    public abstract void drawImage(Image image, int x, int y);

    public abstract void drawImage(Image image, Rectangle bounds, boolean stretch);

    public abstract void setClip(int x, int y, int width, int height);

    public abstract void setLineWidth(int width);

    public abstract int getLineWidth();

    public abstract void fillPolygon(int[] xPoints, int[] yPoints, int nPoints);

    public abstract void clipRect(int x, int y, int width, int height);

    public abstract void fillRect(int x, int y, int width, int height);

    public abstract void drawOval(int x, int y, int width, int height);

    public abstract void setColor(Color color);

    public abstract Color getColor();

    /**
     * Returns a new Size on each call, so a caller may change it without affecting later calls.
     */
    public Size getMapInfo() {
        return new Size(1.0F, 1.0F);
    }

    public abstract void setTextAlign(int align);

    public abstract void setFont(FontX font);

    public abstract FontX getFont();

    public abstract int getTextAlign();

    public abstract void clearClip();

    public abstract void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    public abstract void clearRect(int x, int y, int width, int height);

    public abstract void dispose();

    public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

    public abstract void drawPolyline(int[] xPoints, int[] yPoints, int nPoints);

    public abstract boolean inPrintPreview();

    /**
     * Draws the outline as four separate lines in the current pen state, reaching x + w and y + h,
     * so each corner point is drawn by two lines. For (10, 10, 5, 5) the edges lie at x 10 and 15
     * and at y 10 and 15.
     */
    public void drawRect(int x, int y, int w, int h) {
        this.drawLine(x, y, x + w, y);
        this.drawLine(x + w, y, x + w, y + h);
        this.drawLine(x, y, x, y + h);
        this.drawLine(x, y + h, x + w, y + h);
    }
}
