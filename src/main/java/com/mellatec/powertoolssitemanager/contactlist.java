/*
 * Carries one contact row tied to a company and a vendor id, plus a role. Values are set only by
 * the six-argument constructor, and the no-argument form leaves them null.
 */
package com.mellatec.powertoolssitemanager;

public class contactlist {
    private String company;
    private String contact;
    private String phone;
    private String email;
    private Integer lintapvendorid;
    private String role;
    public contactlist(){}
    public contactlist(String company,String contact,String phone,String email,Integer lintapvendorid,String role)
    {
        this.company = company;
        this.contact = contact;
        this.phone = phone;
        this.email = email;
        this.lintapvendorid = lintapvendorid;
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
     * Exposes lintapvendorid as getapid; as a boxed Integer it is null when not supplied.
     */
    public Integer getapid() {
        return lintapvendorid;
    }
    public String getrole() { return role;}
}
