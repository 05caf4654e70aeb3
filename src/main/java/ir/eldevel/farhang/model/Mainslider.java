/*
 * Describes one main slider item and links it to an optional Category.
 */
package ir.eldevel.farhang.model;

public class Mainslider {

    public Long slider_id;
    public String slider_image;
    public String slider_name;
    public String cid,pid;
    public Category catdetail;

}
