/*
 * Pairs a push token with a phone number.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Regid implements Serializable {

    public String token,phone;
}
