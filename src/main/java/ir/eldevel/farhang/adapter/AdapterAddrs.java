/*
 * Binds each Address to an item_address row, showing its address text and created_at value, and
 * passes row taps to the listener given to setOnItemClickListener. The adapter holds the list by
 * reference. setItems swaps in a new list and redraws every row, so later changes to the old list
 * no longer show.
 */
package ir.eldevel.farhang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.model.Address;

import java.util.List;

/**
 * The user's saved addresses; a tap picks one.
 */
public class AdapterAddrs extends RecyclerView.Adapter<AdapterAddrs.ViewHolder> {

    private Context ctx;
    private List<Address> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Address obj);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterAddrs(Context ctx, List<Address> items) {
        this.ctx = ctx;
        this.items = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView address;
        public TextView date;
        public View lyt_parent;

        public ViewHolder(View v) {
            super(v);
            address = (TextView) v.findViewById(R.id.address);
            date = (TextView) v.findViewById(R.id.date);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // obj is final so the click handler reports the address bound here. A recycled row gets a
        // new handler on each bind, so it never reports a stale item.
        final Address obj = items.get(position);
        holder.address.setText(obj.address);
        holder.date.setText(obj.created_at);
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
        // items must not be null; an empty list shows no rows.
        return items.size();
    }

    /**
     * Replaces the reference, not the contents, and notifyDataSetChanged rebinds all rows without
     * item animations.
     */
    public void setItems(List<Address> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
