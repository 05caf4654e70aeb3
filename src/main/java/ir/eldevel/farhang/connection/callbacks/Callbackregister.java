/*
 * Holds a reply's status and message, empty by default, plus user_id, which starts null.
 */
package ir.eldevel.farhang.connection.callbacks;

import java.io.Serializable;

public class Callbackregister implements Serializable {
    public String status = "";
    public String message = "";
    public String user_id;
}
