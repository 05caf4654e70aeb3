/*
 * Describes a region by id, name, city and detail text.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Region implements Serializable {
    public Long region_id;
    public String region_name,region_city,region_detail;
}
