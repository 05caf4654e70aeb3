/*
 * Response of submitProductOrder; data starts as an empty Data so reading data.code works when the
 * server omits data.
 */
package ir.eldevel.farhang.connection.callbacks;

import java.io.Serializable;

/**
 * The answer to an order submit: price is the amount to pay, data.code the order's code.
 */
public class CallbackOrder implements Serializable {
    public String status = "";
    public Long price = 0L;
    public Data data = new Data();

    public static class Data implements Serializable {
        public String code = "";
    }
}
