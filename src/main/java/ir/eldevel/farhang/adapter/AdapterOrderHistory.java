/*
 * Renders order history rows from item_order, one per Orderhistory, with code, type and payment,
 * date and a status button. A color keyword on the order picks the status background. Users whose
 * stored type is "hamkar" get a visible upload-check button and the naghdi total; other users get
 * the normal total and no button. Detail, repeat and upload-check clicks are forwarded with that
 * row's order to the three optional listeners.
 */
package ir.eldevel.farhang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Orderhistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterOrderHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Orderhistory> items = new ArrayList<>();

    private Context ctx;
    private OnItemClickListener onItemClickListener;
    private OnCheckClickListener onCheckClickListener;
    private OnRepeatClickListener onRepeatClickListener;
    private SharedPref sharedPref;

    public interface OnItemClickListener {
        void onItemClick(View view, Orderhistory obj);
    }

    public interface OnCheckClickListener {
        void onItemClick(View view, Orderhistory obj);
    }

    public interface OnRepeatClickListener {
        void onItemClick(View view, Orderhistory obj);
    }

    /**
     * The three overloads are chosen by the listener's static type. The interfaces share one
     * method shape, so a plain lambda matches all three and needs a cast.
     */
    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.onItemClickListener = mItemClickListener;
    }

    public void setOnItemClickListener(OnCheckClickListener mItemClickListener) {
        this.onCheckClickListener = mItemClickListener;
    }

    public void setOnItemClickListener(OnRepeatClickListener mItemClickListener) {
        this.onRepeatClickListener = mItemClickListener;
    }

    /**
     * Stores the list reference as given. SharedPref is created once and its user type is read
     * again on every bind.
     */
    public AdapterOrderHistory(Context ctx, List<Orderhistory> items) {
        this.ctx = ctx;
        this.items = items;
        sharedPref = new SharedPref(ctx);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView price;
        public Button ordertype;
        public TextView date;
        public Button statusbar;
        public Button uploadcheck;
        public Button code;
        public Button repeat;
        public Button detail;
        public MaterialRippleLayout lyt_parent;

        public ViewHolder(View v) {
            super(v);
            code = (Button) v.findViewById(R.id.ordercode);
            repeat = (Button) v.findViewById(R.id.repeat);
            detail = (Button) v.findViewById(R.id.detail);
            statusbar = (Button) v.findViewById(R.id.statusbar);
            uploadcheck = (Button) v.findViewById(R.id.uploadcheck);
            date = (TextView) v.findViewById(R.id.orderdate);
            ordertype = (Button) v.findViewById(R.id.ordertype);
            price = (TextView) v.findViewById(R.id.price);
            lyt_parent = (MaterialRippleLayout) v.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // The order is final so the click handlers below report the order bound to this row at
            // bind time.
            final Orderhistory order = items.get(position);
            final ViewHolder view = (ViewHolder) holder;
            view.code.setText(order.code);
            view.ordertype.setText(order.type+" و "+order.pay);

            // The four checks are independent; a keyword outside ok, load, cancel and ready sets
            // no background here.
            if ((order.color).equals("ok")) {
                view.statusbar.setBackgroundColor(Color.parseColor("#0a6b1f"));
            }
            if ((order.color).equals("load")) {
                view.statusbar.setBackgroundColor(Color.parseColor("#6464B6"));
            }
            if ((order.color).equals("cancel")) {

                view.statusbar.setBackgroundColor(Color.parseColor("#ff0000"));
            }
            if ((order.color).equals("ready")) {

                view.statusbar.setBackgroundColor(Color.parseColor("#04a00c"));
            }
            // The user type decides both the button visibility and which total field is parsed.
            if(sharedPref.getuType().equals("hamkar")){
                view.uploadcheck.setVisibility(android.view.View.VISIBLE);
            // The total is stored as a string and parsed with Double.parseDouble, so a non-numeric
            // value throws NumberFormatException. For example, "1500000" becomes "1,500,000"
            // before the label.
            view.price.setText(String.format(Locale.US, "%1$,.0f",(Double.parseDouble( order.total_fees_naghdi))) +" تومان");
            // The check listener is attached only in this branch; in the other branch the button
            // is GONE, so a stale listener left on a recycled view cannot be clicked.
            view.uploadcheck.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    if (onCheckClickListener != null) {
                        onCheckClickListener.onItemClick(view, order);
                    }

                }
            });
            } else
        {
            // Visibility is reset to GONE here because a recycled view may have been made visible
            // for an earlier row.
            view.uploadcheck.setVisibility(android.view.View.GONE);
            // Uses total_fees_normal with the same formatting and parsing rules as the naghdi
            // total above.
            view.price.setText(String.format(Locale.US, "%1$,.0f",(Double.parseDouble( order.total_fees_normal))) +" تومان");
        }
            view.statusbar.setText(order.status);
            view.date.setText("تاریخ : " + order.created_at);


            view.detail.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // A null listener makes the click a no-op, so clicks before
                    // setOnItemClickListener are ignored.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(view, order);
                    }

                }
            });

            view.repeat.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // Repeat uses its own listener slot, separate from detail and upload-check.
                    if (onRepeatClickListener != null) {
                        onRepeatClickListener.onItemClick(view, order);
                    }

                }
            });


        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live backing list, not a copy, so edits to it change what the adapter shows
     * after a refresh.
     */
    public List<Orderhistory> getItem(){
        return items;
    }

    /**
     * Unlike the constructor, this triggers a full refresh with notifyDataSetChanged.
     */
    public void setItems(List<Orderhistory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position itself is used as the id, so ids are not tied to a particular order.
        return position;
    }

}
