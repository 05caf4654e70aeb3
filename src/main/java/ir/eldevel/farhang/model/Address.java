/*
 * Holds one saved address row: its id, owning user id, address text and creation time as a string.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Address implements Serializable {
    public Long id,user_id;
    public String address;
    public String created_at;

}
