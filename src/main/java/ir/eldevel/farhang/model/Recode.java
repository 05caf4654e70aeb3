/*
 * Pairs a phone number with a user id.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Recode implements Serializable {
    public String phone;
    public String user_id;
}
