/*
 * Reuses ActivityFaq's screen and overrides only its two hooks, filling the title and body from
 * the privacy string resources.
 */
package ir.eldevel.farhang.activity;

import ir.eldevel.farhang.R;

/**
 * The privacy text, on the FAQ screen's layout.
 */
public class ActivityPrivacy extends ActivityFaq {

    @Override
    protected String screenTitle() {
        return getString(R.string.title_privacy);
    }

    @Override
    protected String screenText() {
        return getString(R.string.text_privacy);
    }
}
