/*
 * Shows four intro slides in a ViewPager, each built from the same index into the image, title and
 * text arrays. The next button advances one page. On the last page its label becomes got-it and a
 * press closes the screen. Skip closes it at once. Nothing is stored here, so deciding when the
 * intro appears is left to whatever starts it.
 */
package ir.eldevel.farhang.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;

/**
 * The intro pages shown on first launch: next, skip, and got-it on the last page; it closes
 * itself.
 */
public class ActivityInstruction extends AppCompatActivity {

    /**
     * The three arrays are indexed together by page position and must keep the same length.
     * getCount uses IMAGES.length, so a shorter TITLES or BRIEFS would throw when that page is
     * built.
     */
    private static final int[] IMAGES = {R.drawable.intro1, R.drawable.intro2, R.drawable.intro3, R.drawable.intro4};
    private static final String[] TITLES = {
            "خرید آسان",
            "دسته بندی و جستجو",
            "سبد خرید",
            "پیگیری سفارش"};
    private static final String[] BRIEFS = {
            "کالاهای فروشگاه را در هر زمان ببینید و سفارش دهید.",
            "محصولات را از دسته بندی ها، برندها یا جستجو پیدا کنید.",
            "محصولات را به سبد اضافه کنید و سفارش خود را ثبت کنید.",
            "وضعیت سفارش ها را از بخش تاریخچه سفارشات دنبال کنید."};

    private ViewPager viewPager;
    private Button btn_next;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        btn_next = (Button) findViewById(R.id.btn_next);
        Button btn_skip = (Button) findViewById(R.id.btn_skip);
        viewPager.setAdapter(new IntroAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With four images the last index is 3. Selecting page 3 shows got-it, and going
                // back to page 2 restores next.
                btn_next.setText(position == IMAGES.length - 1 ? R.string.GOT_IT : R.string.NEXT);
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From page 3, next would be 4, which is not below the length 4, so the screen
                // finishes instead of moving.
                int next = viewPager.getCurrentItem() + 1;
                if (next < IMAGES.length) {
                    viewPager.setCurrentItem(next);
                } else {
                    finish();
                }
            }
        });
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class IntroAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return IMAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the inflated view itself, because instantiateItem returns
            // that view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and then added by hand, because the pager expects
            // instantiateItem to add the page to the container itself.
            View view = LayoutInflater.from(ActivityInstruction.this).inflate(R.layout.item_instruction_slider, container, false);
            ((ImageView) view.findViewById(R.id.image)).setImageResource(IMAGES[position]);
            ((TextView) view.findViewById(R.id.title)).setText(TITLES[position]);
            ((TextView) view.findViewById(R.id.brief_content)).setText(BRIEFS[position]);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem returned for that position, so pages
            // the pager drops are freed.
            container.removeView((View) object);
        }
    }
}
