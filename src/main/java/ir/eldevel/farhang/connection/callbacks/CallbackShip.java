/*
 * Holds a reply's status, message and total, all kept as strings that default to empty.
 */
package ir.eldevel.farhang.connection.callbacks;

import java.io.Serializable;

public class CallbackShip implements Serializable {
    public String status = "";
    public String message = "";
    public String total = "";
}
