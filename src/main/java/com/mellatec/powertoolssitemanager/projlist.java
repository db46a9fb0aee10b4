/*
 * Mutable project entry holding a numeric id, a name and a project-number string, each with its
 * own getter and setter pair.
 */
package com.mellatec.powertoolssitemanager;

public class projlist {
    private Integer pid;
    private String pname;
    private String pnum;
    public projlist(){}
    /**
     * Takes the name first, then the id, then the number, which differs from the field order.
     */
    public projlist(String pname, Integer pid, String pnum) {
        this.pid = pid;
        this.pname = pname;
        this.pnum = pnum;
    }
    public String getpname() {
        return pname;
    }
    public void setpname(String value) { this.pname = value; }

    public Integer getpid() {
        return pid;
    }
    public void setpid(Integer value) { this.pid = value; }

    public String getpnum() { return this.pnum; }
    public void setpnum(String value) { this.pnum = value; }
}
