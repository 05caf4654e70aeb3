/*
 * Shows a horizontal list of products related to one product, fetched from the server using the
 * product id and three category ids passed in the fragment's arguments. onCreateView reads the
 * arguments. initComponent then builds the list and its click handler, and requestListProduct
 * enqueues the request; its callback fills the adapter and tells MainActivity and
 * ActivityProductDetails whether the section should be shown. Two quantity dialogs share the
 * number_of_item counter and the price fields with their button listeners. One adds a product to
 * the cart and the other edits or deletes an existing cart entry; both save through
 * DatabaseHandler and refresh the navigation counter in MainActivity.
 */
package ir.eldevel.farhang.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.activity.ActivityProductDetails;
import ir.eldevel.farhang.activity.MainActivity;
import ir.eldevel.farhang.adapter.AdapterSaleProduct;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackProduct;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.data.DatabaseHandler;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Cart;
import ir.eldevel.farhang.model.Info;
import ir.eldevel.farhang.model.Product;
import ir.eldevel.farhang.utils.NetworkCheck;
import ir.eldevel.farhang.utils.Tools;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentSameproduct extends Fragment {
    private View root_view;
    private RecyclerView recyclerView;
    private AdapterSaleProduct adapter;
    private TextView counter;
    private SharedPref sharedPref;
    private DatabaseHandler db;
    private Info info;
    /**
     * Set by refreshCartButton to whether the database holds a cart entry for the product last
     * saved.
     */
    private boolean flag_cart = false;
    /**
     * Carton-level counterpart of number_of_item; the remove handler of the edit dialog is the
     * only place that assigns it after its initial value.
     */
    private int number_of_itemkol=0;
    /**
     * Count shown in whichever quantity dialog is open. It is a field rather than a local, so
     * every button listener of that dialog reads and writes the same value, and a new dialog
     * overwrites the count left by the previous one.
     */
    private int number_of_item = 0;
    /**
     * Kept in a field so onDestroyView can cancel the related-products request while it is still
     * running.
     */
    private Call<CallbackProduct> callbackCall;
    /**
     * _naghdi and _cheki hold the line totals for the current count, which is the unit price times
     * number_of_item; the matching string fields hold the same totals formatted with grouping and
     * no decimals.
     */
    private  Double _naghdikol = 0.0, _naghdi = 0.0;
    private  Double _chekikol = 0.0, _cheki = 0.0;
    private  String _naghdikol_string = "", _naghdi_string = "";
    private  String _chekikol_string = "", _cheki_string = "";
    /**
     * Category and product ids sent with the related-products request; each default of "0" is
     * replaced in onCreateView by the value from the arguments.
     */
    private String mainid="0";
    private String subid="0";
    private String lastid="0";
    private String pid="0";
    private  Double _price=0.0;
    private  String _price_string="";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against the container.
        root_view = inflater.inflate(R.layout.fragment_product, null);
        // The fragment must be created with an arguments bundle holding mainid, subid, lastid and
        // pid; without a bundle, getArguments() returns null and these calls throw a
        // NullPointerException.
        mainid=getArguments().getString("mainid");
        subid=getArguments().getString("subid");
        lastid=getArguments().getString("lastid");
        pid =getArguments().getString("pid");
        // initComponent must run before requestListProduct, because the response callback writes
        // to recyclerView and adapter, which initComponent creates.
        initComponent();
        requestListProduct();
        return root_view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still running is cancelled with the view, so its callback does not reach
        // views or an activity that are gone; onFailure skips the failure dialog for it.
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
    }

    /**
     * Creates the database and preference helpers and reads the Info object, whose currency and
     * purchase-limit text the dialogs use. It then configures the horizontal RecyclerView,
     * attaches an empty adapter, and opens product details when an item is tapped.
     */
    private void initComponent() {
        db = new DatabaseHandler(getActivity());
        sharedPref = new SharedPref(getActivity());
        info=sharedPref.getInfoData();
        recyclerView = root_view.findViewById(R.id.recyclerView);
        // Subclassing the layout manager changes only smoothScrollToPosition, so smooth scrolls
        // started in code use the custom scroller below instead of the default speed.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                    private static final float SPEED = 2000f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // The return value is milliseconds per pixel. At densityDpi 480, 2000 /
                        // 480 ≈ 4.17 ms per pixel, so scrolling 1000 pixels takes about 4.2
                        // seconds. Screens with a higher density get fewer milliseconds per pixel.
                        return SPEED / displayMetrics.densityDpi;
                    }

                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        // A horizontal orientation makes the related products scroll sideways in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Fixed size tells RecyclerView that adapter changes do not change its own size, so
        // inserting data does not trigger a relayout of its parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        //set data and list adapter
        adapter = new AdapterSaleProduct(getActivity(), recyclerView, new ArrayList<Product>());
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        // The list stays hidden until a successful response makes it visible, so an empty or
        // failed load shows no blank strip.
        recyclerView.setVisibility(View.GONE);

        // on item list clicked
        adapter.setOnItemClickListener(new AdapterSaleProduct.Onimageclicklistenr() {

            @Override
            public void onItemClick(View view, Product obj, int pos) {
                // Opens the details screen for the tapped product, passing its id, a false flag,
                // its three category ids and its brand id.
                ActivityProductDetails.navigate(getActivity(), obj.id,false,obj.maincat_id,obj.subcat_id,obj.lastcat_id,obj.brand_id);
            }
        });
    }
    /**
     * Quantity dialog for adding a product to the cart. The count starts at 0, and the first
     * increase jumps straight to the product minimum. Decreasing from the minimum returns the
     * count to 0. Save writes a new Cart row built from the product and closes the dialog.
     */
    private void dialogProductAction(final Product model, final int position) {
        final Product p = model;
        final String[] _packing = new String[]{""};
        // The totals start at one unit's price, so the price label shows the unit price before any
        // button is pressed.
        _naghdi=model.naghdi;
        _cheki=model.cheki;

        // Locale.US with "%1$,.0f" uses comma grouping and rounds away the decimals. For example,
        // 1234567.8 becomes "1,234,568".
        _naghdi_string=String.format(Locale.US,"%1$,.0f",_naghdi);
        _cheki_string=String.format(Locale.US,"%1$,.0f",_cheki);
        final Dialog owndialog = new Dialog(getContext());
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option_new);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The dialog's current window attributes are copied, then changed to full width and
        // content height. They are applied only after show() at the end of the method.
        lp.copyFrom(owndialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        TextView title = owndialog.findViewById(R.id.title);

        title.setText(model.name);
        final TextView txtunit = owndialog.findViewById(R.id.txtunit);
        final TextView txtkarton = owndialog.findViewById(R.id.txtkarton);
        final TextView quantity = owndialog.findViewById(R.id.quantity);
        ImageView image = owndialog.findViewById(R.id.image);
        Tools.showimage(getContext(), image, Constant.getURLimgProduct(model.image));
        final TextView naghdi = owndialog.findViewById(R.id.naghdi);
        final TextView unit = owndialog.findViewById(R.id.unit);

        final RelativeLayout joz = owndialog.findViewById(R.id.joz);
        quantity.setText(String.valueOf(number_of_item));
        // From here on, counting in this dialog works from 0; every button handler below reads and
        // changes this shared field.
        number_of_item=0;
        // Price and unit are filled in only for a product with stock above 0; otherwise the layout
        // holding them is hidden.
        if(model.qty>0) {
            naghdi.setText(" " + _naghdi_string + " " + info.currency);
            unit.setText("هر " + model.unit);
        }
        else{
            joz.setVisibility(View.GONE);
        }
        ImageView bt_decrease = owndialog.findViewById(R.id.img_decrease);
        bt_decrease.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Counts between 1 and min-1 are never reached. Above the minimum, one tap
                        // removes one unit; at exactly the minimum, the count drops to 0. With min
                        // 5: 6 goes to 5, 5 goes to 0, and at 0 neither branch runs.
                        if (number_of_item > p.min) {
                            number_of_item--;
                            quantity.setText(String.valueOf(number_of_item));
                            // Totals are recomputed from the product's unit prices each time
                            // rather than adjusted by one unit, so they always equal price times
                            // count.
                            _naghdi = p.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);

                            _cheki = p.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                            // When inkol, the number of units per carton, is positive, the count
                            // is split into whole cartons and leftover units. With inkol 12 and a
                            // count of 30, kol is 2 and _joz is 6, so the carton label shows 2 in
                            // unitkol and the unit label adds 6 units. With inkol 0 or below, the
                            // whole count is shown in single units.
                            if (Integer.valueOf(p.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(p.inkol);
                                int _joz = number_of_item % Integer.valueOf(p.inkol);
                                if (kol > 0) {
                                    //karton
                                    txtkarton.setText(" تعداد کل " + kol + " " + p.unitkol);

                                } else txtkarton.setText(" ");

                                if (_joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + _joz + " " + p.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + _joz + " " + p.unit);
                                    }
                                } else txtunit.setText("");

                            } else {
                                //ghoz
                                txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
                            }


                        } else if (number_of_item == p.min) {
                            // Dropping from the minimum goes to 0, not to min-1. The labels are
                            // then rewritten, leaving totals of 0 and an empty carton split.
                            number_of_item = 0;
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = p.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);

                            _cheki = p.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                            if (Integer.valueOf(p.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(p.inkol);
                                int _joz = number_of_item % Integer.valueOf(p.inkol);
                                if (kol > 0) {
                                    //karton
                                    txtkarton.setText(" تعداد کل " + kol + " " + p.unitkol);

                                } else txtkarton.setText(" ");

                                if (_joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + _joz + " " + p.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + _joz + " " + p.unit);
                                    }
                                } else txtunit.setText("");

                            } else {
                                //ghoz
                                txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
                            }
                        }
                    }





                }

        );
        ImageView bt_increase = owndialog.findViewById(R.id.img_increase);
        bt_increase.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Increasing is allowed only while the count is below both the stock p.qty
                        // and the purchase cap p.target. With qty 10 and target 8, the count stops
                        // at 8, and further taps show the limit toast.
                        if((number_of_item<p.qty)&&(number_of_item<p.target)){
                            // From 0, or any count below the minimum, one tap sets the count to
                            // the minimum itself. With min 5, 0 becomes 5 in one step.
                            if (number_of_item < p.min) {
                                number_of_item = p.min;
                                quantity.setText(String.valueOf(number_of_item));
                                _naghdi = p.naghdi * number_of_item;
                                _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);

                                _cheki = p.cheki * number_of_item;
                                _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                                if (Integer.valueOf(p.inkol) > 0) {
                                    int kol = number_of_item / Integer.valueOf(p.inkol);
                                    int _joz = number_of_item % Integer.valueOf(p.inkol);
                                    if (kol > 0) {
                                        //karton
                                        txtkarton.setText(" تعداد کل " + kol + " " + p.unitkol);

                                    } else txtkarton.setText(" ");

                                    if (_joz > 0) {
                                        if (kol > 0) {
                                            txtunit.setText(" و " + _joz + " " + p.unit);
                                        } else {
                                            txtunit.setText("تعداد کل " + _joz + " " + p.unit);
                                        }
                                    } else txtunit.setText("");

                                } else {
                                    //ghoz
                                    txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
                                }
                            } else {
                                // At or above the minimum, each tap adds one unit, and the totals
                                // and carton split are redone exactly as in the decrease handler.
                                number_of_item++;
                                quantity.setText(String.valueOf(number_of_item));
                                _naghdi = p.naghdi * number_of_item;
                                _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);

                                _cheki = p.cheki * number_of_item;
                                _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                                if (Integer.valueOf(p.inkol) > 0) {
                                    int kol = number_of_item / Integer.valueOf(p.inkol);
                                    int _joz = number_of_item % Integer.valueOf(p.inkol);
                                    if (kol > 0) {
                                        //karton
                                        txtkarton.setText(" تعداد کل " + kol + " " + p.unitkol);

                                    } else txtkarton.setText(" ");

                                    if (_joz > 0) {
                                        if (kol > 0) {
                                            txtunit.setText(" و " + _joz + " " + p.unit);
                                        } else {
                                            txtunit.setText("تعداد کل " + _joz + " " + p.unit);
                                        }
                                    } else txtunit.setText("");

                                } else {
                                    //ghoz
                                    txtunit.setText(" تعداد کل " + number_of_item + " " + p.unit);
                                }
                            }
                        }
                        else {

                            // split takes a regex, so the asterisk is escaped. The target is
                            // inserted between the two parts; the second is left out when the
                            // text has no '*'.
                            String _mizankharid[]=info.mizankharidtxt.split("\\*");
                            // The toast joins the first part of the limit text, the target, the
                            // optional second part and the current stock.
                            Toast.makeText(getContext(), _mizankharid[0]+" "+p.target+(_mizankharid.length>1?_mizankharid[1]:"")+" و موجودی این کالا برابر "+p.qty+"می باشد .", Toast.LENGTH_LONG).show();
                        }
                    }


                }

        );

        final Button bt_save = (Button) owndialog.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The check reads the counter that is saved, and refuses 0 and a count
                        // below the minimum.
                        if (number_of_item == 0) {
                            Toast.makeText(getContext(), "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                        } else if (number_of_item < model.min) {
                            Toast.makeText(getContext(), "حداقل تعداد قابل سفارش این کالا " + model.min + " " + model.unit + " است", Toast.LENGTH_SHORT).show();
                        } else {

                            // The packing text saved with the cart is the two split labels joined
                            // as they appear at the moment save is pressed.
                            _packing[0] = txtkarton.getText().toString() + txtunit.getText().toString();

                            // The Cart is built from the product's fields and the chosen count,
                            // with the current time in milliseconds passed as a string.
                            Cart cart = new Cart(
                                    "رنگ دلخواه",
                                    model.freesend,
                                    model.id,
                                    model.name,
                                    model.image,
                                    _packing[0],
                                    number_of_item,
                                    model.weight,
                                    model.price,
                                    model.naghdi,
                                    model.naghdikol,
                                    model.cheki,
                                    model.chekikol,
                                    model.unit,
                                    model.unitkol,
                                    System.currentTimeMillis() + "",
                                    model.qty,
                                    model.qtykol,
                                    model.target,
                                    model.targetkol,
                                    model.min,
                                    model.minkol,
                                    model.inkol

                            );

                            try {

                                // The row is saved first, then the adapter is redrawn, flag_cart
                                // is refreshed and the navigation counter is updated. Any
                                // exception along the way is only logged, and the dialog is still
                                // dismissed below.
                                db.saveCart(cart);
                                adapter.notifyDataSetChanged();
                                refreshCartButton(model.id);

                                // MainActivity is reached through its static instance, so an
                                // activity instance must be available when save is pressed.
                                MainActivity.getInstance().updatenav();
                            } catch (Exception e) {
                                Log.wtf("My ERROR : ", e.getMessage());
                            }

                            owndialog.dismiss();
                        }

                    }
                }

        );

        // In the add dialog, the second button only closes the dialog and leaves the cart as it
        // was.
        Button bt_remove = (Button) owndialog.findViewById(R.id.bt_remove);
        bt_remove.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        owndialog.dismiss();
                    }
                }

        );
        owndialog.show();
        // Attributes are applied after show(), once the dialog's window is displayed, so the
        // full-width setting takes effect.
        owndialog.getWindow().setAttributes(lp);
    }


    /**
     * Quantity dialog for a product already in the cart; item is the stored cart entry and p is
     * the product. The count and initial totals come from item, while later price updates use p's
     * prices. Save writes a new Cart built from p with the edited count, and remove deletes the
     * product's active cart entry.
     */
    private void dialogownproduct(final Product p, final int position,final Cart item) {
        // Initial totals use the prices stored in the cart entry. With naghdi 25000 and amount 4,
        // _naghdi is 100000, which is shown as "100,000".
        _naghdi= item.naghdi *item.amount;
        _cheki=item.checki*item.amount;


        _naghdikol_string=String.format(Locale.US,"%1$,.0f",_naghdikol);
        _naghdi_string=String.format(Locale.US,"%1$,.0f",_naghdi);
        _chekikol_string=String.format(Locale.US,"%1$,.0f",_chekikol);
        _cheki_string=String.format(Locale.US,"%1$,.0f",_cheki);

        final Dialog owndialog = new Dialog(getContext());
        final String[] _packing = new String[]{""};
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        owndialog.setContentView(R.layout.dialog_product_option_new);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(owndialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        TextView title = owndialog.findViewById(R.id.title);
        title.setText(p.name);
        final TextView quantity = owndialog.findViewById(R.id.quantity);
        ImageView image = owndialog.findViewById(R.id.image);
        Tools.showimage(getContext(), image, Constant.getURLimgProduct(p.image));
        final TextView naghdi = owndialog.findViewById(R.id.naghdi);
        final TextView txtkarton = owndialog.findViewById(R.id.txtkarton);
        final TextView txtunit = owndialog.findViewById(R.id.txtunit);
        final TextView unit = owndialog.findViewById(R.id.unit);
        // Unlike the add dialog, the per-unit label stays empty here.
        unit.setText("");

        final RelativeLayout joz = owndialog.findViewById(R.id.joz);

            // The counter is loaded from the cart amount so the buttons continue from the stored
            // count, and the carton split is drawn for it right away.
            number_of_item=item.amount;
            if (Integer.valueOf(item.inkol) > 0) {
                int kol = number_of_item / Integer.valueOf(item.inkol);
                int _joz = number_of_item % Integer.valueOf(item.inkol);
                if (kol > 0) {
                    //karton
                    txtkarton.setText(" تعداد کل " + kol + " " + item.unitkol);

                } else txtkarton.setText(" ");

                if (_joz > 0) {
                    if (kol > 0) {
                        txtunit.setText(" و " + _joz + " " + item.unit);
                    } else {
                        txtunit.setText("تعداد کل " + _joz + " " + item.unit);
                    }
                } else txtunit.setText("");

            } else {
                //ghoz
                txtunit.setText(" تعداد کل " + number_of_item + " " + item.unit);
            }
        // Total stock is computed as single units plus cartons converted to units. With qty 3,
        // inkol 12 and qtykol 2, this gives 3 + 24 = 27, so the price is shown. A total of 0 hides
        // the price layout.
        if((item.qty+(Long.valueOf(item.inkol)*item.qtykol))>0) {
            naghdi.setText(" " + _naghdi_string + " " + info.currency);
        }
        else {
            joz.setVisibility(View.GONE);
        }
            quantity.setText(String.valueOf(item.amount));



        final Button bt_save = (Button) owndialog.findViewById(R.id.bt_save);
        // The same layout is reused, so both buttons are relabelled for editing and deleting.
        bt_save.setText("ویرایش سبد ");

        final Button bt_remove = (Button) owndialog.findViewById(R.id.bt_remove);
        bt_remove.setText("حذف محصول ");

        ImageView bt_decrease = owndialog.findViewById(R.id.img_decrease);
        bt_decrease.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Decrease checks the minimum stored in the cart entry, item.min, while
                        // increase checks the product's current p.min, p.qty and p.target.
                        if (number_of_item > item.min) {

                                number_of_item--;
                                quantity.setText(String.valueOf(number_of_item));
                                // Totals after a tap use the product's current prices, p.naghdi
                                // and p.cheki, rather than the prices stored in the cart entry.
                                _naghdi = p.naghdi * number_of_item;
                                _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);

                                _cheki = p.cheki * number_of_item;
                                _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                            if (Integer.valueOf(item.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(item.inkol);
                                int _joz = number_of_item % Integer.valueOf(item.inkol);
                                if (kol > 0) {
                                    //karton
                                    txtkarton.setText(" تعداد کل " + kol + " " + item.unitkol);

                                } else txtkarton.setText(" ");

                                if (_joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + _joz + " " + item.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + _joz + " " + item.unit);
                                    }
                                } else txtunit.setText("");

                            } else {
                                //ghoz
                                txtunit.setText(" تعداد کل " + number_of_item + " " + item.unit);
                            }

                        }else if(number_of_item==item.min) {
                            // As in the add dialog, dropping from the minimum goes to 0. Save then
                            // refuses that count, and the entry can only be deleted with the
                            // remove button.
                            number_of_item =0;
                            quantity.setText(String.valueOf(number_of_item));
                            _naghdi = p.naghdi * number_of_item;
                            _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                            naghdi.setText(" " + _naghdi_string + " " + info.currency);

                            _cheki = p.cheki * number_of_item;
                            _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                            if (Integer.valueOf(item.inkol) > 0) {
                                int kol = number_of_item / Integer.valueOf(item.inkol);
                                int _joz = number_of_item % Integer.valueOf(item.inkol);
                                if (kol > 0) {
                                    //karton
                                    txtkarton.setText(" تعداد کل " + kol + " " + item.unitkol);

                                } else txtkarton.setText(" ");

                                if (_joz > 0) {
                                    if (kol > 0) {
                                        txtunit.setText(" و " + _joz + " " + item.unit);
                                    } else {
                                        txtunit.setText("تعداد کل " + _joz + " " + item.unit);
                                    }
                                } else txtunit.setText("");

                            } else {
                                //ghoz
                                txtunit.setText(" تعداد کل " + number_of_item + " " + item.unit);
                            }

                        }

                    }



                }

        );
        ImageView bt_increase = owndialog.findViewById(R.id.img_increase);
        bt_increase.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same stock and cap rule as the add dialog, checked against the product's
                        // current qty and target.
                        if((number_of_item<p.qty)&&(number_of_item<p.target)){
                            if (number_of_item < p.min) {
                                // A count below p.min jumps to p.min, for example after the count
                                // was lowered to 0.
                                number_of_item=p.min;
                                quantity.setText(String.valueOf(number_of_item));
                                _naghdi = p.naghdi * number_of_item;
                                _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);

                                _cheki = p.cheki * number_of_item;
                                _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                                    if (Integer.valueOf(item.inkol) > 0) {
                                        int kol = number_of_item / Integer.valueOf(item.inkol);
                                        int _joz = number_of_item % Integer.valueOf(item.inkol);
                                        if (kol > 0) {
                                            //karton
                                            txtkarton.setText(" تعداد کل " + kol + " " + item.unitkol);

                                        } else txtkarton.setText(" ");

                                        if (_joz > 0) {
                                            if (kol > 0) {
                                                txtunit.setText(" و " + _joz + " " + item.unit);
                                            } else {
                                                txtunit.setText("تعداد کل " + _joz + " " + item.unit);
                                            }
                                        } else txtunit.setText("");

                                    } else {
                                        //ghoz
                                        txtunit.setText(" تعداد کل " + number_of_item + " " + item.unit);
                                    }

                            }
                            else {
                                // At or above the minimum, each tap adds one unit and redraws the
                                // totals and carton split.
                                number_of_item++;
                                quantity.setText(String.valueOf(number_of_item));
                                _naghdi = p.naghdi * number_of_item;
                                _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);
                                naghdi.setText(" " + _naghdi_string + " " + info.currency);

                                _cheki = p.cheki * number_of_item;
                                _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);


                                if (Integer.valueOf(item.inkol) > 0) {
                                    int kol = number_of_item / Integer.valueOf(item.inkol);
                                    int _joz = number_of_item % Integer.valueOf(item.inkol);
                                    if (kol > 0) {
                                        //karton
                                        txtkarton.setText(" تعداد کل " + kol + " " + item.unitkol);

                                    } else txtkarton.setText(" ");

                                    if (_joz > 0) {
                                        if (kol > 0) {
                                            txtunit.setText(" و " + _joz + " " + item.unit);
                                        } else {
                                            txtunit.setText("تعداد کل " + _joz + " " + item.unit);
                                        }
                                    } else txtunit.setText("");

                                } else {
                                    //ghoz
                                    txtunit.setText(" تعداد کل " + number_of_item + " " + item.unit);
                                }
                            }
                        }
                        else {

                            String _mizankharid[]=info.mizankharidtxt.split("\\*");
                            Toast.makeText(getContext(), _mizankharid[0]+" "+p.target+(_mizankharid.length>1?_mizankharid[1]:"")+" و موجودی این کالا برابر "+p.qty+"می باشد .", Toast.LENGTH_LONG).show();
                        }
                    }


                }

        );

        bt_save.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                            // A count of 0 or below p.min is refused and the dialog stays open;
                            // the remove button deletes the entry.
                            if (number_of_item == 0) {
                                Toast.makeText(getContext(), "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (number_of_item < p.min) {
                                Toast.makeText(getContext(), "حداقل تعداد قابل سفارش این کالا " + p.min + " " + p.unit + " است", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The packing text is taken from the labels as they stand, so it
                            // matches the count shown when save is pressed.
                            _packing[0] = txtkarton.getText().toString() + txtunit.getText().toString();

                            // The new Cart carries p's current fields and the edited count, and is
                            // handed to saveCart just as in the add dialog.
                            Cart cart = new Cart(
                                    "رنگ دلخواه",
                                    p.freesend,
                                    p.id,
                                    p.name,
                                    p.image,
                                    _packing[0],
                                    number_of_item,
                                    p.weight,
                                    p.price,
                                    p.naghdi,
                                    p.naghdikol,
                                    p.cheki,
                                    p.chekikol,
                                    p.unit,
                                    p.unitkol,
                                    System.currentTimeMillis() + "",
                                    p.qty,
                                    p.qtykol,
                                    p.target,
                                    p.targetkol,
                                    p.min,
                                    p.minkol,
                                    p.inkol
                            );

                            try {

                                // Save, redraw, flag refresh and navigation update run in this
                                // order; an exception is logged and the dialog still closes.
                                db.saveCart(cart);
                                adapter.notifyDataSetChanged();
                                refreshCartButton(p.id);

                                MainActivity.getInstance().updatenav();
                            } catch (Exception e) {
                                Log.wtf("My ERROR : ", e.getMessage());
                            }
                            owndialog.dismiss();

                    }
                }

        );

        bt_remove.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            // The product's active cart entry is deleted by product id, then the
                            // list and the navigation counter are refreshed.
                            db.deleteActiveCart(p.id);
                            adapter.notifyDataSetChanged();
                            MainActivity.getInstance().updatenav();
                            // After deletion, the shared counters are left at the product's
                            // minimum values.
                            number_of_item =p.min;
                            number_of_itemkol=p.minkol;
                            owndialog.dismiss();
                    }
                }

        );

        owndialog.show();
        owndialog.getWindow().setAttributes(lp);
    }
    /**
     * Asks MainActivity to refresh its navigation counter.
     */
    private void updateNavCounter() {
        MainActivity.getInstance().updatenav();
    }
    private void refreshCartButton(Long ID) {
        // The flag is true when the database returns a cart entry for the id and false when it
        // returns null.
        flag_cart = (db.getCart(ID) != null ? true : false);
    }
    /**
     * Sends the product id and its three category ids to the related-products endpoint and
     * enqueues the call, so the result arrives later in the callback while the Call is kept for
     * cancellation.
     */
    private void requestListProduct() {

        callbackCall = RestAdapter.createAPI().getrelatedproduct(pid,mainid,subid,lastid);
        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                // Only a non-null body whose status is "success" counts as loaded. Any other
                // response hides the related section in ActivityProductDetails.
                if (resp != null && resp.status.equals("success")) {
                    // The list becomes visible before data is inserted, and MainActivity is then
                    // marked as having loaded its products.
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.insertData(resp.products);
                        MainActivity.getInstance().product_load=true;
                        MainActivity.getInstance().showDataLoaded();
                        // ActivityProductDetails is reached through its static instance and asked
                        // to show the related section.
                        ActivityProductDetails.getInstance().show();

                } else {
                    ActivityProductDetails.getInstance().hiden();
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                // The section is hidden on every failure, including a cancelled call. The failure
                // dialog is shown only when the call was not cancelled.
                ActivityProductDetails.getInstance().hiden();
                Log.e("onFailure", String.valueOf(t.getMessage()));
                if (!call.isCanceled()) onFailRequest();
            }

        });
    }
    /**
     * Chooses the failure message from the connectivity check: a load-failure text when a network
     * is connected, and a no-internet text when none is.
     */
    private void onFailRequest() {

        if (NetworkCheck.isConnect(getActivity())) {
            showFailedView(R.string.msg_failed_load_data);
        } else {
            showFailedView(R.string.no_internet_text);
        }
    }

    private void showFailedView(int message_resource) {
        // The failure dialog is shown by MainActivity, not by this fragment, using the given
        // string resource.
        MainActivity.getInstance().showDialogFailed(message_resource);
    }
}
