/*
 * Holds one contact's name, phone, email and role, set once by the four-argument constructor and
 * exposed only through getters; the empty constructor leaves all four null.
 */
package com.mellatec.powertoolssitemanager;

public class contactaddress {
    private String contact;
    private String phone;
    private String email;
    private String role;

    public contactaddress(){}
    public contactaddress(String contact,String phone,String email,String role)
    {
        this.contact = contact;
        this.phone = phone;
        this.email = email;
        this.role = role;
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
    public String getrole() {
        return role;
    }
}
