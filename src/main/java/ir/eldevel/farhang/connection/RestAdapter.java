/*
 * Factory that each screen calls before a request to get a fresh API proxy.
 */
package ir.eldevel.farhang.connection;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;

import ir.eldevel.farhang.data.Constant;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API on Constant.WEB_URL, read again at every call so that a changed address takes
 * effect at once. The OkHttp client is shared. Callbacks run on the main thread, as the screens
 * expect.
 */
public class RestAdapter {
    /**
     * One client for all API instances, so every call shares its connection pool and threads even
     * though createAPI builds a new Retrofit each time.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static API createAPI() {
        // Retrofit's baseUrl rejects an address that does not end in "/", and the lenient Gson
        // accepts JSON that strict parsing would refuse.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constant.WEB_URL)
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .build();
        return retrofit.create(API.class);
    }
}
