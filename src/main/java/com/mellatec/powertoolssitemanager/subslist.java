/*
 * Holds one company row with contact details, two Integer ids, scope, csi and role. Everything is
 * set by the nine-argument constructor and read through getters, and the empty constructor leaves
 * all fields null.
 */
package com.mellatec.powertoolssitemanager;

public class subslist {
    private String company;
    private String contact;
    private String phone;
    private String email;
    private Integer lintapvendorid;
    private Integer lintJobCompaniesID;
    private String scope;
    private String csi;
    private String role;
    public subslist(){}
    public subslist(String company,String contact,String phone,String email,Integer lintapvendorid,Integer lintJobCompaniesID,String scope,String csi,String role)
    {
        this.company = company;
        this.contact = contact;
        this.phone = phone;
        this.email = email;
        // The two ids are assigned in reverse of parameter order, but each reaches its own field,
        // so callers pass the vendor id fifth and the job-companies id sixth.
        this.lintJobCompaniesID = lintJobCompaniesID;
        this.lintapvendorid = lintapvendorid;
        this.scope = scope;
        this.csi = csi;
        this.role = role;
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
     * getapid and getjcid return the vendor and job-companies ids, and either may be null because
     * both are boxed Integers.
     */
    public Integer getapid() {
        return lintapvendorid;
    }
    public Integer getjcid() {
        return lintJobCompaniesID;
    }
    public String getscope() {
        return scope;
    }
    public String getcsi() {
        return csi;
    }
    public String getrole() {
        return role;
    }
}
