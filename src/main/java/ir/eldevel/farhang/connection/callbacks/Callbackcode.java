/*
 * Holds a reply's status, message, fullname, user_type and mobilephone strings, each empty by
 * default.
 */
package ir.eldevel.farhang.connection.callbacks;

import java.io.Serializable;

public class Callbackcode implements Serializable {
    public String status = "";
    public String message = "";

    public String fullname = "";


    public String user_type = "";
    public String mobilephone = "";

}
