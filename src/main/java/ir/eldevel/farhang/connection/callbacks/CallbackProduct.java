/*
 * Shared answer type of every product list and search endpoint in API; products starts empty, so a
 * missing list reads as zero items.
 */
package ir.eldevel.farhang.connection.callbacks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ir.eldevel.farhang.model.Product;

/**
 * One page of products; count_total is the size of the whole result, for paging.
 */
public class CallbackProduct implements Serializable {
    public String status = "";
    public int count_total = 0;
    public List<Product> products = new ArrayList<>();
}
