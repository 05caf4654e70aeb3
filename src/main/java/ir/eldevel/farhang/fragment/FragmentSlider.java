/*
 * Image slider at the top of the home screen. onCreateView attaches a PagerAdapter that reads the
 * fragment's items field, and requestSlider replaces that field with the server's slides and
 * notifies the pager. Success sets news_load on MainActivity before calling showDataLoaded; a
 * failure that is not a cancel shows the connectivity-dependent failure dialog. Each page is a
 * plain ImageView whose click goes to openSlide, which picks the destination.
 */
package ir.eldevel.farhang.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.activity.ActivityCategoryDetails;
import ir.eldevel.farhang.activity.ActivityProductDetails;
import ir.eldevel.farhang.activity.MainActivity;
import ir.eldevel.farhang.connection.RestAdapter;
import ir.eldevel.farhang.connection.callbacks.CallbackMainskider;
import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.model.Mainslider;
import ir.eldevel.farhang.utils.NetworkCheck;
import ir.eldevel.farhang.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home slider: a slide with a product id opens that product, one with a category opens the
 * category's products. Its load is the one MainActivity waits for (news_load).
 */
public class FragmentSlider extends Fragment {

    private View root_view;
    private ViewPager pager;
    /**
     * Empty until the response, so the pager starts with zero pages.
     */
    private List<Mainslider> items = new ArrayList<>();

    public FragmentSlider() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_slider, container, false);
        pager = (ViewPager) root_view.findViewById(R.id.pager);
        pager.setAdapter(new SliderAdapter());
        requestSlider();
        return root_view;
    }

    private void requestSlider() {
        Call<CallbackMainskider> callbackCall = RestAdapter.createAPI().getmainslider();
        callbackCall.enqueue(new Callback<CallbackMainskider>() {
            @Override
            public void onResponse(Call<CallbackMainskider> call, Response<CallbackMainskider> response) {
                CallbackMainskider resp = response.body();
                if (resp != null && resp.status.equals("success")) {
                    items = resp.news_infos;
                    // Works with getItemPosition returning POSITION_NONE: the pager discards its
                    // current pages and rebuilds them from the new list.
                    pager.getAdapter().notifyDataSetChanged();
                    MainActivity.getInstance().news_load = true;
                    MainActivity.getInstance().showDataLoaded();
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackMainskider> call, Throwable t) {
                Log.e("onFailure", String.valueOf(t.getMessage()));
                // A cancelled call ends without a dialog.
                if (!call.isCanceled()) onFailRequest();
            }
        });
    }

    private void onFailRequest() {
        if (NetworkCheck.isConnect(getActivity())) {
            MainActivity.getInstance().showDialogFailed(R.string.msg_failed_load_data);
        } else {
            MainActivity.getInstance().showDialogFailed(R.string.no_internet_text);
        }
    }

    private void openSlide(Mainslider slide) {
        // A pid counts only when it is non-null, non-empty and not "0", and it must be decimal
        // digits for Long.valueOf; e.g. pid "0" with catdetail set opens the category, and with
        // neither usable the tap does nothing.
        if (slide.pid != null && !slide.pid.equals("") && !slide.pid.equals("0")) {
            // Only the product id is known here, so the category and brand ids are passed as null.
            ActivityProductDetails.navigate(getActivity(), Long.valueOf(slide.pid), false, null, null, null, null);
        } else if (slide.catdetail != null) {
            ActivityCategoryDetails.navigate(getActivity(), slide.catdetail, null, null, 1);
        }
    }

    private class SliderAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so identity
            // comparison matches them.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page's position as unknown, forcing the pager to drop and recreate pages
            // on notifyDataSetChanged; without it new slides would not replace the old ones.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Mainslider slide = items.get(position);
            // Each page is an ImageView made in code; no layout is inflated.
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Tools.showimage(getActivity(), image, Constant.getURLimgNews(slide.slider_image));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSlide(slide);
                }
            });
            // instantiateItem must add the view to the container itself; the pager does not do it.
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Mirrors instantiateItem: the page object is the view, so it is removed directly.
            container.removeView((View) object);
        }
    }
}
