/*
 * Holds a reply with a status and a list of Mainslider entries in news_infos, both empty by
 * default.
 */
package ir.eldevel.farhang.connection.callbacks;

import ir.eldevel.farhang.model.Mainslider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallbackMainskider implements Serializable {
    public String status = "";
    public List<Mainslider> news_infos = new ArrayList<>();
}
