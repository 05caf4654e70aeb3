/*
 * Carries a one-time code together with the user id it belongs to.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Otpcode implements Serializable {
    public String code,user_id;
}
