/*
 * Holds a reply status and one Info object, which stays null unless set.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Info;

import java.io.Serializable;

public class CallbackInfo implements Serializable {
    public String status = "";

    public Info info = null;
}
