/*
 * Binds each Lastcat to an item_category row showing lastcat_name, and passes taps on with the
 * tapped item. onCreateViewHolder reads the parent RecyclerView's layout manager when it inflates
 * a row. A horizontally scrolling manager gets wrap-content widths so rows become chips; any other
 * manager keeps the layout's width. The parent is cast to RecyclerView, so the adapter must be
 * used in one.
 */
package ir.eldevel.farhang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.model.Lastcat;

import java.util.List;

/**
 * Last-category names, in a vertical list (ActivityLastcat) or a horizontal strip
 * (ActivityCategoryDetails).
 */
public class AdapterLastcategory extends RecyclerView.Adapter<AdapterLastcategory.ViewHolder> {

    private Context ctx;
    private List<Lastcat> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Lastcat obj);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterLastcategory(Context ctx, List<Lastcat> items) {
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
            // getLayoutParams is not null here, because inflating with a parent and attachToRoot
            // false gives the view layout params from that parent.
            v.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // obj is final so the handler below reports the category bound to this row.
        final Lastcat obj = items.get(position);
        holder.title.setText(obj.lastcat_name);
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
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
     * Replaces the list reference and redraws every row.
     */
    public void setItems(List<Lastcat> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
