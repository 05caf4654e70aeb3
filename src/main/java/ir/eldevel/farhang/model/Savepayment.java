/*
 * Records a payment for saving: amount, reference id, user id, code, phone, takhfif and item type.
 * No no-arg constructor is declared, so each instance goes through one of the three constructors
 * below. Each of them fills a different subset of fields.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Savepayment implements Serializable {

    public String takhfif,itemtype;

    public String getTakhfif() {
        return takhfif;
    }

    public void setTakhfif(String takhfif) {
        this.takhfif = takhfif;
    }

    public String getItemtype() {
        return itemtype;
    }

    public void setItemtype(String itemtype) {
        this.itemtype = itemtype;
    }
    public Long amount;
    public String referid;
    public String userid;
    public String code;
    public String phone;

    /**
     * Leaves amount, referid and phone null, so only user, code, takhfif and itemtype are set.
     */
    public Savepayment(String userid, String code,String takhfif,String itemtype) {
        this.userid = userid;
        this.code = code;
        this.takhfif=takhfif;
        this.itemtype=itemtype;
    }
    /**
     * Differs from the next constructor by its boxed Long amount and its extra itemtype argument.
     * The argument counts differ, seven against six, so calls never clash.
     */
    public Savepayment(Long amount, String referid, String userid, String code, String phone,String itemtype,String takhfif) {
        this.amount = amount;
        this.referid = referid;
        this.userid = userid;
        this.code = code;
        this.phone = phone;
        this.itemtype=itemtype;
        this.takhfif=takhfif;
    }
    /**
     * Takes a primitive long, which is boxed into the Long field, so amount is never null on this
     * path; itemtype stays null.
     */
    public Savepayment(long amount, String referid, String userid, String code, String phone,String takhfif){
        this.amount = amount;
        this.referid = referid;
        this.userid = userid;
        this.code = code;
        this.phone = phone;
        this.takhfif = takhfif;

    }

    /**
     * @return The ammount
     */
    public Long getAmmount() {
        // The accessor pair is spelled Ammount with two m's, but both methods read and write the
        // amount field.
        return amount;
    }

    /**
     * @param amount The amount
     */
    public void setAmmount(Long amount) {
        this.amount = amount;
    }
    /**
     * @return The referid
     */
    public String getReferid() {
        return referid;
    }

    /**
     * @param referid The referid
     */
    public void setReferid(String referid) {
        this.referid = referid;
    }
    /**
     * @return The userid
     */
    public String getUserid() {
        return userid;
    }

    /**
     * @param userid The userid
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }
    /**
     * @return The code
     */
    public String getCode() {
        return code;
    }

    /**
     * @param code The code
     */
    public void setCode(String code) {
        this.code = code;
    }
    /**
     * @return The phone
     */
    public String getPhone() {
        return phone;
    }

    /**
     * @param phone The phone
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }
}
