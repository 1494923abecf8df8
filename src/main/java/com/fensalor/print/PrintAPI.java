/*
 * Drawing layer that takes coordinates in a chosen logical unit, converts them to the device
 * integers its PrintAPIPeer expects, and forwards each call. Lengths go through mapwidth or
 * mapheight, and positions go through mapx or mapy, which add the view origin, scale by ratex and
 * ratey, and add the page offset. The constructor reads unit and page data from the peer and
 * starts in HIMETRIC, and setMapMode and setViewSize recompute the scales later. Colors, fonts,
 * line style and text alignment pass to the peer unchanged.
 */
package com.fensalor.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;

public class PrintAPI {
	public static final int MM_TEXT = 1;     // 0.014" pixel, origin at upper left
	public static final int MM_LOMETRIC = 2;     // 0.1mm pixel
	public static final int MM_HIMETRIC = 3;     // 0.01mm pixel
	public static final int MM_LOENGLISH = 4;     // 0.01" pixel
	public static final int MM_HIENGLISH = 5;     // 0.001" pixel
	public static final int MM_TWIPS = 6;     // 1/1440" pixel
	public static final int MM_ISOTROPIC = 7;     // arbitrary; same scale in X and Y
	public static final int MM_ANISOTROPIC = 8;     // arbitrary; independent scale

	/**
	 * Horizontal and vertical values share one int, so OR one of each, as init does with TA_BOTTOM
	 * | TA_LEFT; TA_CENTER contains the TA_RIGHT bit and TA_BASELINE contains the TA_BOTTOM bit.
	 */
	public static final int TA_LEFT		= 0x0000;
	public static final int TA_RIGHT	= 0x0002;
	public static final int TA_CENTER	= 0x0006;

	public static final int TA_TOP		= 0x0000;
	public static final int TA_BOTTOM	= 0x0008;
	public static final int TA_BASELINE	= 0x0018;


	public final PrintAPIPeer peer;

	/**
	 * map holds the peer's HIMETRIC units per device unit on each axis; ratex and ratey are device
	 * units per logical unit; page is the printable area in device units; view holds an origin
	 * offset and a size in logical units.
	 */
	private int mapmode;
	private Size map;
	private float ratex, ratey;
	private Rect page, view;

	public static final int LS_SOLID = 0;
	public static final int LS_DASH = 1;
	public static final int LS_DOT = 2;
	public static final int LS_DASHDOT = 3;
	public static final int LS_DASHDOTDOT = 4;

	public PointX getViewOrg() {
		return new PointX(this.view.x, this.view.y);
	}

	public void setViewOrg(PointX org) {
		// The origin shifts every later drawing call, and setMapMode resets it to zero, so set it
		// after changing the mode.
		this.view.x = org.x;  this.view.y = org.y;
	}

	public void drawLine(float x1, float y1, float x2, float y2) {
		peer.drawLine(mapx(x1), mapy(y1), mapx(x2), mapy(y2));
	}

	public void setLineStyle(int style) {
		peer.setLineStyle(style);
	}

	public int getLineStyle() {
		return peer.getLineStyle();
	}

	private Rectangle mapRect(Rect rc) {
		// Position and size are mapped separately, so the right edge is the rounded left plus the
		// rounded width, not a mapped right coordinate.
		return new Rectangle(
			mapx(rc.x), mapy(rc.y),
			mapwidth(rc.width), mapheight(rc.height));
	}

	public void draw3DRect(float x, float y, float width, float height, boolean raised) {
		peer.draw3DRect(mapx(x), mapy(y),
			mapwidth(width), mapheight(height), raised);
	}

	public void draw3DRect(Rect rc, boolean raised) {
		draw3DRect(rc.x, rc.y, rc.width, rc.height, raised);
	}

	public void setBkColor(Color clr) {
		peer.setBkColor(clr);
	}
	
	public Color getBkColor() {
		return peer.getBkColor();
	}

	public void fillOval(float x, float y, float width, float height) {
		peer.fillOval(mapx(x), mapy(y),
			mapwidth(width), mapheight(height));
	}

	public void fillOval(Rect rc) {
		fillOval(rc.x, rc.y, rc.width, rc.height);
	}

	public void drawStringEx(String s, float x, float y, Rect rc, boolean clipped, boolean opaque) {
		peer.drawStringEx(s, mapx(x), mapy(y), mapRect(rc), clipped, opaque);
	}

	private int[] mapxArray(float xs[]) {
		int r[] = new int[xs.length];
		for(int i = 0; i < r.length; i++)
			r[i] = mapx(xs[i]);
		return r;
	}

	private int[] mapxArray(int xs[]) {
		int r[] = new int[xs.length];
		for(int i = 0; i < r.length; i++)
			r[i] = mapx(xs[i]);
		return r;
	}

	private int[] mapyArray(float ys[]) {
		int r[] = new int[ys.length];
		for(int i = 0; i < r.length; i++)
			r[i] = mapy(ys[i]);
		return r;
	}

	private int[] mapyArray(int ys[]) {
		int r[] = new int[ys.length];
		for(int i = 0; i < r.length; i++)
			r[i] = mapy(ys[i]);
		return r;
	}


	/**
	 *  HIMETRIC単位から論理単位へ変換
	 */
	public Size hIMETRICToLP(Dimension sz) {
		// ratex * map.width is the HIMETRIC size of one logical unit, so dividing converts back:
		// in MM_LOMETRIC that product is 10, so 254 becomes 25.4.
		return new Size(sz.width / (ratex * map.width), sz.height / (ratey * map.height));
	}

	/**
	 *  フォントを設定
	 */
	public void setFont(FontX font) {
		peer.setFont(font);
	}

	/**
	 *  フォントを取得
	 */
	public FontX getFont() {
		return peer.getFont();
	}

	/**
	 *  クリッピング領域をクリア
	 */
	public void clearClip() {
		peer.clearClip();
	}

	private int mapwidth(float w) {
		// Adds 0.5 then truncates, which rounds non-negative lengths to the nearest device unit;
		// with ratex 0.5, a width of 3 gives 2.
		return (int) (w * ratex + 0.5);
	}

	private float fromwidth(int w) {
		return w / ratex;
	}

	public void clearRect(float x, float y, float width, float height) {
		peer.clearRect(mapx(x), mapy(y),
			mapwidth(width), mapheight(height));
	}

	private int mapheight(float h) {
		return (int) (h * ratey + 0.5);
	}

	private float fromheight(int h) {
		return h / ratey;
	}

	public void clearRect(Rect rc) {
		clearRect(rc.x, rc.y, rc.width, rc.height);
	}

	public void drawRoundRect(float x, float y, float width, float height,
		float arcWidth, float arcHeight) {
		peer.drawRoundRect(mapx(x), mapy(y),
			mapwidth(width), mapheight(height),
			mapwidth(arcWidth), mapheight(arcHeight));
	}

	public void drawRoundRect(Rect rc, float arcWidth, float arcHeight) {
		drawRoundRect(rc.x, rc.y, rc.width, rc.height, arcWidth, arcHeight);
	}


	private void init() {
		mapmode = MM_HIMETRIC;
		// With ratex = 1 / map.width, one logical unit is one HIMETRIC unit, matching mapmode, and
		// the view then spans the whole page, page.width * map.width units wide.
		map = peer.getMapInfo();

		ratex = 1F / map.width;
		ratey = 1F / map.height;

		page = peer.getPageInfo();

		view = new Rect(0F, 0F, page.width / ratex, page.height / ratey);

		setTextAlign(PrintAPI.TA_BOTTOM | PrintAPI.TA_LEFT);
	}


	/**
	 *  リソースの解放
	 */
	public void dispose() {
		peer.dispose();
	}

	/**
	 *  プレビューかどうかを調べる
	 */
	public boolean inPrintPreview() {
		return peer.inPrintPreview();
	}

	public void drawRect(Rect rc) {
		drawRect(rc.x, rc.y, rc.width, rc.height);
	}

	public void drawRect(float left, float top, float width, float height) {
		peer.drawRect(mapx(left), mapy(top),
			mapwidth(width), mapheight(height));
	}

	/**
	 *  HIMETRIC単位から指定モードの単位へ変換
	 */
	public static float fromHIMETRIC(int mode, int value) {
		// ISOTROPIC and ANISOTROPIC have no fixed unit and fall to the default branch, where the
		// result is 0 if assertThat returns. For example, 2540 in MM_TEXT is 72 points.
		switch(mode) {
		case MM_LOMETRIC:
			return value / 10F;
		case MM_HIMETRIC:
			return (float) value;
		case MM_LOENGLISH:
			return value / 25.4F;
		case MM_HIENGLISH:
			return value / 2.54F;
		case MM_TEXT:
			return value / 2540F * 72F;
		case MM_TWIPS:
			return value / 2540F * 1440F;
		default:
			util.assertThat(false);
		}
		return 0;
	}


	public void fillRoundRect(float x, float y, float width, float height,
		float arcWidth, float arcHeight) {
		peer.fillRoundRect(mapx(x), mapy(y),
			mapwidth(width), mapheight(height),
			mapwidth(arcWidth), mapheight(arcHeight));
	}

	public void fillRoundRect(Rect rc, float arcWidth, float arcHeight) {
		fillRoundRect(rc.x, rc.y, rc.width, rc.height, arcWidth, arcHeight);
	}

	public Size getViewSize() {
		return new Size(view.width, view.height);
	}

	public void setViewSize(Size sz) {
		// ISOTROPIC keeps the page's aspect ratio and ignores sz.height: with a 2000 by 3000
		// device page and width 100, the height becomes 150 and both ratios are 20. Any other mode
		// becomes ANISOTROPIC and uses both sizes, replacing a fixed-unit mode until setMapMode is
		// called again.
		if(mapmode == MM_ISOTROPIC) {
			view.width = sz.width;
			view.height = sz.width * page.height / page.width;
		} else {
			mapmode = MM_ANISOTROPIC;
			view.width = sz.width;
			view.height = sz.height;
		}
		// The ratios now come from page and view alone, not from map, so a later hIMETRICToLP uses
		// the unit size implied by this view.
		ratex = page.width / view.width;
		ratey = page.height / view.height;
	}
	/**
	 *  文字列のサイズを論理単位で取得します。
	 */
	public Size getTextSize(String s) {
		return fromDimension( peer.getTextSize(s) );
	}
	
	/**
	 *  指定したフォントの文字列のサイズを論理単位で取得します。
	 * @param font フォントの指定
	 * @param s 文字列
	 */
	public Size getTextSize(FontX font, String s) {
		return fromDimension( peer.getTextSize(font, s));
	}

	/**
	 *  論理座標系のモードを変更します
	 */
	public void setMapMode(int mode) throws Exception {
		// Calling with the current mode returns at once and keeps any view size or origin set
		// since then.
		if(mapmode == mode)
			return;

		mapmode = mode;

		float rate = 1;

		// rate is HIMETRIC units per logical unit. MM_TEXT is one point (2540/72, about 35.3) and
		// MM_TWIPS is 2540/1440. The two free modes keep the HIMETRIC scale until setViewSize.
		switch(mode) {
		case MM_TEXT:
			rate = 2540F / 72F;
			break;
		case MM_LOMETRIC:
			rate = 10F;
			break;
		case MM_HIMETRIC:
			rate = 1F;
			break;
		case MM_LOENGLISH:
			rate = 25.4F;
			break;
		case MM_HIENGLISH:
			rate = 2.54F;
			break;
		case MM_TWIPS:
			rate = 2540F / 1440F;
			break;
		case MM_ANISOTROPIC:
			break;
		case MM_ISOTROPIC:
			break;
		default:
			util.assertThat(false);
		}

		// Example: with map.width 10 and MM_LOMETRIC, ratex is 10 / 10 = 1, so one logical unit of
		// 0.1 mm is one device unit.
		ratex = rate / map.width;
		ratey = rate / map.height;

		// The view is rebuilt at origin 0,0 and covers the page in the new unit, so any earlier
		// setViewOrg or setViewSize is lost.
		view.setRect(0, 0, page.width / ratex, page.height / ratey);
	}

	public int getMapMode() {
		return mapmode;
	}


	public void drawArc(float x, float y, float width, float height, int startAngle, int arcAngle) {
		// Angles pass through unchanged; only the bounding box is scaled.
		peer.drawArc(mapx(x), mapy(y),
			mapwidth(width), mapheight(height),
			startAngle, arcAngle);
	}


	public void drawArc(Rect rc, int startAngle, int arcAngle) {
		drawArc(rc.x, rc.y, rc.width, rc.height, startAngle, arcAngle);
	}


	public void drawString(String s, float x, float y) {
		peer.drawString(s, mapx(x), mapy(y));
	}

	/**
	 *  指定モードの単位からHIMETRIC単位へ変換
	 */
	public static int toHIMETRIC(int mode, float value) {
		switch(mode) {
		case MM_LOMETRIC:
			// Each case rounds half up for non-negative values; 10 points in MM_TEXT is 10 * 2540
			// / 72 = 352.8, which gives 353.
			return (int) (value * 10F + 0.5);
		case MM_HIMETRIC:
			return (int) (value + 0.5);
		case MM_LOENGLISH:
			return (int) (value * 25.4F + 0.5);
		case MM_HIENGLISH:
			return (int) (value * 2.54 + 0.5);
		case MM_TEXT:
			return (int) (value * 2540F / 72F + 0.5);
		case MM_TWIPS:
			return (int) (value * 2540F / 1440F + 0.5);
		default:
			util.assertThat(false);
		}
		return 0;
	}

	/**
	 *  論理単位からHIMETRIC単位へ変換
	 */
	public Dimension lPToHIMETRIC(Size sz) {
		// Inverse of hIMETRICToLP with rounding: in MM_LOMETRIC, 12.34 logical units give 123.4 +
		// 0.5, so 123.
		return new Dimension((int)(sz.width * ratex * map.width + 0.5), 
				(int)(sz.height * ratey * map.height + 0.5));
	}


	public void drawPolygon(float[] xPoints, float[] yPoints,
		int nPoints) {
		peer.drawPolygon(mapxArray(xPoints), mapyArray(yPoints), nPoints);
	}

	public void drawPolygon(Polygon p) {
		peer.drawPolygon(mapxArray(p.xpoints), mapyArray(p.ypoints), p.npoints);
	}

	public void drawImage(Image img, float x, float y) {
		peer.drawImage(img, mapx(x), mapy(y));
	}

	public void drawImage(Image img, Rect rc, boolean zoom) {
		peer.drawImage(img, mapRect(rc), zoom);
	}

	public void setClip(float x, float y, float width, float height) {
		peer.setClip(mapx(x), mapy(y),
			mapwidth(width), mapheight(height));
	}

	public void setClip(Rect rc) {
		setClip(rc.x, rc.y, rc.width, rc.height);
	}

	/**
	 *  線幅を設定します
	 */
	public void setLineWidth(float width) {
		// Only the horizontal ratio scales the width, so in ANISOTROPIC mode a line is as thick as
		// the same length drawn across the page.
		peer.setLineWidth(mapwidth(width));
	}

	public float getLineWidth() {
		return fromwidth(peer.getLineWidth());
	}


	public void fillPolygon(float[] xPoints, float[] yPoints,
		int nPoints) {
		peer.fillPolygon(mapxArray(xPoints), mapyArray(yPoints), nPoints);
	}


	private Size fromDimension(Dimension dim) {
		return new Size(fromwidth(dim.width), fromheight(dim.height));
	}


	public void clipRect(float x, float y, float width, float height) {
		peer.clipRect(mapx(x), mapy(y),
			mapwidth(width), mapheight(height));
	}


	public void clipRect(Rect rc) {
		clipRect(rc.x, rc.y, rc.width, rc.height);
	}


	public void fillRect(float x, float y, float width, float height) {
		peer.fillRect(mapx(x), mapy(y),
			mapwidth(width), mapheight(height));
	}

	public void fillRect(Rect rc) {
		fillRect(rc.x, rc.y, rc.width, rc.height);
	}


	private int mapx(float x) {
		// Adds the view origin before scaling and the page offset after: with view.x 0, ratex 1
		// and page.x 5, x = 12.3 gives 17.8, which truncates to 17.
		return (int) (((x + view.x) * ratex) + page.x + 0.5);
	}

	private float fromx(int x) {
		return (x - page.x) / ratex - view.x;
	}

	public void drawOval(float x, float y, float width, float height) {
		peer.drawOval(mapx(x), mapy(y), mapwidth(width), mapheight(height));
	}

	/**
	 *  初期処理
	 */
	public PrintAPI(PrintAPIPeer _peer) {
		peer = _peer;
		// init reads map and page info from the peer, so the peer must be able to answer when this
		// constructor runs.
		init();
	}

	public void drawOval(Rect rc) {
		drawOval(rc.x, rc.y, rc.width, rc.height);
	}

	/**
	 *  描画色を設定します
	 */
	public void setColor(Color clr) {
		peer.setColor(clr);
	}

	/**
	 *  描画色を取得します
	 */
	public Color getColor() {
		return peer.getColor();
	}

	private int mapy(float y) {
		return (int) (((y + view.y) * ratey) + page.y + 0.5);
	}

	private float fromy(int y) {
		return (y - page.y) / ratey - view.y;
	}

	/**
	 *  文字列の配置
	 */
	public void setTextAlign(int align) {
		peer.setTextAlign(align);
	}

	public int getTextAlign() {
		return peer.getTextAlign();
	}


	public void fillArc(float x, float y, float width, float height,
		int startAngle, int arcAngle) {
		peer.fillArc(mapx(x), mapy(y),
			mapwidth(width), mapheight(height),
			startAngle, arcAngle);
	}


	public void fillArc(Rect rc, int startAngle, int arcAngle) {
		fillArc(rc.x, rc.y, rc.width, rc.height, startAngle, arcAngle);
	}


	public void drawPolyline(float[] xPoints, float[] yPoints,
		int nPoints) {
		peer.drawPolyline(mapxArray(xPoints), mapyArray(yPoints), nPoints);
	}
}
