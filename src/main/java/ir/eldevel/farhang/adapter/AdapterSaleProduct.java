/*
 * Reuses AdapterProduct's card creation and binding, passing 0 as its last constructor argument.
 * After each holder is inflated, it sets the card width to the item_product_width dimension so
 * cards sit side by side in a horizontal list.
 */
package ir.eldevel.farhang.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.model.Product;

import java.util.List;

/**
 * The product card in a horizontal strip (discounted and related products): AdapterProduct
 * without paging, each card given a fixed width.
 */
public class AdapterSaleProduct extends AdapterProduct {

    public AdapterSaleProduct(Context context, RecyclerView view, List<Product> items) {
        super(context, view, items, 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = super.onCreateViewHolder(parent, viewType);
        // Set after super inflates the card, so it overrides whatever width the card layout
        // declares; the height is left as it is.
        vh.itemView.getLayoutParams().width = parent.getResources().getDimensionPixelSize(R.dimen.item_product_width);
        return vh;
    }
}
