/*
 * Contact entry holding name, phone, an upper-case initial for grouping and an id, with isPeople
 * true by default.
 */
package com.calrevex.xml.model;

public class ContactModel {
    private String name;
    private String tel;
    /**
     * 名字大写首字母
     */
    private String altName;
    private String id;
    /**
     * 标记人名
     */
    private Boolean isPeople = true;

    /**
     * Returns the boxed Boolean, which is null only after setIsPeople(null); unboxing it then
     * throws NullPointerException.
     */
    public Boolean getIsPeople() {
        return isPeople;
    }

    public void setIsPeople(Boolean isPeople) {
        this.isPeople = isPeople;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAltName() {
        return altName;
    }

    public void setAltName(String altName) {
        this.altName = altName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
