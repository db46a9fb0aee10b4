/*
 * Holds one company row: a company with its contact details, vendor id, cost code, description,
 * scope and role. All nine values are set by the full constructor and read back through lower-case
 * getters, with no setters.
 */
package com.mellatec.powertoolssitemanager;

public class complist {
    private String company;
    private String contact;
    private String phone;
    private String email;
    private Integer lintapvendorid;
    private String costcode;
    private String desc;
    private String scope;
    private String role;

    /**
     * The empty constructor leaves every field null.
     */
    public complist(){}
    public complist(String company,String contact,String phone,String email,Integer lintapvendorid,String costcode,String desc,String Scope, String Role)
    {
        this.company = company;
        this.contact = contact;
        this.phone = phone;
        this.email = email;
        this.lintapvendorid = lintapvendorid;
        this.costcode = costcode;
        this.desc = desc;
        // Scope and Role are capitalised parameters that fill the lower-case fields.
        this.scope = Scope;
        this.role = Role;
    }
    public String getcompany() {
        return company;
    }
    public String getcontact() {
        return contact;
    }
    public String getphone() {
        return phone;
    }
    public String getemail() {
        return email;
    }
    /**
     * Returns lintapvendorid under a shorter name, and being an Integer it may be null.
     */
    public Integer getapid() {
        return lintapvendorid;
    }
    public String getcost() {
        return costcode;
    }
    public String getdesc() { return desc; }
    public String getscope() { return scope; }
    public String getrole() { return role; }
}
