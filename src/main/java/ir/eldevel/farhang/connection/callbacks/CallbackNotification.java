/*
 * Holds a reply with a status and a list of Notification entries in notif, both empty by default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Notification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackNotification implements Serializable {
    public String status = "";
    public List<Notification> notif = new ArrayList<>();
}
