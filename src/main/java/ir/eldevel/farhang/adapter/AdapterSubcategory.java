/*
 * Binds each Subcat to an item_category row showing subcat_name, and hands the tapped item to the
 * listener. When a row is inflated, the parent RecyclerView's layout manager decides its width:
 * horizontal scrolling shrinks rows to wrap-content chips, otherwise the layout's own width stays.
 * The parent is cast to RecyclerView, so this adapter only works inside one.
 */
package ir.eldevel.farhang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.model.Subcat;

import java.util.List;

/**
 * Subcategory names, in a vertical list (ActivitySubcat) or a horizontal strip
 * (ActivityCategoryDetails).
 */
public class AdapterSubcategory extends RecyclerView.Adapter<AdapterSubcategory.ViewHolder> {

    private Context ctx;
    private List<Subcat> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Subcat obj);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterSubcategory(Context ctx, List<Subcat> items) {
        this.ctx = ctx;
        this.items = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View lyt_parent;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        // Full-width rows in a vertical list, chips in a horizontal one.
        RecyclerView.LayoutManager lm = ((RecyclerView) parent).getLayoutManager();
        if (lm != null && lm.canScrollHorizontally()) {
            // The layout params exist here, because the view was inflated against the parent with
            // attachToRoot false.
            v.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // obj is final so the click handler reports the subcategory bound to this row.
        final Subcat obj = items.get(position);
        holder.title.setText(obj.subcat_name);
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No listener means taps are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, obj);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Swaps in a new list and rebinds every row; the old list is no longer read.
     */
    public void setItems(List<Subcat> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
