/*
 * Pager adapter for a product image slider. Each page inflates item_slider, loads the product
 * image with Tools.showimage and forwards clicks to an optional listener. instantiateItem adds the
 * page view to the ViewPager and returns that view as the page key, isViewFromObject matches by
 * identity, and destroyItem removes the same view. Because both casts assume it, the layout root
 * must be a RelativeLayout and the container must be a ViewPager.
 */
package ir.eldevel.farhang.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.model.Product;
import ir.eldevel.farhang.utils.Tools;

import java.util.List;

public class AdapterPagerProduct extends PagerAdapter {

    private List<Product> products;
    private Activity act;

    private OnItemClickListener onItemClickListener;

    // interface click listener
    public interface OnItemClickListener {
        void onItemClick(View view, Product obj);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public AdapterPagerProduct(Activity activity, List<Product> products) {
        this.act = activity;
        this.products = products;
    }

    @Override
    public int getCount() {
        // The page count tracks the list size directly, so callers must call notifyDataSetChanged
        // after changing the list.
        return this.products.size();
    }
    public Product getItem(int pos) {
        return products.get(pos);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the inflated view, so reference equality
        // identifies its page.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Product product = products.get(position);
        LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attachToRoot false and adds the view manually below so the pager controls
        // insertion.
        View view = inflater.inflate(R.layout.item_slider, container, false);

        ImageView image = (ImageView) view.findViewById(R.id.image);
        MaterialRippleLayout lyt_parent = (MaterialRippleLayout) view.findViewById(R.id.lyt_parent);

        // The image value is passed as stored on the product, with no URL built around it.
        Tools.showimage(act, image, product.image);
        lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // Reports the product captured for this page, not a position.
                    onItemClickListener.onItemClick(view, product);
                }
            }
        });

        ViewPager vp = (ViewPager) container;
        vp.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        RelativeLayout view = (RelativeLayout) object;
        // Removes exactly the view that instantiateItem returned for this page.
        vp.removeView(view);
    }
}
