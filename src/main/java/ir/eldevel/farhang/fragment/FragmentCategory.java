/*
 * Category grid for the home screen. onCreateView attaches an inner adapter that reads the
 * fragment's items field directly, then requestCategory replaces that field with the server's list
 * and tells the adapter to redraw. Success sets category_load on MainActivity and calls
 * showDataLoaded; any failure other than a cancel opens MainActivity's failure dialog with a
 * message chosen by connectivity.
 */
package ir.eldevel.farhang.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.activity.ActivitySubcat;
import ir.eldevel.farhang.activity.MainActivity;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackCategory;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.model.Category;
import ir.eldevel.farhang.utils.NetworkCheck;
import ir.eldevel.farhang.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home categories in a grid; a tap opens the category's subcategories.
 */
public class FragmentCategory extends Fragment {

    private View root_view;
    private RecyclerView recyclerView;
    /**
     * Starts as an empty list so the adapter reports zero items until the response arrives; on
     * success it is replaced, not filled.
     */
    private List<Category> items = new ArrayList<>();

    public FragmentCategory() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_category, container, false);
        recyclerView = (RecyclerView) root_view.findViewById(R.id.recyclerView);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new CategoryAdapter());
        requestCategory();
        return root_view;
    }

    private void requestCategory() {
        Call<CallbackCategory> callbackCall = RestAdapter.createAPI().getcategory();
        callbackCall.enqueue(new Callback<CallbackCategory>() {
            @Override
            public void onResponse(Call<CallbackCategory> call, Response<CallbackCategory> response) {
                CallbackCategory resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    // The adapter holds no list of its own; swapping this field and then calling
                    // notifyDataSetChanged is what makes the grid show the new categories.
                    items = resp.categories;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    MainActivity.getInstance().category_load = true;
                    // Each home loader sets its own flag on the activity before calling
                    // showDataLoaded.
                    MainActivity.getInstance().showDataLoaded();
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackCategory> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                // A cancelled call is not reported, so no dialog appears for it.
                if (!call.isCanceled()) onFailRequest();
            }
        });
    }

    private void onFailRequest() {
        // Connected but failed shows msg_failed_load_data; no connection shows no_internet_text.
        if (NetworkCheck.isConnect(getActivity())) {
            MainActivity.getInstance().showDialogFailed(R.string.msg_failed_load_data);
        } else {
            MainActivity.getInstance().showDialogFailed(R.string.no_internet_text);
        }
    }

    /**
     * Non-static inner class, so it reads the enclosing fragment's items and getActivity at bind
     * time.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView title;

            Holder(View v) {
                super(v);
                image = (ImageView) v.findViewById(R.id.image);
                title = (TextView) v.findViewById(R.id.title);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for its layout params but not attached, since RecyclerView
            // attaches the view itself.
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topcat, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final Category category = items.get(position);
            holder.title.setText(category.cat_name);
            // The image address is built by Constant.getURLimgCategory from cat_image.
            Tools.showimage(getActivity(), holder.image, Constant.getURLimgCategory(category.cat_image));
            // The listener captures this position's category, so a recycled holder gets a fresh
            // listener on every bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivitySubcat.navigate(getActivity(), category);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
