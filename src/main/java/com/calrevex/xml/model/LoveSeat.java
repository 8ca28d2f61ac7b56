/*
 * Plain record holding one seat number string, empty by default.
 */
package com.calrevex.xml.model;

public class LoveSeat {

    /**
     * 情侣座位号
     */
    public String seat = "";

}
