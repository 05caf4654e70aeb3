/*
 * Collects an order submission: buyer details, delivery and payment choices, location, status and
 * three fee totals. A caller fills it through either the default constructor or the 20-argument
 * one. The created_at and last_update fields are set by neither, so they stay null unless assigned
 * directly.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class ProductOrder implements Serializable {

    public String buyer,address, phone,
            comment, type,pay,cityname,postalcode,takhfif,lat,lang,status;
    public String user_id;
    public Double total_fees_naghdi, total_fees_checki,total_fees_normal;
    public String created_at;
    public String last_update;
    public String usertype;
    public String posttype;
    public String postcost;
    public  String paytype;

    /**
     * Sets cityname to a fixed default city name and leaves every other field null.
     */
    public ProductOrder() {
        this.cityname="مشهد";
    }

    /**
     * The parameter order differs from the field declaration order, and most parameters are
     * Strings. A caller that swaps two of them, such as posttype and paytype, still compiles and
     * stores the values in the wrong fields. Each argument is copied unchanged, and null is
     * accepted everywhere.
     */
    public ProductOrder( String cityname, String postalcode, String usertype, String posttype, String paytype, String postcost,Double total_fees_normal, String takhfif,Double total_fees_naghdi, Double total_fees_checki, String buyer, String address, String phone, String comment, String type, String pay, String user_id,String lat,String lang,String status) {
        this.cityname=cityname;
        this.postalcode=postalcode;
        this.takhfif = takhfif;
        this.buyer = buyer;
        this.address = address;
        this.phone = phone;
        this.comment = comment;
        this.type = type;
        this.pay = pay;
        this.total_fees_naghdi = total_fees_naghdi;
        this.total_fees_checki = total_fees_checki;
        this.user_id = user_id;
        this.lat=lat;
        this.lang=lang;
        this.paytype = paytype;
        this.usertype = usertype;
        this.posttype = posttype;
        this.postcost = postcost;
        this.total_fees_normal = total_fees_normal;
        this.status = status;


    }
}
