/*
 * Holds the two row and column corners of a merged cell range, which Ledger creates in merge and
 * serializes as row1, col1, row2, col2.
 */
package com.fensalor.print.ext;

/**
 * Cell merge information.
 */

public class LedgerMergeInfo {

    public int row1;
    public int col1;
    public int row2;
    public int col2;

    public LedgerMergeInfo(int _row1, int _col1, int _row2, int _col2) {
        row1 = _row1;
        col1 = _col1;
        row2 = _row2;
        col2 = _col2;
    }

    public LedgerMergeInfo() {
        row1 = 0;
        col1 = 0;
        row2 = 0;
        col2 = 0;
    }
}
