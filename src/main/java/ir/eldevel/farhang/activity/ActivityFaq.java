/*
 * Shows a title and one block of text on a fixed layout with an up arrow that finishes the screen.
 * Subclasses change only screenTitle and screenText, and onCreate calls each of them once after
 * setting the layout.
 */
package ir.eldevel.farhang.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.utils.Tools;

import java.util.Locale;

/**
 * The shop's rules and frequent questions. ActivityPrivacy and ActivityAboutus use the same
 * layout with their own title and text.
 */
public class ActivityFaq extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityfaq);
        getResources().getConfiguration().setLayoutDirection(new Locale("fa"));
        // The hooks run inside onCreate, so an override cannot rely on anything a subclass sets up
        // after calling super.onCreate.
        initToolbar(screenTitle());
        ((TextView) findViewById(R.id.text)).setText(screenText());
    }

    /**
     * These are the default title and text for the FAQ itself; override both to reuse the screen
     * for other content.
     */
    protected String screenTitle() {
        return getString(R.string.title_faq);
    }

    protected String screenText() {
        return getString(R.string.text_faq);
    }

    private void initToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(title);
        Tools.systemBarLolipop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen, and the result of super is still returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
