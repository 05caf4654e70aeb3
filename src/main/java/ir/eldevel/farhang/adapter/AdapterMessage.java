/*
 * Shows a list of strings, one per item_message row, with no click handling; setItems swaps the
 * list reference and redraws all rows.
 */
package ir.eldevel.farhang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.farhang.R;

import java.util.List;

/**
 * The server's cart messages, one per row.
 */
public class AdapterMessage extends RecyclerView.Adapter<AdapterMessage.ViewHolder> {

    private Context ctx;
    private List<String> items;

    public AdapterMessage(Context ctx, List<String> items) {
        this.ctx = ctx;
        this.items = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView message;

        public ViewHolder(View v) {
            super(v);
            message = (TextView) v.findViewById(R.id.message);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each string is shown as it is; a null entry shows an empty text view.
        holder.message.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        // items must not be null; an empty list shows nothing.
        return items.size();
    }

    /**
     * The new list replaces the old one rather than being merged with it.
     */
    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
