package com.cytario.paloaltoinspectionrequest;

/*Contact Class to store the contact entered on the submit screen;
 * saved to and loaded from the preferences with Gson*/

public class Contact {

    private String contactName = "";
    private String email = "";
    private String phoneNumber = "";

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
