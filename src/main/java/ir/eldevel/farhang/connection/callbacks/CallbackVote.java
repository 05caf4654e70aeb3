/*
 * Holds only a reply status string, empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import java.io.Serializable;

public class CallbackVote implements Serializable {
    public String status = "";
}
