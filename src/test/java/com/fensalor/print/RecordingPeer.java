/*
 * A PrintAPIPeer that draws nothing. drawLine, drawRect, clearRect, drawString and drawStringEx
 * append a text line to calls, and the other drawing methods do nothing. Colour, font, line width
 * and alignment keep what was set; line style and background colour always read as 0 and white.
 * Tests choose the device scale and the printable area through the constructor.
 */
package com.fensalor.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/** A device for in-process tests: records each drawing call as a line, keeps colour, font and width. */
public class RecordingPeer extends PrintAPIPeer {
    /**
     * Public so tests can read the newest entry.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * HIMETRIC per device unit across and down, returned by getMapInfo.
     */
    private final Size map;
    private final Rect page;
    private Color color = Color.black;
    private FontX font = new FontX("System", 0, 10);
    private int width, align;

    public RecordingPeer(Size map, Rect page) {
        this.map = map;
        this.page = page;
    }

    private void rec(String s) {
        // The suffix is the colour's hex RGB and the font size. Masking drops the alpha, and the
        // hex is not padded, so black shows as "0".
        calls.add(s + " | " + Integer.toHexString(color.getRGB() & 0xffffff) + " " + font.size);
    }

    public Size getMapInfo() { return map; }
    public Rect getPageInfo() { return page; }
    public Dimension getTextSize(String text) { return getTextSize(font, text); }
    public Dimension getTextSize(FontX f, String text) {
        // Converts the point size to HIMETRIC, divides by the vertical scale and rounds half up.
        // For example, 10 points with a scale of 4 gives 352.78 / 4 + 0.5 = 88.69, or 88.
        int h = (int) (f.size * 2540 / 72 / map.height + 0.5f);
        // Each character is half the height wide, so "ab" with a height of 88 is 88 wide.
        return new Dimension(text.length() * h / 2, h);
    }
    public void drawLine(int x1, int y1, int x2, int y2) { rec("drawLine " + x1 + " " + y1 + " " + x2 + " " + y2); }
    public void drawRect(int x, int y, int w, int h) { rec("drawRect " + x + " " + y + " " + w + " " + h); }
    public void clearRect(int x, int y, int w, int h) { rec("clearRect " + x + " " + y + " " + w + " " + h); }
    public void drawString(String s, int x, int y) { rec("drawString " + s + " " + x + " " + y); }
    /**
     * The two boolean arguments are not recorded.
     */
    public void drawStringEx(String s, int x, int y, Rectangle r, boolean a, boolean b) {
        rec("drawStringEx " + s + " " + x + " " + y + " in " + r.x + " " + r.y + " " + r.width + " " + r.height);
    }
    public void setColor(Color c) { color = c; }
    public Color getColor() { return color; }
    public void setFont(FontX f) { font = f; }
    public FontX getFont() { return font; }
    public void setLineWidth(int w) { width = w; }
    public int getLineWidth() { return width; }
    public void setTextAlign(int a) { align = a; }
    public int getTextAlign() { return align; }
    public void fillRoundRect(int x, int y, int w, int h, int a, int b) { }
    public void drawArc(int x, int y, int w, int h, int a, int b) { }
    public void setLineStyle(int style) { }
    public int getLineStyle() { return 0; }
    public void setROP2(int mode) { }
    public void setBkColor(Color c) { }
    public Color getBkColor() { return Color.white; }
    public void fillOval(int x, int y, int w, int h) { }
    public void drawPolygon(int[] xs, int[] ys, int n) { }
    public void drawImage(Image image, int x, int y) { }
    public void drawImage(Image image, Rectangle r, boolean stretch) { }
    public void setClip(int x, int y, int w, int h) { }
    public void fillPolygon(int[] xs, int[] ys, int n) { }
    public void clipRect(int x, int y, int w, int h) { }
    public void fillRect(int x, int y, int w, int h) { }
    public void drawOval(int x, int y, int w, int h) { }
    public void clearClip() { }
    public void fillArc(int x, int y, int w, int h, int a, int b) { }
    public void dispose() { }
    public void drawRoundRect(int x, int y, int w, int h, int a, int b) { }
    public void drawPolyline(int[] xs, int[] ys, int n) { }
    public boolean inPrintPreview() { return false; }
}
