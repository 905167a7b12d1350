/*
 * Carries a flat record of int and String values as private fields, each with a plain getter and
 * setter. It declares no column names or table SQL and, unlike the other beans here, does not
 * implement Serializable.
 */
package me.quanerex.goddess.bean.common;

public class Condition {
    private int gid;
    private String gprov;
    private String gname;
    private String gdesc;
    private int gmasterid;
    /**
     * Strings such as link stay null until their setters run, since no field in this class has an
     * initializer.
     */
    private String link;
    private int gmax;
    private String gface;
    private int gin;
    private int galert;

    /**
     * An int rather than a boolean, so callers compare it to a number; like every int field here,
     * it reads 0 until set.
     */
    private int has_more_member;

    private int member_num;

    public int getMember_num() {
        return member_num;
    }

    public void setMember_num(int member_num) {
        this.member_num = member_num;
    }

    public int getHas_more_member() {
        return has_more_member;
    }

    public void setHas_more_member(int has_more_member) {
        this.has_more_member = has_more_member;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getGprov() {
        return gprov;
    }

    public void setGprov(String gprov) {
        this.gprov = gprov;
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public String getGdesc() {
        return gdesc;
    }

    public void setGdesc(String gdesc) {
        this.gdesc = gdesc;
    }

    public int getGmasterid() {
        return gmasterid;
    }

    public void setGmasterid(int gmasterid) {
        this.gmasterid = gmasterid;
    }

    public int getGmax() {
        return gmax;
    }

    public void setGmax(int gmax) {
        this.gmax = gmax;
    }

    public String getGface() {
        return gface;
    }

    public void setGface(String gface) {
        this.gface = gface;
    }

    public int getGin() {
        return gin;
    }

    public void setGin(int gin) {
        this.gin = gin;
    }

    public int getGalert() {
        return galert;
    }

    public void setGalert(int galert) {
        this.galert = galert;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
