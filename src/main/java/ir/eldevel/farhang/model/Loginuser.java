/*
 * Carries the phone number sent for a login request.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Loginuser implements Serializable {
    public String phone;
}
