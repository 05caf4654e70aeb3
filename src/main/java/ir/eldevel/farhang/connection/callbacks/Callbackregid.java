/*
 * Holds a reply's status and message strings, both empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import java.io.Serializable;

public class Callbackregid implements Serializable {

    public String status = "";

    public String message = "";

}
