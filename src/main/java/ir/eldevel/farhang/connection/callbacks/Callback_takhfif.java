/*
 * Response of the takhfif check; discount and price default to "0" so that parsing them as numbers
 * still works when the server leaves them out, and the other texts default to empty.
 */
package ir.eldevel.farhang.connection.callbacks;

import java.io.Serializable;

/**
 * A discount code's check; discount and price are numbers as text, price being the total after
 * the discount.
 */
public class Callback_takhfif implements Serializable {
    public String status = "";
    public String message = "";
    public String discount = "0";
    public String price = "0";
    public String type = "";

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getDiscount() {
        return discount;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }
}
