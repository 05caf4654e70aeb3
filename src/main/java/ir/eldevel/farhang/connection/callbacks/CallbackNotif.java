/*
 * Response of App_Notif; the empty-string defaults survive when Gson finds no key for a field, so
 * the getters return "" rather than null for absent keys.
 */
package ir.eldevel.farhang.connection.callbacks;

import java.io.Serializable;

/**
 * A single notification's texts, read through getters; every field defaults to empty.
 */
public class CallbackNotif implements Serializable {
    public String status = "";
    public String titlenotif = "";
    public String subtitlenotif = "";
    public String message = "";

    public String getStatus() {
        return status;
    }

    public String getTitlenotif() {
        return titlenotif;
    }

    public String getSubtitlenotif() {
        return subtitlenotif;
    }

    public String getMessage() {
        return message;
    }
}
