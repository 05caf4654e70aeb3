/*
 * Subclass that only forwards its constructor arguments to AdapterProduct, so every binding, click
 * and paging behavior comes from the parent unchanged.
 */
package ir.eldevel.farhang.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.farhang.model.Product;

import java.util.List;

/**
 * The search screen's paged product grid: the same cards and paging as AdapterProduct.
 */
public class Adaptersearch extends AdapterProduct {

    public Adaptersearch(Context context, RecyclerView view, List<Product> items, int type) {
        super(context, view, items, type);
    }
}
