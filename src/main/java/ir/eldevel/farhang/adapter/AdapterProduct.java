/*
 * Paged product list adapter with a loading footer and an infinite-scroll trigger. A null entry in
 * items is a footer placeholder shown as a progress row. The scroll listener attached in the
 * constructor calls onLoadMore when the last row is visible and nothing is loading. setLoading
 * appends the placeholder, and insertData removes it through setLoaded and appends the next page.
 * Each bind picks the price layout from the stored user type, locks the image and shows the
 * out-of-stock views when qty is zero or less, and checks DatabaseHandler to show whether the
 * product is already in the cart.
 */
package ir.eldevel.farhang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Cart;
import ir.eldevel.farhang.model.Info;
import ir.eldevel.farhang.model.Product;
import ir.eldevel.farhang.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Row types returned by getItemViewType: real products use VIEW_ITEM, null placeholders use
     * VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private List<Product> items = new ArrayList<>();

    /**
     * True from the moment a load is requested until setLoaded runs; it stops the scroll listener
     * from firing repeatedly.
     */
    private boolean loading;
    private Context ctx;
    private OnLoadMoreListener onLoadMoreListener;
    private OnItemClickListener mOnItemClickListener;
    private Onimageclicklistenr monimageclicklistenr;

    private SharedPref sharedPref;
    /**
     * Read once in the constructor, so the currency shown is the one stored when the adapter was
     * built.
     */
    private Info info;
    private DatabaseHandler db;
    private int type = 0;

    public interface OnItemClickListener {
        void onItemClick(View view, Product obj, int pos);
    }
    public interface Onimageclicklistenr {
        void onItemClick(View view, Product obj, int pos);
    }

    /**
     * The two overloads differ only by listener type and share one method shape, so callers pass a
     * typed instance rather than a bare lambda.
     */
    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnItemClickListener(Onimageclicklistenr mItemClickListener) {
        this.monimageclicklistenr = mItemClickListener;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView price;
        public TextView price_discount;
        public TextView name;
        public TextView barcode;
        public TextView naghdikol;
        public TextView naghdi;
        public TextView qty;
        public TextView unit;
        public TextView unitkol;
        public RelativeLayout joz;
        public RelativeLayout kol;
        public RelativeLayout normal;
        public TextView outofstock;

        public ImageView image;
        public ImageView imgAdd;
        public ImageView tvadd;
        public RelativeLayout addtocartrl;
        public RelativeLayout namojood;
        public MaterialRippleLayout lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            price = (TextView) v.findViewById(R.id.price);
            price_discount = (TextView) v.findViewById(R.id.price_discount);
            name = (TextView) v.findViewById(R.id.name);
            outofstock = (TextView) v.findViewById(R.id.myImageViewText);
            barcode = (TextView) v.findViewById(R.id.barcode);
            naghdikol = (TextView) v.findViewById(R.id.naghdikol);
            naghdi = (TextView) v.findViewById(R.id.naghdi);
            unit = (TextView) v.findViewById(R.id.unit);
            qty = (TextView) v.findViewById(R.id.qty);
            unitkol = (TextView) v.findViewById(R.id.unitkol);
            joz = (RelativeLayout) v.findViewById(R.id.joz);
            kol = (RelativeLayout) v.findViewById(R.id.kol);
            normal = (RelativeLayout) v.findViewById(R.id.normal);
            image = (ImageView) v.findViewById(R.id.image);
            lyt_parent = (MaterialRippleLayout) v.findViewById(R.id.lyt_parent);
            imgAdd = (ImageView) v.findViewById(R.id.imgAdd);
            tvadd = (ImageView) v.findViewById(R.id.tvadd);
            addtocartrl = (RelativeLayout) v.findViewById(R.id.addtocart);
            namojood = (RelativeLayout) v.findViewById(R.id.namojood);

        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_loading);
        }
    }

    /**
     * The RecyclerView should already have its layout manager, because lastItemViewDetector checks
     * it only here. Without a LinearLayoutManager, no load-more listener is ever added.
     */
    public AdapterProduct(Context context, RecyclerView view, List<Product> items, int type) {
        this.items = items;
        this.type = type;
        ctx = context;
        sharedPref = new SharedPref(ctx);
        info = sharedPref.getInfoData();
        lastItemViewDetector(view);
        db = new DatabaseHandler(ctx);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading footer, so nulls must only be added through setLoading.
        return this.items.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
            vh = new OriginalViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final Product product = items.get(position);
            // Runs a cart lookup by product id for every bind; a non-null result means the product
            // is already in the cart.
            Cart cart = db.getCart(product.id);
            String cur = info.currency;
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            // Rows are recycled, so all three price sections are reset before the branches below
            // choose which to show.
            view.joz.setVisibility(android.view.View.VISIBLE);
            view.kol.setVisibility(android.view.View.GONE);
            view.normal.setVisibility(android.view.View.GONE);

            // "hamkar" users see the naghdi price with a per-unit label in the joz section. For
            // example, naghdi 12500.0 shows as "12,500" followed by a space and the currency.
            if (sharedPref.getuType().equals("hamkar")) {
                      String price=String.format(Locale.US, "%1$,.0f",product.naghdi);

                view.naghdi.setText(price+ " " + cur);

                view.unit.setText("هر " + product.unit);
                // In stock means qty above zero; zero or negative qty hides add-to-cart, locks the
                // image and shows the out-of-stock views.
                if(product.qty > 0){
                    view.outofstock.setVisibility(android.view.View.GONE);
                    view.namojood.setVisibility(android.view.View.GONE);
                    Tools tools = new Tools();
                    tools.setUnlocked(view.image);
                    view.addtocartrl.setVisibility(android.view.View.VISIBLE);

                }else{
                    view.addtocartrl.setVisibility(android.view.View.GONE);
                    view.namojood.setVisibility(android.view.View.VISIBLE);
                    view.joz.setVisibility(android.view.View.VISIBLE);
                    // The price texts are cleared so a recycled row does not keep the previous
                    // product's price.
                    view.naghdi.setText("");
                    view.unit.setText("");
                    Tools tools = new Tools();
                    tools.setLocked(view.image);
                    view.outofstock.setVisibility(android.view.View.VISIBLE);
                }
            } else {
                // Other users in stock get the normal section with the list price and an optional
                // discount price.
                if(product.qty > 0){
                    view.outofstock.setVisibility(android.view.View.GONE);
                    view.namojood.setVisibility(android.view.View.GONE);
                    Tools tools = new Tools();
                    tools.setUnlocked(view.image);
                    view.addtocartrl.setVisibility(android.view.View.VISIBLE);

                view.normal.setVisibility(android.view.View.VISIBLE);
                view.joz.setVisibility(android.view.View.GONE);
                view.kol.setVisibility(android.view.View.GONE);

                view.price.setText(String.format(Locale.US, "%1$,.0f", product.price) + " " + cur);
                // A discount of zero or less blanks the field instead of leaving a recycled value.
                if (product.price_discount > 0) {
                    view.price_discount.setText(String.format(Locale.US, "%1$,.0f", product.price_discount) + " " + cur);
                } else {
                    view.price_discount.setText("");
                }}else{
                    // Out-of-stock rows for other users show the emptied joz section, while normal
                    // stays hidden from the reset above.
                    view.addtocartrl.setVisibility(android.view.View.GONE);
                    view.namojood.setVisibility(android.view.View.VISIBLE);
                    view.joz.setVisibility(android.view.View.VISIBLE);
                    view.naghdi.setText("");
                    view.price.setText("");
                    view.unit.setText("");
                    Tools tools = new Tools();
                    tools.setLocked(view.image);
                    view.outofstock.setVisibility(android.view.View.VISIBLE);
                }
            }
            // show whether the product is already in the cart
            if (cart != null) {
                view.tvadd.setVisibility(android.view.View.VISIBLE);
                view.imgAdd.setVisibility(android.view.View.GONE);
                view.name.setText(product.name);
            } else {
                view.name.setText(product.name);
                view.tvadd.setVisibility(android.view.View.GONE);
                view.imgAdd.setVisibility(android.view.View.VISIBLE);
                view.imgAdd.setImageDrawable(null);
                view.imgAdd.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_baseline_control_point_24));
            }
            // Unlike the slider adapter, the image value is turned into a full URL with
            // Constant.getURLimgProduct.
            Tools.showimage(ctx, view.image, Constant.getURLimgProduct(product.image));
            view.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (monimageclicklistenr != null) {
                        // The position passed is the one given at bind time.
                        monimageclicklistenr.onItemClick(v, product, position);
                    }
                }
            });

            view.imgAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // imgAdd and the add-to-cart area both report to the same listener, so the
                        // receiver cannot tell which one was tapped.
                        mOnItemClickListener.onItemClick(v, product, position);
                    }
                }
            });
            view.addtocartrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, product, position);
                    }
                }
            });
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * setLoaded runs first so the footer is removed before positionStart is computed. For example,
     * 20 products plus a footer become 20 entries, and 20 new products are announced as inserted
     * at 20 to 39.
     */
    public void insertData(List<Product> items) {
        setLoaded();
        int positionStart = getItemCount();
        int itemCount = items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Clears the loading flag and removes every null entry, sending a removal notice for each one.
     */
    public void setLoaded() {
        loading = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (items.get(i) == null) {
                items.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * An empty list gets no footer and loading stays unchanged, so the first page is expected to
     * come from insertData.
     */
    public void setLoading() {
        if (getItemCount() != 0) {
            this.items.add(null);
            // The footer always goes last, at index size minus one after the add.
            notifyItemInserted(getItemCount() - 1);
            loading = true;
        }
    }

    /**
     * Replaces the list with a new empty one, so the list passed to the constructor is no longer
     * shared.
     */
    public void resetListData() {
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so grids also get the listener; other layout
     * managers do not.
     */
    private void lastItemViewDetector(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    // Fires only when the last adapter row is visible, no load is pending and a
                    // listener is set.
                    if (!loading && lastPos == getItemCount() - 1 && onLoadMoreListener != null) {
                        if (onLoadMoreListener != null) {
                            // The page number is the item count divided by PRODUCT_PER_REQUEST
                            // with integer division. For example, 20 items with a per-request
                            // count of 10 asks for page 2, and 25 items would also give 2.
                            int current_page = getItemCount() / Constant.PRODUCT_PER_REQUEST;
                            onLoadMoreListener.onLoadMore(current_page);
                        }
                        // Set here so later scroll events do nothing until setLoaded or insertData
                        // clears it.
                        loading = true;
                    }
                }
            });
        }
    }


    /**
     * Receives the page number computed from the current item count.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }
}
