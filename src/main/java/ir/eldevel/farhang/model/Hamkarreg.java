/*
 * Body of registerhamkar; Gson names the JSON keys after these fields.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

/**
 * A partner (hamkar) registration request, sent as JSON.
 */
public class Hamkarreg implements Serializable {
    public String fullname, phone, mellicode, address, city, userid;

    /**
     * Empty constructor for filling the object through the setters.
     */
    public Hamkarreg() {
    }

    /**
     * The mobile argument is stored in phone, so it is sent under the phone key; userid is set
     * only here, as it has no setter.
     */
    public Hamkarreg(String fullname, String mobile, String mellicode, String address, String city, String userid) {
        this.fullname = fullname;
        this.phone = mobile;
        this.mellicode = mellicode;
        this.address = address;
        this.city = city;
        this.userid = userid;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMellicode(String mellicode) {
        this.mellicode = mellicode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
