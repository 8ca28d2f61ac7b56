package com.fenbetia;

import java.util.Comparator;

/**
 * A mobile network cell, known by country code, network code, area code and cell id.
 */
public class Cell {
    /** orders cells by mcc, mnc, lac, then cell id */
    public static final Comparator<Cell> CELL_COMPARATOR = new Comparator<Cell>() {
        @Override
        public int compare(Cell a, Cell b) {
            // Field by field; Integer.compare avoids the overflow that subtracting ints could
            // give.
            int cmp = Integer.compare(a.mcc, b.mcc);
            if (cmp == 0) cmp = Integer.compare(a.mnc, b.mnc);
            if (cmp == 0) cmp = Integer.compare(a.lac, b.lac);
            if (cmp == 0) cmp = Integer.compare(a.cid, b.cid);
            return cmp;
        }
    };

    final int mcc;
    final int mnc;
    final int lac;
    final int cid;

    public Cell(int mcc, int mnc, int lac, int cid) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
    }

    @Override
    public boolean equals(Object o) {
        // Equal exactly when all four fields match, the same fields hashCode uses.
        return o instanceof Cell && CELL_COMPARATOR.compare(this, (Cell) o) == 0;
    }

    @Override
    public int hashCode() {
        return ((mcc * 31 + mnc) * 31 + lac) * 31 + cid;
    }
}
