/*
 * Binds a list of Details into rows of item_product_order for an order dialog. Each row always
 * shows the product name and color, and shows the quantity and a price line only when the amount
 * is positive. The price source and label depend on the user type in SharedPref: "hamkar" users
 * see the naghdi price and others see the unit price, each followed by the stored currency. The
 * two listener setters only store their listeners and nothing in this class invokes them.
 */
package ir.eldevel.farhang.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Details;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterOrderDialog extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private Context ctx;
    private List<Details> details = new ArrayList<Details>();

    private OnItemClickListenerlike onlikeclicklistener;
    private OnItemClickListenerdislike ondislikeclicklistener;
    private Integer product_counter= 1;
    private SharedPref sharedPref;

    public interface OnItemClickListenerlike {
        void onItemClick(View view, Details obj, int position);
    }
    public interface OnItemClickListenerdislike {
        void onItemClick(View view, Details obj, int position);
    }

    /**
     * Java picks between the two setOnItemClickListener overloads by the argument's static type.
     * Both interfaces have the same shape, so a bare lambda is ambiguous and callers must pass a
     * typed instance or cast.
     */
    public void setOnItemClickListener(OnItemClickListenerlike mItemClickListener) {
        this.onlikeclicklistener = mItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListenerdislike mItemClickListener) {
        this.ondislikeclicklistener = mItemClickListener;
    }

    /**
     * Only swaps the list reference and sends no notify call, so the caller must refresh the
     * RecyclerView afterwards.
     */
    public void setItems(List<Details> models) {
        details = models;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView order_name;
        public TextView order_color;
        public TextView naghdi;
        public TextView naghdikol;
        public TextView checki;
        public TextView checkikol;
        public LinearLayout joz;
        public Button like;
        public Button dislike;
        public TextView mypackage;

        public ViewHolder(View v) {
            super(v);
            order_name = (TextView) v.findViewById(R.id.order_name);
            order_color = (TextView) v.findViewById(R.id.order_color);
            joz = (LinearLayout) v.findViewById(R.id.joz);
            naghdi = (TextView) v.findViewById(R.id.naghdi);
            mypackage = (TextView) v.findViewById(R.id.mypackage);
        }
    }
    /**
     * Keeps the caller's list by reference, so changes the caller makes to it show up after the
     * next refresh.
     */
    public AdapterOrderDialog(Context ctx, List<Details> details) {
        this.ctx = ctx;
        this.details = details;
        sharedPref = new SharedPref(ctx);
    }
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_order, parent, false);
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        vh = new ViewHolder(v);

        return vh;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            // Reads the product name, color, amount and prices straight from the model's public
            // fields.
            final Details order = details.get(position);
            final ViewHolder view = (ViewHolder) holder;
            view.order_name.setText(order.product_name);
            view.order_color.setText(order.color);

            Log.e("TEST", "onBindViewHolder: " + order.amountkol);
            // Rows with an amount of zero or less skip all price text. For example, amount 3 gives
            // the quantity label followed by 3.
            if (order.amount > 0) {

                view.joz.setVisibility(android.view.View.VISIBLE);
                view.mypackage.setText("تعداد" + " : " + order.amount + " عدد ");
                // The currency comes from a fresh SharedPref each time and is appended with no
                // space. For example, 12500.0 is formatted with Locale.US grouping as "12,500"
                // before the currency.
                if(sharedPref.getuType().equals("hamkar")){
                    view.naghdi.setText("نقدی" + " : " + String.format(Locale.US, "%1$,.0f", order.naghdi)+new
                            SharedPref(ctx).getInfoData().currency);}
                else {
                    view.naghdi.setText("قیمت هر عدد" + " : " + String.format(Locale.US, "%1$,.0f", order.price)+new
                            SharedPref(ctx).getInfoData().currency);
                }
            } else {
                // Views are recycled, so the section is hidden explicitly; otherwise a row reused
                // from a positive-amount order would keep showing old values.
                view.joz.setVisibility(android.view.View.GONE);
            }

        }
    }


    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows its slot rather than the order when the list
        // changes.
        return position;
    }

}
