/*
 * Holds one notification record, with every field kept as a string.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Notification  implements Serializable{
    public String id,user_id,itemtype,created,title,body,text;
}
