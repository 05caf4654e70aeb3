/*
 * Horizontal strip of the newest products on the home screen. onCreateView creates an empty
 * AdapterSaleProduct, keeps the list hidden and starts requestListProduct for page 1 with
 * Constant.PRODUCT_PER_REQUEST items. A successful answer reveals the list, hands the products to
 * insertData, sets product_load on MainActivity and calls showDataLoaded; any other outcome except
 * a cancel shows the failure dialog. Card and image taps both go through openProduct.
 */
package ir.eldevel.farhang.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.activity.ActivityProductDetails;
import ir.eldevel.farhang.activity.MainActivity;
import ir.eldevel.farhang.adapter.AdapterSaleProduct;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackProduct;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.model.Product;
import ir.eldevel.farhang.utils.NetworkCheck;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home strip of new products (first page of getNewProduct); a tap opens the details.
 */
public class FragmentNewProduct extends Fragment {

    private View root_view;
    private RecyclerView recyclerView;
    private AdapterSaleProduct adapter;

    public FragmentNewProduct() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_product, container, false);
        recyclerView = (RecyclerView) root_view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new AdapterSaleProduct(getActivity(), recyclerView, new ArrayList<Product>());
        recyclerView.setAdapter(adapter);
        // Hidden until data arrives, so no empty strip shows while loading or after a failure.
        recyclerView.setVisibility(View.GONE);
        adapter.setOnItemClickListener(new AdapterSaleProduct.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Product obj, int position) {
                openProduct(obj);
            }
        });
        // Second overload, taking the Onimageclicklistenr type; both listeners open the same
        // details screen.
        adapter.setOnItemClickListener(new AdapterSaleProduct.Onimageclicklistenr() {
            @Override
            public void onItemClick(View view, Product obj, int position) {
                openProduct(obj);
            }
        });
        requestListProduct();
        return root_view;
    }

    private void openProduct(Product obj) {
        // The false flag is passed as given, and the category and brand ids are copied from the
        // tapped product.
        ActivityProductDetails.navigate(getActivity(), obj.id, false, obj.maincat_id, obj.subcat_id, obj.lastcat_id, obj.brand_id);
    }

    private void requestListProduct() {
        // Always page 1: this strip never requests further pages.
        Call<CallbackProduct> callbackCall = RestAdapter.createAPI().getNewProduct(1, Constant.PRODUCT_PER_REQUEST);
        callbackCall.enqueue(new Callback<CallbackProduct>() {
            @Override
            public void onResponse(Call<CallbackProduct> call, Response<CallbackProduct> response) {
                CallbackProduct resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    // Made visible before the products are handed to the adapter.
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.insertData(resp.products);
                    MainActivity.getInstance().product_load = true;
                    MainActivity.getInstance().showDataLoaded();
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackProduct> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                // Cancelled calls end silently; only real failures reach onFailRequest.
                if (!call.isCanceled()) onFailRequest();
            }
        });
    }

    private void onFailRequest() {
        // Connectivity decides which message the failure dialog shows.
        if (NetworkCheck.isConnect(getActivity())) {
            MainActivity.getInstance().showDialogFailed(R.string.msg_failed_load_data);
        } else {
            MainActivity.getInstance().showDialogFailed(R.string.no_internet_text);
        }
    }
}
