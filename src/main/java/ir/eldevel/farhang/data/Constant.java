/*
 * Shared settings and URL builders: each URL method appends a fixed folder and the given file name
 * to WEB_URL, which ends in a slash, so no separator is added between them. The fields are static
 * but not final, so code may reassign them at run time, and every later call then sees the new
 * value.
 */
package ir.eldevel.farhang.data;

public class Constant {
    public static String AUTHORITY = "ir.eldevel.farhangme.provider";
    public static String getAUTHORITY() {return AUTHORITY;}
    public static String WEB_URL = "https://shop.example/";
    /**
     * Returns a fixed currency label padded with a space on each side.
     */
    public static String get_curency(){return " تومان ";}
    public static int PRODUCT_PER_REQUEST = 6;
    public static int NEWS_PER_REQUEST = 6;
    public static int WISHLIST_PAGE = 20;
    public static int NOTIFICATION_PAGE = 20;
    public static int LOAD_IMAGE_NOTIF_RETRY = 3;

    /**
     * For example, "a.jpg" gives WEB_URL followed by "assets/uploads/product/a.jpg"; a null file
     * name ends the result with the text "null".
     */
    public static String getURLimgProduct(String file_name) {
        return WEB_URL + "assets/uploads/product/" + file_name;
    }
    public static String getURLimgNotif(String file_name) {
        return WEB_URL + "assets/uploads/notif/" + file_name;
    }
    public static String getURLimgNews(String file_name) {
        return WEB_URL + "assets/uploads/slider/" + file_name;
    }
    public static String getURLimgCategory(String file_name) {
        return WEB_URL + "assets/uploads/category/" + file_name;
    }

    public static String getURLimgGroup(String file_name) {
        return WEB_URL + "assets/uploads/group/" + file_name;
    }
    public static String getURLimgBrand(String file_name) {
        return WEB_URL + "assets/uploads/brand/" + file_name;
    }

    public static String getmusicuri(String file_name) {
        return WEB_URL + "music/" + file_name;
    }

    public static String getbanneruri(String file_name) {
        return WEB_URL + "images/" + file_name;
    }


}
