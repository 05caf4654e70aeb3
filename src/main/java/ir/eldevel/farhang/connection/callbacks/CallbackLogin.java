/*
 * Holds a login reply: status and message default to empty, while user_id and user_type start
 * null.
 */
package ir.eldevel.farhang.connection.callbacks;

import java.io.Serializable;

public class CallbackLogin implements Serializable {
    public String status = "";
    public String message = "";
    public String user_id;
    public String user_type;
}
