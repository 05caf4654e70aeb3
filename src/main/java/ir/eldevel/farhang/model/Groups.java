/*
 * Describes a group by id, name and image path.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Groups implements Serializable {
    public Long id;
    public String name,image;

}
