/*
 * Serializable sub-payment option with a display name and an alias, where one fixed bank label
 * forces a fixed default alias.
 */
package com.calrevex.xml.model;

import java.io.Serializable;

public class SubPayMethod implements Serializable {

    private String subPayname;
    private String subPayalias;
    String defaultSubPayalias = "aliwapPay:DEBITCARD_CCB";
    String bankLabel = "建设银行";

    public String getSubPayname() {
        return subPayname;
    }

    public void setSubPayname(String subPayname) {
        this.subPayname = subPayname;
    }

    /**
     * Returns defaultSubPayalias when the name equals bankLabel exactly, otherwise the stored
     * alias; throws NullPointerException if subPayname was never set.
     */
    public String getSubPayalias() {
        if (subPayname.equals(bankLabel)) {
            return defaultSubPayalias;
        } else {
            return subPayalias;
        }
    }

    public void setSubPayalias(String subPayalias) {
        this.subPayalias = subPayalias;
    }
}
