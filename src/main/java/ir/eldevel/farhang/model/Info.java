/*
 * Bundles shop-wide settings: texts, contact details, banners, numeric rates and limits, plus
 * lists of shipping, payment and pardakht options.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Info implements Serializable {
    public String abouttext,address,name,phone,banner,type,getCardnumber,cardnumber,city,hour,day,banner2,showbanner2,slidetime,updatetxt,play,music,showbanner,kafekharid,mizankharidtxt,currency;
    public Double tax,min,peyk;
    public Boolean active;
    /**
     * The three option lists start as empty lists rather than null, so a new Info can be looped
     * over at once.
     */
    public List<String> shipping = new ArrayList<>();
    public List<String> payment = new ArrayList<>();
    public List<String> pardakht = new ArrayList<>();
}
