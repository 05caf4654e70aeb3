/*
 * Fills the FAQ screen's two hooks: a fixed about title and the about text from the Info cached in
 * SharedPref.
 */
package ir.eldevel.farhang.activity;

import ir.eldevel.farhang.R;
import ir.eldevel.farhang.data.SharedPref;
import ir.eldevel.farhang.model.Info;

/**
 * About the shop: the text the server sends in Info.abouttext, on the FAQ screen's layout.
 */
public class ActivityAboutus extends ActivityFaq {

    @Override
    protected String screenTitle() {
        return getString(R.string.title_about);
    }

    @Override
    protected String screenText() {
        Info info = new SharedPref(this).getInfoData();
        // When no Info has been cached yet, the body is left empty instead of failing.
        return info != null ? info.abouttext : "";
    }
}
