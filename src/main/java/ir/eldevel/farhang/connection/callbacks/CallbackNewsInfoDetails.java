/*
 * Holds a reply status and one Mainslider in news_info, which stays null unless set.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Mainslider;

import java.io.Serializable;

public class CallbackNewsInfoDetails implements Serializable {
    public String status = "";
    public Mainslider news_info = null;
}
