/*
 * Holder for picked cheque images, kept both as Uris and as Files; each setter replaces the whole
 * list rather than adding to it, and getList_file returns the list last set, starting empty.
 */
package ir.eldevel.farhang.model;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The cheque images picked for upload. detail is never set by the app, so it stays null.
 */
public class Checkmodel {
    private List<Uri> list_uri = new ArrayList<>();
    private List<File> list_file = new ArrayList<>();
    private String detail;

    public void setList_uri(List<Uri> list_uri) {
        this.list_uri = list_uri;
    }

    public void setList_file(List<File> list_file) {
        this.list_file = list_file;
    }

    public List<File> getList_file() {
        return list_file;
    }

    public String getDetail() {
        return detail;
    }
}
