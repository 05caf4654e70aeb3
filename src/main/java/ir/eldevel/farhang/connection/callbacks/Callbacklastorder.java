/*
 * Holds a reply's status and marketname strings, both empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import java.io.Serializable;

public class Callbacklastorder implements Serializable {

    public String status = "";

    public String marketname = "";

}
