/*
 * Carries the full name and phone for a registration request.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public  class Register implements Serializable {
    public String fullname;
    public String phone;
}
