/*
 * Holds one order history row, with every field except id kept as a string.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Orderhistory implements Serializable {
    public Long id;
    public String phone,total_fees_normal,refer ,color,image,total_fees_naghdi,total_fees_checki, code,created_at,type,pay,status;
}
