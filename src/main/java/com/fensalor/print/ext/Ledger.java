package com.fensalor.print.ext;

import com.fensalor.print.FontX;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Ledger data model.
 */

public class Ledger {

    private static final int MAGIC = 1279543041;  // Magic number of the serialized format.

    /** Placeholder for the page number. */
    public static final String PAGE_NO = "&PAGE_NO;";

    /** Title. */
    public String title = "Ledger";
    /** Left margin. */
    public float leftMargin = 10;
    /** Right margin. */
    public float rightMargin = 10;
    /** Top margin. */
    public float topMargin = 10;
    /** Bottom margin. */
    public float bottomMargin = 10;
    /** List of LedgerLine, the document header lines. */
    public Vector docHeaders = new Vector();
    /** List of LedgerLine, the header lines of each page. */
    public Vector pageHeaders = new Vector();
    /** List of LedgerLine, the footer lines of each page. */
    public Vector pageFooters = new Vector();
    /** List of LedgerLine, the document footer lines. */
    public Vector docFooters = new Vector();
    /* Default cell font. */
    public FontX font = new FontX(null, Font.PLAIN, 14);
    /* Default cell foreground color. */
    public Color color = Color.black;
    /* Default cell background color. */
    public Color bkColor = Color.white;
    /* Column header font. */
    public FontX headerFont = null;
    /* Column header foreground color. */
    public Color headerColor = null;
    /* Column header background color. */
    public Color headerBkColor = null;
    /** Grid line color. */
    public Color lineColor = Color.black;
    /** The number of columns in the Ledger. */
    public int cols = 0;
    /** Fixed header lines count. */
    public int fixedRows = 1;
    /** Fixed header cols count. */
    public int fixedCols = 0;
    /** Column formats. */
    public LedgerCol[] colFormat = null;
    /** List of cell merge information. */
    public Vector merges = new Vector();
    /** The LedgerRow vector. */
    public Vector data = new Vector();
    public boolean fixedToCell = false;

    public void readFrom(InputStream _in) throws Exception{
        VariantInputStream in = new VariantInputStream(new GZIPInputStream(_in));
        if (in.readInt() != MAGIC) {
            throw new IOException("bad data.");
        }
        title = in.readString();
        leftMargin = in.readFloat();
        rightMargin = in.readFloat();
        topMargin = in.readFloat();
        bottomMargin = in.readFloat();
        docHeaders = readHeaders(in);
        pageHeaders = readHeaders(in);
        pageFooters = readHeaders(in);
        docFooters = readHeaders(in);
        font = in.readFont();
        color = in.readColor();
        bkColor = in.readColor();
        headerFont = in.readFont();
        headerColor = in.readColor();
        headerBkColor = in.readColor();
        lineColor = in.readColor();
        int count = in.readInt();
        if (count < 0) {
            throw new IOException("bad data.");
        }
        cols = count;
        fixedRows = in.readInt();
        fixedCols = in.readInt();
        fixedToCell = in.readBoolean();
        readColFormats(in);
        readMergeInfos(in);
        readDatas(in);
    }

    private void  writeDatas(VariantOutputStream out)throws Exception{
        out.writeInt(data.size());
        for (int i = 0; i < data.size(); i++) {
            LedgerRow row = (LedgerRow)data.elementAt(i);
            out.writeFont(row.font);
            out.writeColor(row.color);
            out.writeColor(row.bkColor);
            out.writeVariant(row.key);
            for (int j = 0; j < cols; j++){
                LedgerCell cell = row.cells[j];
                out.writeString(cell.text);
                out.writeFont(cell.font);
                out.writeColor(cell.color);
                out.writeColor(cell.bkColor);
            }
        }
    }

    /** Add a cell merge information. */
    public void merge(int _row1, int _col1, int _row2, int _col2) {
        merges.addElement(new LedgerMergeInfo(_row1, _col1, _row2, _col2));
    }

    private void readDatas(VariantInputStream in)throws Exception{
        int size = in.readInt();
        data = new Vector();
        for (int i = 0; i < size; i++){
            LedgerRow row = addRow();
            row.font = in.readFont();
            row.color = in.readColor();
            row.bkColor = in.readColor();
            row.key = in.readVariant();
            for (int j = 0; j < cols; j++){
                LedgerCell cell = row.cells[j];
                cell.text = in.readString();
                cell.font = in.readFont();
                cell.color = in.readColor();
                cell.bkColor = in.readColor();
            }
        }
    }


    public void writeTo(OutputStream _out) throws Exception{
        GZIPOutputStream gout = new GZIPOutputStream(_out);
        VariantOutputStream out = new VariantOutputStream(gout);
        out.writeInt(MAGIC);
        out.writeString(title);
        out.writeFloat(leftMargin);
        out.writeFloat(rightMargin);
        out.writeFloat(topMargin);
        out.writeFloat(bottomMargin);
        writeHeaders(docHeaders, out);
        writeHeaders(pageHeaders, out);
        writeHeaders(pageFooters, out);
        writeHeaders(docFooters, out);
        out.writeFont(font);
        out.writeColor(color);
        out.writeColor(bkColor);
        out.writeFont(headerFont);
        out.writeColor(headerColor);
        out.writeColor(headerBkColor);
        out.writeColor(lineColor);
        out.writeInt(cols);
        out.writeInt(fixedRows);
        out.writeInt(fixedCols);
        out.writeBoolean(fixedToCell);
        writeColFormats(out);
        writeMergeInfos(out);
        writeDatas(out);
        gout.finish();
    }

    /**
     * Returns the number of cols.
     * @return The number of cols.
     */
    public int getCols(){
        return cols;
    }

    /**
     * Create a Ledger.
     */
    public Ledger() {
    }

    /**
     * Create a Ledger.
     * @param _title The title.
     * @param _font The default font.
     */
    public Ledger(String _title, FontX _font) {
        title = _title;
        font = _font;
    }

    /**
     * Set the number of cols to Ledger instance.
     * @param count The number of cols.
     */
    public void setCols(int count){
        cols = count;
        colFormat = new LedgerCol[count];
        for (int i = 0; i < count; i++) {
            colFormat[i] = new LedgerCol(LedgerCol.DEFAULT_WIDTH, 0);
        }
    }

    private void writeColFormats(VariantOutputStream out) throws Exception {
        for (int i = 0; i < cols; i++) {
            LedgerCol c = colFormat[i];
            out.writeBoolean(c.hidden);
            out.writeFloat(c.width);
            out.writeInt(c.alignment);
            out.writeFont(c.font);
        }
    }

    private void readColFormats(VariantInputStream in) throws Exception {
        Vector v = new Vector();
        for (int i = 0; i < cols; i++) {
            LedgerCol c = new LedgerCol(LedgerCol.DEFAULT_WIDTH, 0);
            c.hidden = in.readBoolean();
            c.width = in.readFloat();
            c.alignment = in.readInt();
            c.font = in.readFont();
            v.addElement(c);
        }
        colFormat = new LedgerCol[v.size()];
        v.copyInto(colFormat);
    }

    /**
     * Create a LedgerRow instance.
     * @return The LedgerRow instance.
     */
    public LedgerRow createNewRow() {
        LedgerRow row = new LedgerRow();
        row.cells = new LedgerCell[cols];
        for (int i = 0; i < cols; i++) {
            row.cells[i] = new LedgerCell();
        }
        return row;
    }

    /**
     * Add a LedgerRow to Ledger instance.
     * @return The LedgerRow instance.
     */
    public LedgerRow addRow() {
        LedgerRow row = createNewRow();
        data.addElement(row);
        return row;
    }
    private void writeHeaders(Vector v, VariantOutputStream out)
            throws Exception {
        if (v == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(v.size());
        for (int i = 0; i < v.size(); i++) {
            LedgerLine line = (LedgerLine) v.elementAt(i);
            out.writeString(line.left);
            out.writeString(line.middle);
            out.writeString(line.right);
            out.writeFont(line.font);
            out.writeColor(line.color);
            out.writeFloat(line.height);
        }
    }

    private Vector readHeaders(VariantInputStream in) throws Exception {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        Vector v = new Vector();
        for (int i = 0; i < size; i++) {
            LedgerLine line = new LedgerLine(null);
            line.left = in.readString();
            line.middle = in.readString();
            line.right = in.readString();
            line.font = in.readFont();
            line.color = in.readColor();
            line.height = in.readFloat();
            v.addElement(line);
        }
        return v;
    }

    private void writeMergeInfos(VariantOutputStream out) throws Exception {
        out.writeInt(merges.size());
        for (int i = 0; i < merges.size(); i++) {
            LedgerMergeInfo m = (LedgerMergeInfo)merges.elementAt(i);
            out.writeInt(m.row1);
            out.writeInt(m.col1);
            out.writeInt(m.row2);
            out.writeInt(m.col2);
        }
    }

    private void readMergeInfos(VariantInputStream in) throws Exception {
        int size = in.readInt();
        if (size >= 0) {
            merges = new Vector();
            for (int i = 0; i < size; i++) {
                merge(in.readInt(), in.readInt(), in.readInt(), in.readInt());
            }
        } else {
            merges = null;
        }
    }

    /**
     * Get cell of the Ledger instance.
     * @param row The row index.
     * @param col The col index.
     * @return The LedgerCell instance.
     */
    public LedgerCell getCell(int row, int col){
        return getRow(row).cells[col];
    }

    /**
     * Get Row of the Ledger instance.
     * @param row The row index.
     * @return The LedgerRow instance.
     */
    public LedgerRow getRow(int row){
        return (LedgerRow)data.elementAt(row);
    }

    /**
     * Get the rows of the Ledger instance.
     * @return The count of LedgerRow.
     */
    public int getRows(){
        return data.size();
    }

    /**
     * Set the rows of the Ledger instance.
     * @param count The rows of LedgerRow.
     */
    public void setRows(int count){
        data = new Vector();
        for (int i = 0; i < count; i++) {
            addRow();
        }
    }
}
