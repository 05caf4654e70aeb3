/*
 * Account fields decoded by Gson; all are boxed or text, so absent keys stay null.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

/**
 * The account as the server returns it; type "1" is a partner (hamkar), active "0" a banned user.
 */
public class User implements Serializable {
    public Long id;
    public String fullname, mobile, type, active;
}
