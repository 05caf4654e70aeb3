/*
 * Binds each Cart line to an item_shopping_cart row. On every bind it reads the currency and user
 * type from SharedPref, picks the unit price from that type, and formats the unit price and line
 * total with grouping and no decimals. Taps reach the listener only when the adapter was built
 * clickable and a listener is set. getItem returns the live list, so edits made through it show
 * once the adapter is notified.
 */
package ir.eldevel.farhang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Cart;
import ir.eldevel.farhang.utils.Tools;

import java.util.List;
import java.util.Locale;

/**
 * Cart rows: image, name, colour, amount, unit price and line total. "hamkar" users see the
 * cash (naghdi) price, others the list price. Rows report taps only when clickable.
 */
public class AdapterShoppingCart extends RecyclerView.Adapter<AdapterShoppingCart.ViewHolder> {

    private Context ctx;
    private boolean clickable;
    private List<Cart> items;
    private SharedPref sharedPref;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Cart obj);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterShoppingCart(Context ctx, boolean clickable, List<Cart> items) {
        this.ctx = ctx;
        this.clickable = clickable;
        this.items = items;
        // One SharedPref for the adapter's lifetime, read again on each bind.
        sharedPref = new SharedPref(ctx);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public TextView color;
        public TextView amount;
        public TextView price;
        public TextView price_total;
        public View lyt_parent;

        public ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            name = (TextView) v.findViewById(R.id.name);
            color = (TextView) v.findViewById(R.id.color);
            amount = (TextView) v.findViewById(R.id.amount);
            price = (TextView) v.findViewById(R.id.price);
            price_total = (TextView) v.findViewById(R.id.price_total);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_cart, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Cart c = items.get(position);
        // Read on each bind, so a currency change appears the next time rows are rebound.
        String cur = sharedPref.getInfoData().currency;
        // A missing unit shows as empty text rather than the word "null" in the concatenated
        // labels.
        String unit = c.unit == null ? "" : c.unit;
        // Example: price 12500 and amount 3 give a unit line of "12,500" and a total of "37,500".
        // Locale.US always groups with commas, and values are rounded to whole numbers.
        double each = sharedPref.getuType().equals("hamkar") ? c.naghdi : c.price;

        holder.name.setText(c.product_name);
        holder.color.setText(c.color);
        holder.amount.setText("تعداد : " + c.amount + " " + unit);
        holder.price.setText("هر " + unit + " : " + String.format(Locale.US, "%1$,.0f", each) + " " + cur);
        holder.price_total.setText("جمع : " + String.format(Locale.US, "%1$,.0f", each * c.amount) + " " + cur);
        Tools.showimage(ctx, holder.image, Constant.getURLimgProduct(c.image));

        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A read-only cart ignores taps even when a listener has been set.
                if (clickable && onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, c);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty cart shows no rows; items must not be null.
        return items.size();
    }

    /**
     * The live backing list, not a copy.
     */
    public List<Cart> getItem() {
        return items;
    }
}
