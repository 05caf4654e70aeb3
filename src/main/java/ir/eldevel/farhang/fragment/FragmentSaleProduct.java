/*
 * Loads a product list from a REST call into a horizontal RecyclerView, and opens the product
 * details screen when an item or its image is tapped. onCreateView runs initComponent before
 * requestListProduct, because the response callback writes into the recyclerView and adapter that
 * initComponent creates. The outcome of the request is passed to the MainActivity singleton:
 * success sets product_load and calls showDataLoaded, a non-success body calls hidenvizhe, and a
 * failure opens its failed dialog. The two quantity dialogs share number_of_item and the price
 * fields. Their buttons step the count within model.min, model.qty and model.target, and save
 * writes a Cart through DatabaseHandler before refreshing the adapter and the MainActivity nav.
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

public class FragmentSaleProduct extends Fragment {

    /**
     * Inflated layout, assigned in onCreateView before initComponent looks up the RecyclerView
     * inside it.
     */
    private View root_view;
    private RecyclerView recyclerView;
    private AdapterSaleProduct adapter;
    private DatabaseHandler db;
    /**
     * Kept so onDestroyView can cancel the request that requestListProduct starts.
     */
    private Call<CallbackProduct> callbackCall = null;
    /**
     * Set by refreshCartButton to whether the database holds a cart row for the product just
     * saved.
     */
    private boolean flag_cart = false;
    private TextView counter;
    private SharedPref sharedPref;
    private int number_of_itemkol = 0;
    /**
     * Count being edited in a dialog. It is a field so the increase, decrease and save listeners
     * all read and change the same value, and it keeps its value between dialogs.
     */
    private int number_of_item = 0;
    private Info info;
    /**
     * Running totals: each is the unit price multiplied by number_of_item and is recomputed on
     * every step. The *_string fields hold the same values formatted for display.
     */
    private Double _naghdikol = 0.0;
    private Double _naghdi = 0.0;
    private Double _chekikol = 0.0;
    private Double _cheki = 0.0;
    private String _naghdikol_string = "";
    private String _naghdi_string = "";
    private String _chekikol_string = "";
    private String _cheki_string = "";
    private Double _price = 0.0;
    private String _price_string = "";

    public FragmentSaleProduct() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters are not resolved against
        // container. The fragment manager attaches the returned view.
        root_view = inflater.inflate(R.layout.fragment_product, null);
        // Must run first: requestListProduct's callback uses recyclerView and adapter, which are
        // created here.
        initComponent();
        requestListProduct();
        return root_view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A request still running is cancelled with the view, so its callback does not reach
        // views or an activity that are gone; onFailure skips cancelled calls.
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
    }

    private void initComponent() {

        // info is read once from SharedPref here, so the currency and mizankharidtxt that the
        // dialogs use are those stored when the view was created.
        db = new DatabaseHandler(getActivity());
        sharedPref = new SharedPref(getActivity());
        info = sharedPref.getInfoData();
        recyclerView = (RecyclerView) root_view.findViewById(R.id.recyclerView);
        // Layout manager whose smoothScrollToPosition uses a custom LinearSmoothScroller, so
        // programmatic smooth scrolls run at the speed defined below.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView,
                                               RecyclerView.State state, int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                    private static final float SPEED = 2000f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // calculateSpeedPerPixel returns milliseconds per pixel. At 480 dpi this
                        // gives 2000 / 480 ≈ 4.17 ms per pixel, 80 times the scroller's default of
                        // 25 / densityDpi, so scrolls are much slower.
                        return SPEED / displayMetrics.densityDpi;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);


        recyclerView.setLayoutManager(mLayoutManager);
        // Declares that adapter changes do not change the RecyclerView's own size, which lets it
        // skip a relayout of itself when items are inserted.
        recyclerView.setHasFixedSize(true);
        //set data and list adapter
        adapter = new AdapterSaleProduct(getActivity(), recyclerView, new ArrayList<Product>());
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        // Hidden until a successful response makes it visible, so an empty strip is never shown.
        recyclerView.setVisibility(View.GONE);

        // Keeps up to 10 off-screen item views bound, so scrolling back to them needs no rebind.
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        // on item list clicked
        adapter.setOnItemClickListener(new AdapterSaleProduct.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Product obj, int position) {
                Product p = obj;
                // An item whose name is null or empty shows a wait message instead of opening
                // details. Only named products navigate.
                if (p.name != null && !p.name.equals("")) {
                    Cart cart = db.getCart(p.id);
                    // Passes the product id and its category and brand ids to the details screen,
                    // with the boolean argument fixed at false.
                    ActivityProductDetails.navigate(getActivity(), p.id, false, p.maincat_id, p.subcat_id, p.lastcat_id, p.brand_id);
                } else {
                    Toast.makeText(getContext(), R.string.please_wait_text, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Image taps go through the overload that takes Onimageclicklistenr. Unlike the item
        // listener, it opens details with no check on the name.
        adapter.setOnItemClickListener(new AdapterSaleProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View view, Product obj, int position) {
                ActivityProductDetails.navigate(getActivity(), obj.id, false, obj.maincat_id, obj.subcat_id, obj.lastcat_id, obj.brand_id);
            }
        });


    }


    /**
     * Dialog for adding a new cart line. The count starts from 0, each step recomputes the totals
     * and the packing text, and save stores a Cart built from the product. Cancel only closes the
     * dialog.
     */
    private void dialogProductAction(final Product model, int position) {


        // The totals start at the unit prices. Format "%1$,.0f" with Locale.US groups thousands
        // with commas and drops decimals, so 12500.6 becomes "12,501" whatever the device locale.
        _naghdi = model.naghdi;
        _cheki = model.cheki;
        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);

        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // make the dialog full width
        dialog.setContentView(R.layout.dialog_product_option_new);
        // lp copies the window's current attributes and widens them to full width with height
        // wrapping the content. They are applied after show() at the end of this method.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // set text view value
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(model.name);
        TextView txtunit = (TextView) dialog.findViewById(R.id.txtunit);
        TextView txtkarton = (TextView) dialog.findViewById(R.id.txtkarton);
        final TextView qty = (TextView) dialog.findViewById(R.id.quantity);
        final ImageView imgprod = (ImageView) dialog.findViewById(R.id.image);
        // The image URL is built from model.image through Constant.getURLimgProduct and loaded by
        // Tools.showimage.
        Tools.showimage(getContext(), imgprod, Constant.getURLimgProduct(model.image));
        final TextView naghdi = (TextView) dialog.findViewById(R.id.naghdi);
        final TextView unit = (TextView) dialog.findViewById(R.id.unit);
        final RelativeLayout joz = (RelativeLayout) dialog.findViewById(R.id.joz);

        qty.setText(String.valueOf(number_of_item));
        // Counting restarts at 0 each time the dialog opens, so the first increase jumps straight
        // to model.min.
        number_of_item = 0;
        // Price and per-unit label are shown only when model.qty is positive. Otherwise the whole
        // joz block is hidden.
        if (model.qty > 0) {
            naghdi.setText(" " + _naghdi_string + " " + info.currency);
            unit.setText("هر " + model.unit);
        } else {
            joz.setVisibility(View.GONE);
        }
        final ImageView bt_decrease = (ImageView) dialog.findViewById(R.id.img_decrease);
        bt_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Above model.min the count drops by one. At exactly model.min it drops to 0, and
                // below it nothing happens, so for min 3 the sequence is 5, 4, 3, 0.
                if (number_of_item > model.min) {

                    number_of_item--;
                    qty.setText(String.valueOf(number_of_item));

                    // Totals are recomputed from the unit prices, for example naghdi 12000 × 4 =
                    // 48000, shown as "48,000" followed by info.currency.
                    _naghdi = model.naghdi * number_of_item;

                    _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);

                    naghdi.setText(" " + _naghdi_string + " " + info.currency);
                    _cheki = model.cheki * number_of_item;
                    _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                    // When inkol is positive, the count splits into ipcs whole groups of inkol and
                    // a remainder ikol. For inkol 12 and count 30 that is ipcs 2 and ikol 6, so
                    // txtkarton shows 2 model.unitkol and txtunit appends 6 model.unit. A zero or
                    // negative inkol skips the division and shows the whole count.
                    if (Integer.valueOf(model.inkol) > 0) {
                        int ipcs = number_of_item / Integer.valueOf(model.inkol);
                        int ikol = number_of_item % Integer.valueOf(model.inkol);


                        if (ipcs > 0) {
                            txtkarton.setText(" تعداد کل " + ipcs + " " + model.unitkol);
                        } else {
                            txtkarton.setText(" ");
                        }
                        if (ikol > 0) {
                            if (ipcs > 0) {
                                txtunit.setText(" و " + ikol + " " + model.unit);
                            } else {
                                txtunit.setText("تعداد کل " + ikol + " " + model.unit);
                            }

                        } else {
                            txtunit.setText("");
                        }
                    } else {
                        txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);

                    }
                } else {
                    // Dropping from min to 0 refreshes every view. With a count of 0, ipcs and
                    // ikol are both 0, so txtkarton becomes a single space and txtunit becomes
                    // empty.
                    if (number_of_item == model.min) {
                        number_of_item = 0;
                        qty.setText(String.valueOf(number_of_item));

                        _naghdi = model.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);

                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = model.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        if (Integer.valueOf(model.inkol) > 0) {
                            int ipcs = number_of_item / Integer.valueOf(model.inkol);
                            int ikol = number_of_item % Integer.valueOf(model.inkol);


                            if (ipcs > 0) {
                                txtkarton.setText(" تعداد کل " + ipcs + " " + model.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (ikol > 0) {
                                if (ipcs > 0) {
                                    txtunit.setText(" و " + ikol + " " + model.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + ikol + " " + model.unit);
                                }

                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);

                        }
                    }
                }
            }
        });
        final ImageView bt_increase = (ImageView) dialog.findViewById(R.id.img_increase);
        bt_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Increasing is allowed only while the count is below both model.qty and
                // model.target. For min 3, qty 10 and target 5 the sequence is 0, 3, 4, 5, and the
                // next press shows the limit toast.
                if (number_of_item < model.qty && number_of_item < model.target) {
                    if (number_of_item < model.min) {
                        // A count below the minimum jumps straight to model.min instead of
                        // stepping by one.
                        number_of_item = model.min;
                        qty.setText(String.valueOf(number_of_item));

                        _naghdi = model.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);

                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = model.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        if (Integer.valueOf(model.inkol) > 0) {
                            int ipcs = number_of_item / Integer.valueOf(model.inkol);
                            int ikol = number_of_item % Integer.valueOf(model.inkol);


                            if (ipcs > 0) {
                                txtkarton.setText(" تعداد کل " + ipcs + " " + model.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (ikol > 0) {
                                if (ipcs > 0) {
                                    txtunit.setText(" و " + ikol + " " + model.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + ikol + " " + model.unit);
                                }

                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);

                        }
                    } else {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));

                        _naghdi = model.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);

                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = model.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        if (Integer.valueOf(model.inkol) > 0) {
                            int ipcs = number_of_item / Integer.valueOf(model.inkol);
                            int ikol = number_of_item % Integer.valueOf(model.inkol);


                            if (ipcs > 0) {
                                txtkarton.setText(" تعداد کل " + ipcs + " " + model.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (ikol > 0) {
                                if (ipcs > 0) {
                                    txtunit.setText(" و " + ikol + " " + model.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + ikol + " " + model.unit);
                                }

                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + model.unit);

                        }
                    }
                } else {
                    // The purchase-limit text is split on a literal '*', escaped because split
                    // takes a regex. The target is placed between the two halves; the second is
                    // left out when the text has no '*'.
                    String[] strsplitsetting = info.mizankharidtxt.split("\\*");


                    // The toast places model.target between the halves of the limit text and
                    // appends the stock model.qty.
                    Toast.makeText(getContext(), strsplitsetting[0] + " " + model.target + (strsplitsetting.length > 1 ? strsplitsetting[1] : "") + " و موجودی این کالا برابر " + model.qty + "می باشد .", Toast.LENGTH_LONG).show();
                }


            }
        });

        final Button bt_save = (Button) dialog.findViewById(R.id.bt_save);

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard reads number_of_item, the count that is saved: 0 is refused, and so
                // is a count below model.min.
                if (number_of_item == 0) {
                    Toast.makeText(getContext(), "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                } else if (number_of_item < model.min) {
                    Toast.makeText(getContext(), "حداقل تعداد قابل سفارش این کالا " + model.min + " " + model.unit + " است", Toast.LENGTH_SHORT).show();
                } else {
                    // The packing text saved with the line is whatever the group and remainder
                    // views show, for example the two-group-and-six text from the split above.
                    String packing = txtkarton.getText().toString() + txtunit.getText().toString();
                    // Every Cart field comes from the product except the fixed first string, the
                    // packing text, the count and the current time in milliseconds as a string.
                    final Cart cart = new Cart(
                            "رنگ دلخواه",
                            model.freesend,
                            model.id,
                            model.name,
                            model.image,
                            packing,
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
                    // save to database
                    try {
                        // After saving, the adapter is redrawn, flag_cart is refreshed for this
                        // product, and MainActivity updates its nav.
                        db.saveCart(cart);
                        adapter.notifyDataSetChanged();
                        refreshCartButton(model.id);
                        MainActivity.getInstance().updatenav();
                    } catch (Exception e) {
                        Log.wtf("My ERROR : ", e.getMessage());
                    }
                    dialog.dismiss();
                }
            }
        });

        // In this dialog the remove button only closes the dialog. Nothing is saved and
        // number_of_item keeps its last value.
        final Button bt_remove = (Button) dialog.findViewById(R.id.bt_remove);
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Applies the full-width parameters prepared at the top to the shown dialog window.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Dialog for editing an existing cart line. The count and the displayed total start from the
     * stored cart, but the step buttons recompute prices from the product. Save writes a new Cart
     * for the product, and remove deletes the product's active cart rows.
     */
    private void dialogownproduct(final Product model, int position, Cart cart) {
        // The initial totals use the stored line: cart.naghdi 12000 × cart.amount 4 = 48000. Later
        // steps use model.naghdi instead.
        _naghdi = cart.naghdi * cart.amount;
        _cheki = cart.checki * cart.amount;
        _naghdikol_string = String.format(Locale.US, "%1$,.0f", _naghdikol);

        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);


        _chekikol_string = String.format(Locale.US, "%1$,.0f", _chekikol);

        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
        final Dialog owndialog = new Dialog(getContext());
        owndialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // make the dialog full width
        owndialog.setContentView(R.layout.dialog_product_option_new);
        final WindowManager.LayoutParams lpown = new WindowManager.LayoutParams();
        lpown.copyFrom(owndialog.getWindow().getAttributes());
        lpown.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lpown.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // set text view value
        TextView title = (TextView) owndialog.findViewById(R.id.title);
        title.setText(model.name);
        final TextView qty = (TextView) owndialog.findViewById(R.id.quantity);

        final ImageView imgprod = (ImageView) owndialog.findViewById(R.id.image);
        Tools.showimage(getContext(), imgprod, Constant.getURLimgProduct(model.image));
        final TextView naghdi = (TextView) owndialog.findViewById(R.id.naghdi);
        TextView txtkarton = (TextView) owndialog.findViewById(R.id.txtkarton);
        final TextView txtunit = (TextView) owndialog.findViewById(R.id.txtunit);
        final TextView unit = (TextView) owndialog.findViewById(R.id.unit);
        // The per-unit label is cleared here, whereas the add dialog fills it.
        unit.setText("");
        final RelativeLayout joz = (RelativeLayout) owndialog.findViewById(R.id.joz);

        // number_of_item is loaded from the stored amount, so the buttons and save continue from
        // it and not from 0.
        number_of_item = cart.amount;
        // Same group and remainder split as in the step handlers, using the stored cart.inkol,
        // cart.unitkol and cart.unit.
        if (Integer.valueOf(cart.inkol) > 0) {
            int ipcs = number_of_item / Integer.valueOf(cart.inkol);
            int ikol = number_of_item % Integer.valueOf(cart.inkol);


            if (ipcs > 0) {
                txtkarton.setText(" تعداد کل " + ipcs + " " + cart.unitkol);
            } else {
                txtkarton.setText(" ");
            }
            if (ikol > 0) {
                if (ipcs > 0) {
                    txtunit.setText(" و " + ikol + " " + cart.unit);
                } else {
                    txtunit.setText("تعداد کل " + ikol + " " + cart.unit);
                }

            } else {
                txtunit.setText("");
            }
        } else {
            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);

        }

        // The price is shown when cart.qty plus inkol × cart.qtykol is positive. For qty 0, inkol
        // 12 and qtykol 2 that sum is 24, so the price is shown. The product is computed in long
        // through Long.valueOf.
        if ((cart.qty + (Long.valueOf(cart.inkol) * cart.qtykol)) > 0) {

            naghdi.setText(" " + _naghdi_string + " " + info.currency);

        } else {
            joz.setVisibility(View.GONE);

        }

        qty.setText(String.valueOf(cart.amount));

        final Button bt_save = (Button) owndialog.findViewById(R.id.bt_save);
        // Both buttons get edit-specific labels. Here remove deletes the stored line instead of
        // only closing.
        bt_save.setText("ویرایش سبد ");

        final Button bt_remove = (Button) owndialog.findViewById(R.id.bt_remove);
        bt_remove.setText("حذف محصول ");

        final ImageView bt_decrease = (ImageView) owndialog.findViewById(R.id.img_decrease);
        bt_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The lower bound comes from the stored cart.min, while the totals use the
                // product's current prices.
                if (number_of_item > cart.min) {

                    number_of_item--;
                    qty.setText(String.valueOf(number_of_item));
                    _naghdi = model.naghdi * number_of_item;
                    _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);

                    naghdi.setText(" " + _naghdi_string + " " + info.currency);
                    _cheki = model.cheki * number_of_item;
                    _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                    if (Integer.valueOf(cart.inkol) > 0) {
                        int ipcs = number_of_item / Integer.valueOf(cart.inkol);
                        int ikol = number_of_item % Integer.valueOf(cart.inkol);


                        if (ipcs > 0) {
                            txtkarton.setText(" تعداد کل " + ipcs + " " + cart.unitkol);
                        } else {
                            txtkarton.setText(" ");
                        }
                        if (ikol > 0) {
                            if (ipcs > 0) {
                                txtunit.setText(" و " + ikol + " " + cart.unit);
                            } else {
                                txtunit.setText("تعداد کل " + ikol + " " + cart.unit);
                            }

                        } else {
                            txtunit.setText("");
                        }
                    } else {
                        txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);

                    }
                } else {
                    if (number_of_item == cart.min) {
                        number_of_item = 0;
                        qty.setText(String.valueOf(number_of_item));
                        _naghdi = model.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);

                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = model.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        if (Integer.valueOf(cart.inkol) > 0) {
                            int ipcs = number_of_item / Integer.valueOf(cart.inkol);
                            int ikol = number_of_item % Integer.valueOf(cart.inkol);


                            if (ipcs > 0) {
                                txtkarton.setText(" تعداد کل " + ipcs + " " + cart.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (ikol > 0) {
                                if (ipcs > 0) {
                                    txtunit.setText(" و " + ikol + " " + cart.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + ikol + " " + cart.unit);
                                }

                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);

                        }
                    }
                }
            }
        });
        final ImageView bt_increase = (ImageView) owndialog.findViewById(R.id.img_increase);
        bt_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The upper bounds and the jump to the minimum come from the product, not from the
                // stored cart.
                if (number_of_item < model.qty && number_of_item < model.target) {
                    if (number_of_item < model.min) {
                        number_of_item = model.min;

                        qty.setText(String.valueOf(number_of_item));
                        _naghdi = model.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);

                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = model.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        if (Integer.valueOf(cart.inkol) > 0) {
                            int ipcs = number_of_item / Integer.valueOf(cart.inkol);
                            int ikol = number_of_item % Integer.valueOf(cart.inkol);


                            if (ipcs > 0) {
                                txtkarton.setText(" تعداد کل " + ipcs + " " + cart.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (ikol > 0) {
                                if (ipcs > 0) {
                                    txtunit.setText(" و " + ikol + " " + cart.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + ikol + " " + cart.unit);
                                }

                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);

                        }
                    } else {
                        number_of_item++;
                        qty.setText(String.valueOf(number_of_item));
                        _naghdi = model.naghdi * number_of_item;
                        _naghdi_string = String.format(Locale.US, "%1$,.0f", _naghdi);

                        naghdi.setText(" " + _naghdi_string + " " + info.currency);
                        _cheki = model.cheki * number_of_item;
                        _cheki_string = String.format(Locale.US, "%1$,.0f", _cheki);
                        if (Integer.valueOf(cart.inkol) > 0) {
                            int ipcs = number_of_item / Integer.valueOf(cart.inkol);
                            int ikol = number_of_item % Integer.valueOf(cart.inkol);


                            if (ipcs > 0) {
                                txtkarton.setText(" تعداد کل " + ipcs + " " + cart.unitkol);
                            } else {
                                txtkarton.setText(" ");
                            }
                            if (ikol > 0) {
                                if (ipcs > 0) {
                                    txtunit.setText(" و " + ikol + " " + cart.unit);
                                } else {
                                    txtunit.setText("تعداد کل " + ikol + " " + cart.unit);
                                }

                            } else {
                                txtunit.setText("");
                            }
                        } else {
                            txtunit.setText(" تعداد کل " + number_of_item + " " + cart.unit);

                        }
                    }
                } else {
                    String[] strsplitsetting = info.mizankharidtxt.split("\\*");


                    Toast.makeText(getContext(), strsplitsetting[0] + " " + model.target + (strsplitsetting.length > 1 ? strsplitsetting[1] : "") + " و موجودی این کالا برابر " + model.qty + "می باشد .", Toast.LENGTH_LONG).show();
                }

            }
        });

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of 0 or below model.min is refused and the dialog stays open; the remove
                // button deletes the line.
                if (number_of_item == 0) {
                    Toast.makeText(getContext(), "مقدار انتخابی برابر با 0 است ، لطفا تعداد مورد نظر را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                    return;
                } else if (number_of_item < model.min) {
                    Toast.makeText(getContext(), "حداقل تعداد قابل سفارش این کالا " + model.min + " " + model.unit + " است", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Packing is rebuilt from the current view texts, so it matches the edited count.
                String packing = txtkarton.getText().toString() + txtunit.getText().toString();
                final Cart cart = new Cart(
                        "رنگ دلخواه",
                        model.freesend,
                        model.id,
                        model.name,
                        model.image,
                        packing,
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
                // save to database
                try {
                    // The new line carries the same product id as the stored one. Afterwards the
                    // adapter, flag_cart and the nav are refreshed as in the add dialog.
                    db.saveCart(cart);
                    adapter.notifyDataSetChanged();
                    refreshCartButton(model.id);
                    MainActivity.getInstance().updatenav();
                } catch (Exception e) {
                    Log.wtf("My ERROR : ", e.getMessage());
                }
                owndialog.dismiss();
            }
        });

        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the active cart rows for this product id, then refreshes the adapter and
                // the nav.
                db.deleteActiveCart(model.id);
                adapter.notifyDataSetChanged();
                MainActivity.getInstance().updatenav();
                // The shared counters are left at the product minimums after removal.
                number_of_item = model.min;
                number_of_itemkol = model.minkol;
                owndialog.dismiss();
            }
        });
        owndialog.show();
        owndialog.getWindow().setAttributes(lpown);
    }

    /**
     * Asks MainActivity to refresh its navigation display.
     */
    private void updateNavCounter() {
        MainActivity.getInstance().updatenav();

    }

    /**
     * Looks up the cart row for the product id. flag_cart is true only when one exists.
     */
    private void refreshCartButton(Long  id) {
        Cart cart = db.getCart(id);
        flag_cart = (cart != null);
    }

    private void requestListProduct() {
        // The call is stored in callbackCall before enqueue so onDestroyView can cancel it.
        // enqueue runs the request asynchronously and, with Retrofit on Android, delivers the
        // callback on the main thread.
        callbackCall = RestAdapter.createAPI().getsaleproduct();

        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                // Success needs a non-null body whose status equals "success". A null body, which
                // Retrofit returns for a non-2xx response, or any other status goes to hidenvizhe.
                if (resp != null && resp.status.equals("success")) {
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.insertData(resp.products);
                    MainActivity.getInstance().product_load = true;
                    MainActivity.getInstance().showDataLoaded();
                } else {
                    MainActivity.getInstance().hidenvizhe();
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                // A failure is always logged, but only a call that was not cancelled reports it to
                // the user.
                if (!call.isCanceled()) onFailRequest();
            }
        });
    }

    private void onFailRequest() {
        // The message depends on connectivity: a load-failed message when the device is connected,
        // a no-internet message when it is not.
        if (NetworkCheck.isConnect(getActivity())) {
            showFailedView(R.string.msg_failed_load_data);
        } else {
            showFailedView(R.string.no_internet_text);
        }
    }

    /**
     * The failure message id is shown through MainActivity's failed dialog.
     */
    private void showFailedView(int msgId) {
        MainActivity.getInstance().showDialogFailed(msgId);
    }


}
