/*
 * Lays out a ledger table, read from the context's first data source, across printed pages and
 * draws each page. initialize reads the ledger and then overlays the saved column widths, font and
 * color. prepare must run before onDraw: it measures band heights and splits the columns after the
 * fixed ones into horizontal slices (leftcols/pagecols) and the rows after the fixed header rows
 * into vertical bands (toprows/pagerows). onDraw maps a page number to one band and one slice,
 * with the slices of a band numbered consecutively. The property pages edit font, color, widths
 * and margins, and widths, font and color are kept in the profile.
 */
package com.fensalor.print.ext;

import com.fensalor.print.FontX;
import com.fensalor.print.PrintAPI;
import com.fensalor.print.PrintBase;
import com.fensalor.print.Profile;
import com.fensalor.print.PropertyColorItem;
import com.fensalor.print.PropertyFontItem;
import com.fensalor.print.PropertyIntItem;
import com.fensalor.print.PropertyMeasureItem;
import com.fensalor.print.PropertyPage;
import com.fensalor.print.PropertyPages;
import com.fensalor.print.Rect;
import com.fensalor.print.Size;
import com.fensalor.print.util;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * 帐簿格式PrintComponent
 *
 */
public class LedgerPrint extends PrintBase
{
    /**
     * Defaults in points: padding around text and lines, the stroke for the outer frame and the
     * stroke for the inner grid.
     */
    public final static float LINESPACE = 2.0f;
    public final static float BORDERWIDTH = 1.2f;
    public final static float LINEWIDTH = 0.7f;

	public Ledger ldg = null;

    public float lineSpace = LINESPACE;
    public float borderWidth = BORDERWIDTH;
    public float lineWidth = LINEWIDTH;

    /**
     * Heights in points, filled by prepareDimension; each band height is the sum of its lines'
     * heights.
     */
    public float docheaderheight = 0.0f;
    public float pageheaderheight = 0.0f;
    public float pagefooterheight = 0.0f;
    public float docfooterheight = 0.0f;
    public float defaultfontheight = 0.0f;
    public float headerfontheight = 0.0f;
    public float defaultrowheight = 0.0f;
    public float fixedrowheight = 0.0f;
    public float fixedcolwidth = 0.0f;

    /**
     * Pagination from prepare: leftcols[k] is the first scrolling column of slice k and
     * pagecols[k] its column count; toprows[b] is the first body row of band b and pagerows[b] its
     * row count. A band starting at -1 with 0 rows carries only the document footer.
     */
    public int leftcols[] = null;
    public int pagecols[] = null;
    public int toprows[] = null;
    public int pagerows[] = null;
    public float pageheight = 0.0f;
    public float pagewidth = 0.0f;
    public int pagecount = 0;

    /**
     * Drawing state shared by the helpers during one call: the printer, the band (rowindex) and
     * slice (colindex) of the current page, and one rectangle per merge, filled in while header
     * cells are visited.
     */
    private PrintAPI prn = null;
    private int pageno = 0;
    private int rowindex = 0;
    private int colindex = 0;
    private Rect mergerc[];
    private String[] menuNames = null;

    /**
     * Any custom function name is handled as a menu name, so only the restore entry has an effect.
     */
    public void customFunction(String funname, String[] args) throws Exception {
        onMenuFunction(funname);
    }

    /**
     * The ledger must be read first, because loadLedgerSetting loops over ldg.cols and overrides
     * the file's widths, font and color with stored values.
     */
    public void initialize() throws Exception {
        menuNames = new String[1];
        menuNames[0] = "恢复原始设置";
        ldg = readLedgerData();
        loadLedgerSetting();
    }

    //从0.01毫米单位转换到Point单位
    private float fromHi(int x) {
        // 2540 hundredths of a millimetre per inch and 72 points per inch, so 2540 becomes 72.0
        // points.
        return x * 72.0f / 2540.0f;
    }

    /**
     * The pen color is restored afterwards so the text color chosen by callers stays in effect.
     */
    private void drawLine(float x, float y, float x1, float y1) {
        if (ldg.lineColor == null)
            ldg.lineColor = Color.black;
        Color clr = prn.getColor();
        prn.setColor(ldg.lineColor);
        prn.drawLine(x, y, x1, y1);
        prn.setColor(clr);
    }

    /**
     * Draws the left, middle and right parts of one header or footer line between x0 and x1 at y +
     * lineSpace and returns the height used. A null line takes no space. The height rule matches
     * getLineHeight, so drawing consumes exactly what prepare reserved: an explicit height wins,
     * otherwise a text height of 10 gives 10 + 2*2 = 14.
     */
    private float drawLine(LedgerLine line, float x0, float x1, float y) {
        y += lineSpace;
        if (line == null)
            return 0.0f;
        FontX font = ldg.font;
        if (line.font != null)
            font = line.font;
        prn.setFont(font);
        if (line.color != null)
            prn.setColor(line.color);
        else
            prn.setColor(ldg.color);
        drawText(translateLine(line.left), x0, x1, y, PrintAPI.TA_LEFT);
        drawText(translateLine(line.middle), x0, x1, y, PrintAPI.TA_CENTER);
        drawText(translateLine(line.right), x0, x1, y, PrintAPI.TA_RIGHT);
        if (line.height > 0.0f)
            return line.height;
        else
            return getFontHeight(font) + lineSpace * 2;
    }

    /**
     * Returns the page count, or 0 if any step throws. Later onDraw calls depend on the arrays set
     * here.
     */
    public int prepare(PrintAPI prn) {
        this.prn = prn;
        try {
            prn.setMapMode(PrintAPI.MM_TEXT);
            // Defaults guarantee a font and colors before anything is measured or drawn.
            if (ldg.font == null)
                ldg.font = new FontX("", 0, 14.0f);
            if (ldg.color == null)
                ldg.color = Color.black;
            if (ldg.lineColor == null)
                ldg.lineColor = Color.black;
            // prepareDimension measures text through prn, so prn must already be assigned.
            prepareDimension();
            Size sz = prn.getViewSize();
            pagewidth = sz.width;
            pageheight = sz.height;
            //计算页面宽度能容纳的列数
            fixedcolwidth = 0;
            for (int i = 0; i < ldg.fixedCols; i++)
                if (!ldg.colFormat[i].hidden)
                    fixedcolwidth += ldg.colFormat[i].width;
            Vector v = new Vector();
            Vector cs = new Vector();
            float width = fixedcolwidth;
            // The first slice always starts at the first scrolling column.
            v.addElement(new Integer(ldg.fixedCols));
            for (int i = ldg.fixedCols; i < ldg.cols; i++) {
                if (!ldg.colFormat[i].hidden) {
                    width += ldg.colFormat[i].width;
                    // When a column overflows the printable width, it starts a new slice whose
                    // width restarts at the fixed width plus this column. Example: printable 500,
                    // fixed 100, columns 200, 250, 150: 300 fits, 550 overflows, so the second
                    // column starts a slice at 350, and 500 still fits. The i check avoids a
                    // duplicate start when the first scrolling column alone overflows. Hidden
                    // columns never start a slice.
                    if (width > (pagewidth - ldg.leftMargin - ldg.rightMargin)) {
                        width = fixedcolwidth + ldg.colFormat[i].width;
                        if (i != ldg.fixedCols)
                            v.addElement(new Integer(i));
                    }
                }
            }
            leftcols = copyIntArray(v);
            pagecols = new int[leftcols.length];
            // Each slice runs up to the next start, and the last one runs up to ldg.cols. Hidden
            // columns inside a range are counted here and skipped when drawn.
            for (int i = 0; i < pagecols.length; i++) {
                if (i < (pagecols.length - 1))
                    pagecols[i] = leftcols[i + 1] - leftcols[i];
                else
                    pagecols[i] = ldg.cols - leftcols[i];
            }
            //计算每页显示的行数
            v.removeAllElements();
            cs.removeAllElements();
            // Body height left per page after margins, page header and footer, and all fixed rows,
            // which repeat on every page.
            float ph = pageheight - (ldg.topMargin + ldg.bottomMargin +
                                     pageheaderheight +
                                     pagefooterheight +
                                     fixedrowheight * ldg.fixedRows);
            int row = ldg.fixedRows;
            int c;
            // The do-while always yields at least one band.
            do {
                // Only the first band also holds the document header. Counts truncate down, and
                // the last band is clamped to the remaining rows. Each later band holds at least
                // one row, so a page too small for a row still ends.
                if (v.size() == 0)
                    c = Math.max(0, (int) ((ph - docheaderheight) / defaultrowheight)); //第1页
                else
                    c = Math.max(1, (int) (ph / defaultrowheight));
                if (c > (ldg.getRows() - row))
                    c = ldg.getRows() - row;
                v.addElement(new Integer(row));
                cs.addElement(new Integer(c));
                row += c;
            } while (row < ldg.getRows());
            // After the loop, c is the last band's row count. If the space left below it, minus
            // the document header when there is only one band, cannot hold the document footer, a
            // footer-only band is added. Example: ph 600, row height 20, last band of 29 rows
            // leaves 20, and a footer of 30 forces the extra page.
            if (ph - defaultrowheight * c - (v.size() == 1 ? docheaderheight : 0) <
                docfooterheight) {
                v.addElement(new Integer( -1)); //增加一页，打印文档尾
                cs.addElement(new Integer(0));
            }
            toprows = copyIntArray(v);
            pagerows = copyIntArray(cs);
            // Each band is printed once per slice, so 2 slices and 3 bands give 6 pages.
            pagecount = leftcols.length * toprows.length;
            return pagecount;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A null font falls back to the default font height. Otherwise the height is measured from the
     * string "X" in that font.
     */
    private float getFontHeight(FontX font) {
        if (font == null)
            return defaultfontheight;
        else
            return prn.getTextSize(font, "X").height;
    }

    /**
     * The restore entry rereads the file, dropping width, font and color edits in memory. The
     * profile is not touched here, and the pagination stays as it is until prepare runs again.
     */
    public boolean onMenuFunction(String menuName) throws Exception {
        if (menuName.equals(menuNames[0])) {
            ldg = readLedgerData();
            return true;
        }
        return false;
    }

    /**
     * A merge belongs to the current slice if all its columns lie inside the slice (rightcol is
     * exclusive), or if all of them lie among the fixed columns. A merge that spans slices is not
     * drawn.
     */
    private boolean validMerge(LedgerMergeInfo m) {
        int leftcol = leftcols[colindex];
        int rightcol = leftcols[colindex] + pagecols[colindex];
        return (m.col1 >= leftcol && m.col2 < rightcol) ||
            (m.col2 < ldg.fixedCols);
    }

    /**
     * Returns true when the cell lies in a merge drawn on this slice, so the caller skips the
     * cell. It relies on row-major, left-to-right visiting: the first cell records the top-left
     * corner before the last cell sets the size. Example: a merge over rows 0–1 and columns 2–3,
     * first cell at (50,100), last at (130,120), column width 60, row height 20, gives a width of
     * 140 and a height of 40. The first matching merge wins.
     */
    private boolean inMerge(int row, int col, float x, float y) {
        if (ldg.merges == null)
            return false;
        for (int i = 0; i < ldg.merges.size(); i++) {
            LedgerMergeInfo m = (LedgerMergeInfo) ldg.merges.elementAt(i);
            if (!validMerge(m))
                continue;
            if (row >= m.row1 && col >= m.col1 && row <= m.row2 &&
                col <= m.col2) {
                if (row == m.row1 && col == m.col1) {
                    mergerc[i].x = x;
                    mergerc[i].y = y;
                }
                if (row == m.row2 && col == m.col2) {
                    mergerc[i].width = x - mergerc[i].x + ldg.colFormat[col].width;
                    mergerc[i].height = y - mergerc[i].y + getRowHeight(row);
                }
                return true;
            }
        }
        return false;
    }

    public String getTitle() {
        return ldg.title;
    }

    /**
     * validProperties reads items back by these page and item indices, so both must change
     * together. Widths and margins are shown in 0.01 mm, with upper limits of 100000 and 20000.
     */
    public PropertyPages getPropertyPages() {
        PropertyPages pp = new PropertyPages();
        pp.pages = new PropertyPage[3];
        pp.pages[0] = new PropertyPage("文字", 2);
        pp.pages[0].items[0] = new PropertyFontItem("文本字体", ldg.font,
            false);
        pp.pages[0].items[1] = new PropertyColorItem("文本颜色", ldg.color);
        pp.pages[1] = new PropertyPage("列宽", ldg.cols);
        for (int i = 0; i < ldg.cols; i++) {
            StringBuffer sb = new StringBuffer();
            // The column label joins its header-row texts with "-". Without any text it falls back
            // to 列 plus the 1-based index.
            for (int j = 0; j < ldg.fixedRows; j++) {
                LedgerCell cell = getCell(j, i);
                String name = cell == null ? null : cell.text;
                if (name != null) {
                    if (sb.length() > 0)
                        sb.append("-");
                    sb.append(name);
                }
            }
            String name = sb.toString();
            if (name.length() == 0)
                name = "列" + (i + 1);
            pp.pages[1].items[i] = new PropertyMeasureItem(name,
                toHi(ldg.colFormat[i].width), 0, 100000);
        }
        pp.pages[2] = new PropertyPage("边距", 4);
        pp.pages[2].items[0] = new PropertyMeasureItem("上边距",
            toHi(ldg.topMargin), 0, 20000);
        pp.pages[2].items[1] = new PropertyMeasureItem("下边距",
            toHi(ldg.bottomMargin), 0, 20000);
        pp.pages[2].items[2] = new PropertyMeasureItem("左边距",
            toHi(ldg.leftMargin), 0, 20000);
        pp.pages[2].items[3] = new PropertyMeasureItem("右边距",
            toHi(ldg.rightMargin), 0, 20000);
        return pp;
    }

    /**
     * Widths are read only when their page is dirty. A font size change then scales every width by
     * the new-to-old ratio, including widths just edited, so going from 12 to 15 turns 80 into
     * 100. Margins are always overwritten. Only widths, font and color are persisted, and the
     * return value tells the caller whether anything changed.
     */
    public boolean validProperties(PropertyPages pp) throws Exception {
        if (pp.pages[1].isDirty())
            for (int i = 0; i < ldg.cols; i++)
                ldg.colFormat[i].width = fromHi( ( (PropertyIntItem) pp.
                    pages[1].items[i]).value);
        float h0 = ldg.font.getSize();
        ldg.font = ( (PropertyFontItem) pp.pages[0].items[0]).font;
        float h1 = ldg.font.getSize();
        if (h0 != h1) {
            for (int i = 0; i < ldg.cols; i++)
                ldg.colFormat[i].width = ldg.colFormat[i].width * h1 / h0;
        }
        ldg.color = ( (PropertyColorItem) pp.pages[0].items[1]).color;
        ldg.topMargin = fromHi( ( (PropertyMeasureItem) pp.pages[2].items[0]).
                               value);
        ldg.bottomMargin = fromHi( ( (PropertyMeasureItem) pp.pages[2].items[1]).value);
        ldg.leftMargin = fromHi( ( (PropertyMeasureItem) pp.pages[2].items[2]).
                                value);
        ldg.rightMargin = fromHi( ( (PropertyMeasureItem) pp.pages[2].items[3]).
                                 value);
        if (pp.isDirty())
            saveLedgerSetting();
        return pp.isDirty();
    }

    /**
     * Writes the same keys that loadLedgerSetting reads: COL_<index> per column, plus Font and
     * Color.
     */
    public void saveLedgerSetting() {
        Profile pf = ctx.profile();
        for (int i = 0; i < ldg.cols; i++)
            pf.writeFloat("COL_" + i, ldg.colFormat[i].width);
        pf.writeFont("Font", ldg.font);
        pf.writeColor("Color", ldg.color);
    }

    /**
     * Needs prn for measuring. Body rows pad the font height by lineSpace on each side. Header
     * rows add one more point per side, so a header font 12 high gives 12 + 3*2 = 18.
     */
    public void prepareDimension() throws Exception {
        //缺省字体的高度
        defaultfontheight = getFontHeight(ldg.font);
        //缺省行的高度
        defaultrowheight = defaultfontheight + lineSpace * 2;
        //各个区域的高度
        docheaderheight = getLineHeight(ldg.docHeaders);
        pageheaderheight = getLineHeight(ldg.pageHeaders);
        pagefooterheight = getLineHeight(ldg.pageFooters);
        docfooterheight = getLineHeight(ldg.docFooters);
        headerfontheight = getFontHeight(getHeaderFont());
        fixedrowheight = headerfontheight + (lineSpace + 1) * 2;
    }

    private float getRowHeight(int row) {
        if (row < ldg.fixedRows)
            return fixedrowheight;
        else
            return defaultrowheight;
    }

    //从Point单位转换到0.01毫米单位
    private int toHi(float x) {
        // Rounds to the nearest unit: 72 points become 2540, and 1 point becomes 35.
        return (int) (x * 2540 / 72 + 0.5);
    }

    /**
     * The 1-based page number picks band and slice: with 3 slices, page 5 gives band 1 and slice
     * 1. mergerc is allocated once, on the first draw, sized to the merge count at that moment.
     */
    public void onDraw(int pageno, PrintAPI prn) {
        this.prn = prn;
        try {
            prn.setMapMode(PrintAPI.MM_TEXT);
            prn.setTextAlign(PrintAPI.TA_BOTTOM);
            if (ldg.merges != null && mergerc == null) {
                mergerc = new Rect[ldg.merges.size()];
                for (int i = 0; i < ldg.merges.size(); i++)
                    mergerc[i] = new Rect();
            }
            this.pageno = pageno;
            rowindex = (pageno - 1) / leftcols.length;
            colindex = (pageno - 1) % leftcols.length;
            float x0 = ldg.leftMargin;
            float x1 = pagewidth - ldg.rightMargin;
            float y = ldg.topMargin;
            //打印页头
            y += drawLines(ldg.pageHeaders, x0, x1, y);
            if (rowindex == 0)
                y += drawLines(ldg.docHeaders, x0, x1, y);
            //打印固定区标题
            y = ldg.topMargin + pageheaderheight;
            if (rowindex == 0)
                y += docheaderheight;
            prn.setColor(ldg.color);
            prn.setFont(getHeaderFont());
            prn.setLineWidth(lineWidth);
            float y0 = y; //标题高度起点
            // Header rows are drawn before the merges because inMerge fills mergerc during this
            // pass.
            for (int i = 0; i < ldg.fixedRows; i++)
                y += drawRow(i, x0, y);
            if (ldg.merges != null) {
                for (int i = 0; i < ldg.merges.size(); i++)
                    drawMerge( (LedgerMergeInfo) ldg.merges.elementAt(i),
                              mergerc[i]);
            }
            float y1 = y; //固定区高度终点
            //打印余下的行
            prn.setFont(ldg.font);
            // A footer-only band has 0 rows, so no body row is drawn for it.
            for (int i = toprows[rowindex]; i < toprows[rowindex] + pagerows[rowindex]; i++)
                y += drawRow(i, x0, y);
            //以下画外框
            float xr = 0;
            for (int i = 0; i < ldg.fixedCols; i++)
                if (ldg.colFormat[i].hidden == false)
                    xr += ldg.colFormat[i].width;
            for (int i = leftcols[colindex]; i < leftcols[colindex] +
                 pagecols[colindex]; i++)
                if (ldg.colFormat[i].hidden == false)
                    xr += ldg.colFormat[i].width;
            prn.setLineWidth(borderWidth);
            // The outer frame surrounds header and body, and a line at y1 separates them.
            drawRect(x0, y0, xr, y - y0);
            drawLine(x0, y1, x0 + xr, y1);
            y += lineSpace;
            //打印页尾
            if ( (rowindex + 1) == pagerows.length) //最后一页要加打印文档尾
                drawLines(ldg.docFooters, x0, x1, y);
            drawLines(ldg.pageFooters, x0, x1,
                      pageheight - pagefooterheight - ldg.bottomMargin);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //替换行文本中的页码标识符
    private String translateLine(String line) {
        if (line == null)
            return null;
        line = util.stringReplace(line, "&PAGE_NO;", "" + (rowindex + 1));
        return line;
    }

    /**
     * Stacks the lines downward, each placed below the height already used, and returns the total.
     */
    private float drawLines(Vector lines, float x0, float x1, float y) {
        if (lines == null)
            return 0.0f;
        float h = 0.0f;
        for (int i = 0; i < lines.size(); i++)
            h += drawLine( (LedgerLine) lines.elementAt(i), x0, x1, y + h);
        return h;
    }

    /**
     * Failures are logged and rethrown, so initialize and the restore entry fail too. The stream
     * is closed even if parsing throws.
     */
    public Ledger readLedgerData() throws Exception {
        try {
            File f = ctx.getDataSource(0);
            if (f == null)
                throw new Exception("Data file not exists.");
            InputStream in = new BufferedInputStream(new FileInputStream(f));
            Ledger l = new Ledger();
            try {
                l.readFrom(in);
            } finally {
                in.close();
            }
            return l;
        }
        catch (Exception e) {
            ctx.log().writeException(e);
            throw e;
        }
    }

    /**
     * Each merged row's cell texts are concatenated into one line, and rows without text are
     * dropped. At least one empty line remains so the fill still happens. The lines are centered
     * vertically: a rectangle at y 100, 40 high, with two lines of height 12 puts them at 108 and
     * 120.
     */
    private void drawMerge(LedgerMergeInfo m, Rect rc) {
        if (!validMerge(m))
            return;
        Vector txts = new Vector();
        for (int row = m.row1; row <= m.row2; row++) {
            StringBuffer sb = new StringBuffer();
            for (int col = m.col1; col <= m.col2; col++) {
                LedgerCell cell = getCell(row, col);
                if (cell != null && cell.text != null)
                    sb.append(cell.text);
            }
            if (sb.length() > 0)
                txts.addElement(sb.toString());
        }
        if (txts.size() == 0)
            txts.addElement("");
        int lc = txts.size();
        setCellColor(m.row1, m.col1);
        //边框底色填充,直接用CENTER即可
        drawTextEx("", rc, PrintAPI.TA_CENTER);
        prn.setTextAlign(PrintAPI.TA_CENTER); //中心对齐打印多行
        for (int i = 0; i < lc; i++)
            prn.drawStringEx( (String) txts.elementAt(i),
                             (rc.x + rc.x + rc.width) / 2,
                             (rc.y + rc.y + rc.height - headerfontheight * lc) / 2 +
                             headerfontheight * i, rc,
                             true, false);
        drawRect(rc.x, rc.y, rc.width, rc.height);
    }

    /**
     * A new bold copy of the body font is built on each call when no header font is set.
     */
    private FontX getHeaderFont() {
        if (ldg.headerFont != null)
            return ldg.headerFont;
        FontX font = new FontX(ldg.font);
        font.setBold(true);
        return font;
    }

    /**
     * The current ledger values serve as defaults for keys the profile lacks.
     */
    public void loadLedgerSetting() {
        Profile pf = ctx.profile();
        for (int i = 0; i < ldg.cols; i++)
            ldg.colFormat[i].width = pf.getFloat("COL_" + i,
                    ldg.colFormat[i].width);
        ldg.font = pf.getFont("Font", ldg.font);
        ldg.color = pf.getColor("Color", ldg.color);
    }

    /**
     * A hidden column draws nothing and returns 0, so x does not advance. Header cells are always
     * centered, and body cells use their column's alignment.
     */
    private float drawCell(int row, int col, float x, float y) {
        if (ldg.colFormat[col].hidden)
            return 0.0f;
        setCellColor(row, col);
        LedgerCell cell = getCell(row, col);
        float x1 = x + ldg.colFormat[col].width;
        float y1 = y + getRowHeight(row);
        drawCell(cell, x, x1, y, y1,
                 row<ldg.fixedRows ? PrintAPI.TA_CENTER : ldg.colFormat[col].alignment);
        return ldg.colFormat[col].width;
    }

    /**
     * A cell's own font is set only for this cell and then restored. The border is drawn after the
     * text.
     */
    private void drawCell(LedgerCell cell, float x0, float x1, float y0,
                          float y1, int alignment) {
        String txt = cell == null ? null : cell.text;
        FontX oldfont = null;
        FontX font = cell == null ? null : cell.font;
        if (font != null) {
            oldfont = prn.getFont();
            prn.setFont(font);
        }
        if (txt == null)
            txt = "";
        drawTextEx(txt, new Rect(x0, y0, x1 - x0, y1 - y0), alignment);
        drawRect(x0, y0, x1 - x0, y1 - y0);
        if (font != null)
            prn.setFont(oldfont);
    }

    /**
     * Header cells inside a merge are skipped but still advance x by the column width, keeping
     * later cells in place.
     */
    private float drawCell0(int row, int col, float x, float y) {
        if (row<ldg.fixedRows && inMerge(row, col, x, y))
            return ldg.colFormat[col].width;
        else
            return drawCell(row, col, x, y);
    }

    /**
     * Uses the same height rule as drawLine; a null list has height 0.
     */
    private float getLineHeight(Vector lines) {
        if (lines == null)
            return 0;
        float height = 0.0f;
        for (int i = 0; i < lines.size(); i++) {
            LedgerLine line = (LedgerLine) lines.elementAt(i);
            if (line.height > 0.0f)
                height += line.height;
            else
                height += getFontHeight(line.font) + lineSpace * 2;
        }
        return height;
    }

    private int[] copyIntArray(Vector v) {
        int[] d = new int[v.size()];
        for (int i = 0; i < d.length; i++)
            d[i] = ( (Integer) v.elementAt(i)).intValue();
        return d;
    }

    /**
     * The baseline sits lineSpace above the cell bottom, and left or right text is inset by
     * lineSpace. With fixedToCell, text wider than the inner width is drawn in a proportionally
     * smaller font: inner width 60 and text 80 wide at 12 points gives 9 points.
     */
    private void drawTextEx(String s, Rect rc, int flags) {
        if (s == null)
            s = "";
        prn.setTextAlign(flags | PrintAPI.TA_BOTTOM);
        float y = rc.y + rc.height - lineSpace; //BASELINE位置
        float x;
        if ( (flags & 7) == PrintAPI.TA_CENTER)
            x = (rc.x + rc.x + rc.width) / 2;
        else if ( (flags & 7) == PrintAPI.TA_RIGHT)
            x = rc.x + rc.width - lineSpace;
        else
            x = rc.x + lineSpace;
        if (!ldg.fixedToCell) //按文本实际宽度自动适应单元格
            prn.drawStringEx(s, x, y, rc, true, true);
        else { //强制文本宽度不大于单元格宽度
            Size sz = prn.getTextSize(s);
            float width = rc.width - lineSpace * 2;
            if (sz.width > width) {
                FontX oldfont = prn.getFont();
                FontX font = new FontX(oldfont.getName(), oldfont.getStyle(),
                                       oldfont.getSize() * width / sz.width);
                prn.setFont(font);
                prn.drawStringEx(s, x, y, rc, true, true);
                prn.setFont(oldfont);
            }
            else
                prn.drawStringEx(s, x, y, rc, true, true);
        }
    }

    /**
     * Draws the fixed columns, then the current slice. The returned height depends only on whether
     * the row is a header row.
     */
    private float drawRow(int row, float x0, float y) {
        float x = x0;
        for (int j = 0; j < ldg.fixedCols; j++)
            x += drawCell0(row, j, x, y);
        for (int j = leftcols[colindex]; j < leftcols[colindex] + pagecols[colindex];
             j++)
            x += drawCell0(row, j, x, y);
        return getRowHeight(row);
    }

    public String[] getMenuFunctions() {
        return menuNames;
    }

    // A row without cells gives null, as a missing cell does.
    private LedgerCell getCell(int row, int col) {
        LedgerCell[] cells = ldg.getRow(row).cells;
        return cells == null ? null : cells[col];
    }

    /**
     * The text color falls back from cell to row, then to the header color for fixed rows, then to
     * the ledger color. The background follows the same chain.
     */
    private void setCellColor(int row, int col) {
        LedgerCell cell = getCell(row, col);
        Color clr = cell == null ? null : cell.color;
        if (clr == null) {
            clr = ldg.getRow(row).color;
            if (clr == null && row<ldg.fixedRows)
                clr = ldg.headerColor;
            if (clr == null)
                clr = ldg.color;
        }
        prn.setColor(clr);
        clr = cell == null ? null : cell.bkColor;
        if (clr == null) {
            clr = ldg.getRow(row).bkColor;
            if (clr == null && row<ldg.fixedRows)
                clr = ldg.headerBkColor;
            if (clr == null)
                clr = ldg.bkColor;
        }
        prn.setBkColor(clr);
    }

    //这里的对齐标志不包括BASELINE标志
    private void drawText(String s, float x0, float x1, float y, int flags) {
        // Null or empty text draws nothing. Unlike drawTextEx, right text is anchored at x1 with
        // no lineSpace inset.
        if (s == null || s.length() == 0)
            return;
        prn.setTextAlign(flags);
        if ( (flags & 7) == PrintAPI.TA_CENTER)
            prn.drawString(s, (x0 + x1) / 2, y);
        else if ( (flags & 7) == PrintAPI.TA_RIGHT)
            prn.drawString(s, x1, y);
        else
            prn.drawString(s, x0, y);
    }

    /**
     * Uses the line color, then restores the pen so later text keeps its color.
     */
    private void drawRect(float x, float y, float width, float height) {
        if (ldg.lineColor == null)
            ldg.lineColor = Color.black;
        Color clr = prn.getColor();
        prn.setColor(ldg.lineColor);
        prn.drawRect(x, y, width, height);
        prn.setColor(clr);
    }
}
