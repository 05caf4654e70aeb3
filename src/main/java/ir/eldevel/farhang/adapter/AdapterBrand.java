/*
 * Binds each Brand to an item_brand row: its name, and a logo that Tools.showimage loads from the
 * URL Constant.getURLimgBrand builds out of the stored image name. Row taps reach the listener
 * with the brand and its adapter position. setItems replaces the whole list and redraws all rows.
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
import ir.eldevel.farhang.model.Brand;
import ir.eldevel.farhang.utils.Tools;

import java.util.List;

/**
 * Brand logos with their names; a tap reports the brand.
 */
public class AdapterBrand extends RecyclerView.Adapter<AdapterBrand.ViewHolder> {

    private Context ctx;
    private List<Brand> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Brand obj, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterBrand(Context ctx, List<Brand> items) {
        this.ctx = ctx;
        this.items = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name;
        public View lyt_parent;

        public ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
            name = (TextView) v.findViewById(R.id.name);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_brand, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // obj and position are captured at bind time; the handler reports those values for this
        // row until it is bound again.
        final Brand obj = items.get(position);
        holder.name.setText(obj.name);
        // The brand keeps only an image name, so Constant.getURLimgBrand turns it into a full URL
        // before loading.
        Tools.showimage(ctx, holder.image, Constant.getURLimgBrand(obj.image));
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, obj, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows; a null list would fail here.
        return items.size();
    }

    /**
     * Swaps the list reference and rebinds every row, so later edits to the old list are not
     * shown.
     */
    public void setItems(List<Brand> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
