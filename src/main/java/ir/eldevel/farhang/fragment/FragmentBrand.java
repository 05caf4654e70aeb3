/*
 * Horizontal brand list on the home screen, loaded once per view creation. onCreateView sets up an
 * empty AdapterBrand and starts requestBrand, which fetches the brands and fills the adapter. The
 * outcome is reported to MainActivity's singleton, which gets brand_load and showbrand on success
 * or hidebrand otherwise. Unlike the other home loaders, no outcome here raises the failure
 * dialog.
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
import ir.eldevel.farhang.activity.ActivityBrand;
import ir.eldevel.farhang.activity.MainActivity;
import ir.eldevel.farhang.adapter.AdapterBrand;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackBrand;
import ir.eldevel.farhang.model.Brand;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home strip of brands; a tap opens the brand's products. The strip is hidden when there are
 * no brands or the request fails.
 */
public class FragmentBrand extends Fragment {

    private View root_view;
    private AdapterBrand adapter;

    public FragmentBrand() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the product strip layout, which supplies the recyclerView id.
        root_view = inflater.inflate(R.layout.fragment_product, container, false);
        RecyclerView recyclerView = (RecyclerView) root_view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        // Starts empty; setItems swaps in the server's brands when the response arrives.
        adapter = new AdapterBrand(getActivity(), new ArrayList<Brand>());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterBrand.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Brand obj, int position) {
                ActivityBrand.navigate(getActivity(), obj);
            }
        });
        requestBrand();
        return root_view;
    }

    private void requestBrand() {
        Call<CallbackBrand> callbackCall = RestAdapter.createAPI().getbrand();
        callbackCall.enqueue(new Callback<CallbackBrand>() {
            @Override
            public void onResponse(Call<CallbackBrand> call, Response<CallbackBrand> response) {
                CallbackBrand resp = response.body();
                // All three must hold: a parsed body, status "success" and at least one brand; a
                // success with an empty list still hides the strip.
                if (resp != null && resp.status.equals("success") && !resp.brands.isEmpty()) {
                    adapter.setItems(resp.brands);
                    MainActivity.getInstance().brand_load = true;
                    MainActivity.getInstance().showbrand();
                } else {
                    MainActivity.getInstance().hidebrand();
                }
            }

            @Override
            public void onFailure(Call<CallbackBrand> call, Throwable t) {
                // String.valueOf turns a null message into the text "null", so the logger always
                // receives a string.
                Log.e("onFailure", String.valueOf(t.getMessage()));
                // Also reached for a cancelled call, which hides the strip as well.
                MainActivity.getInstance().hidebrand();
            }
        });
    }
}
