/*
 * Holds a user reply: status and active default to empty, wallet and type to the string "0", and
 * user to null.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.User;

import java.io.Serializable;

public class CallbackUser implements Serializable {
    public String status = "";
    public String active = "";
    public String wallet = "0";
    public String type = "0";
    public User user = null;
}
