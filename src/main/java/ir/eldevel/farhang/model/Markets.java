/*
 * Describes one market: ids, group and region names, contact details, hours and two price values.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Markets implements Serializable {
    public Long market_id,market_groupid,market_regionid;
    public String market_groupname,market_regionname,market_deliver;
    public String market_name,mobile,status,address,day,hour;
    public Double market_peyk_price,minsell;
}
