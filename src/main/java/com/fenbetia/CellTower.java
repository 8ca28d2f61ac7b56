package com.fenbetia;

/** A cell tower seen in a scan. */
public final class CellTower extends Cell {
    /**
     * Adds no fields, so equality and order come from Cell.
     */
    public CellTower(int mcc, int mnc, int lac, int cid) {
        super(mcc, mnc, lac, cid);
    }
}
