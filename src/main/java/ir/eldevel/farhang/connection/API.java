/*
 * Retrofit interface whose methods each return an unstarted Call; callers run it with enqueue and
 * read the typed callback model from the response body. @Body models are serialized by the Gson
 * converter set up in RestAdapter, @Field values go out URL-encoded and need @FormUrlEncoded on
 * the method, and @Part values need @Multipart. Paths carry no leading slash, so they resolve
 * under the base URL's path instead of replacing it.
 */
package ir.eldevel.farhang.connection;

import java.util.List;

import ir.eldevel.farhang.connection.callbacks.CallbackAddress;
import ir.eldevel.farhang.connection.callbacks.CallbackAutoCompelete;
import ir.eldevel.farhang.connection.callbacks.CallbackBrand;
import ir.eldevel.farhang.connection.callbacks.CallbackCategory;
import ir.eldevel.farhang.connection.callbacks.CallbackInfo;
import ir.eldevel.farhang.connection.callbacks.CallbackLastCategory;
import ir.eldevel.farhang.connection.callbacks.CallbackLogin;
import ir.eldevel.farhang.connection.callbacks.CallbackMainskider;
import ir.eldevel.farhang.connection.callbacks.CallbackNotif;
import ir.eldevel.farhang.connection.callbacks.CallbackNotification;
import ir.eldevel.farhang.connection.callbacks.CallbackOrder;
import ir.eldevel.farhang.connection.callbacks.CallbackOrderStatus;
import ir.eldevel.farhang.connection.callbacks.CallbackProduct;
import ir.eldevel.farhang.connection.callbacks.CallbackProductDetails;
import ir.eldevel.farhang.connection.callbacks.CallbackShip;
import ir.eldevel.farhang.connection.callbacks.CallbackUser;
import ir.eldevel.farhang.connection.callbacks.CallbackVote;
import ir.eldevel.farhang.connection.callbacks.Callback_takhfif;
import ir.eldevel.farhang.connection.callbacks.Callbackcode;
import ir.eldevel.farhang.connection.callbacks.Callbackdetail;
import ir.eldevel.farhang.connection.callbacks.Callbackgeneral;
import ir.eldevel.farhang.connection.callbacks.Callbackrecode;
import ir.eldevel.farhang.connection.callbacks.Callbackregid;
import ir.eldevel.farhang.connection.callbacks.Callbackregister;
import ir.eldevel.farhang.connection.callbacks.Callbacksavepayment;
import ir.eldevel.farhang.connection.callbacks.Callbackshoppingcart;
import ir.eldevel.farhang.connection.callbacks.Callbacksubcategory;
import ir.eldevel.farhang.model.Checkout;
import ir.eldevel.farhang.model.Hamkarreg;
import ir.eldevel.farhang.model.Loginuser;
import ir.eldevel.farhang.model.Otpcode;
import ir.eldevel.farhang.model.Recode;
import ir.eldevel.farhang.model.Regid;
import ir.eldevel.farhang.model.Register;
import ir.eldevel.farhang.model.Savepayment;
import ir.eldevel.farhang.model.Updatecart;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The shop server's endpoints, relative to Constant.WEB_URL. Reads are GET with query
 * parameters; writes are POST, as a JSON body for a model or as form fields for plain values.
 */
public interface API {

    /**
     * Both this and getupdate send the running app's version and decode into the same CallbackInfo
     * shape; only the server path differs.
     */
    @GET("api/getInfo")
    Call<CallbackInfo> getInfo(@Query("version") int version);

    @GET("api/getupdate")
    Call<CallbackInfo> getupdate(@Query("version") int version);

    /**
     * Fetches one notification by its id; the answer's texts default to empty when the server
     * leaves them out.
     */
    @GET("api/App_Notif")
    Call<CallbackNotif> App_Notif(@Query("id") String id);

    /**
     * The auth models here and below (login, register, code, recode, regid) are each posted as a
     * JSON body, one model per endpoint, with no query parameters.
     */
    @POST("api/login")
    Call<CallbackLogin> login(@Body Loginuser loginuser);

    @POST("api/register")
    Call<Callbackregister> register(@Body Register register);

    @POST("api/code")
    Call<Callbackcode> code(@Body Otpcode otpcode);

    @POST("api/recode")
    Call<Callbackrecode> recode(@Body Recode recode);

    @POST("api/regid")
    Call<Callbackregid> regid(@Body Regid body);

    @GET("api/userinfo")
    Call<CallbackUser> userinfo(@Query("userid") String userid);

    /**
     * Same answer type as userinfo, but sent as form fields in a POST body, carrying a log value
     * beside the user id.
     */
    @FormUrlEncoded
    @POST("api/userinfolog")
    Call<CallbackUser> userinfolog(@Field("userid") String userid, @Field("log") String log);

    @POST("api/registerhamkar")
    Call<Callbackgeneral> registerhamkar(@Body Hamkarreg hamkarreg);

    /**
     * All four values travel as form fields; Retrofit drops a field whose value is null instead of
     * sending it empty.
     */
    @FormUrlEncoded
    @POST("api/sendcomment")
    Call<CallbackVote> sendcomment(@Field("name") String name, @Field("userid") String userid,
                                   @Field("fullname") String fullname, @Field("comment") String comment);

    @GET("api/getmainslider")
    Call<CallbackMainskider> getmainslider();

    @GET("api/getcategory")
    Call<CallbackCategory> getcategory();

    /**
     * Category drill-down: getsubcat takes a category id, getlastcat a subcategory id and
     * finalbrand a last-category id; the last two share the CallbackLastCategory shape.
     */
    @GET("api/getsubcat")
    Call<Callbacksubcategory> getsubcat(@Query("id") Long catId);

    @GET("api/getlastcat")
    Call<CallbackLastCategory> getlastcat(@Query("id") Long subcatId);

    @GET("api/finalbrand")
    Call<CallbackLastCategory> finalbrand(@Query("id") Long lastcatId);

    @GET("api/getbrand")
    Call<CallbackBrand> getbrand();

    /**
     * page and count select the slice, while id, level, brand and type select the list; a null id,
     * brand or type is left out of the query string by Retrofit rather than sent empty.
     */
    @GET("api/getListProduct")
    Call<CallbackProduct> getListProduct(@Query("page") int page, @Query("count") int count, @Query("id") Long id,
                                         @Query("level") int level, @Query("brand") String brand, @Query("type") String type);

    @GET("api/brandproducts")
    Call<CallbackProduct> brandproducts(@Query("brand") String brand, @Query("page") int page,
                                        @Query("count") int count, @Query("type") String type);

    @GET("api/getNewProduct")
    Call<CallbackProduct> getNewProduct(@Query("page") int page, @Query("count") int count);

    /**
     * Unpaged, unlike getsaleproduct2, which takes the same page and count pair as the other
     * lists.
     */
    @GET("api/getsaleproduct")
    Call<CallbackProduct> getsaleproduct();

    @GET("api/getsaleproduct2")
    Call<CallbackProduct> getsaleproduct2(@Query("page") int page, @Query("count") int count);

    /**
     * term is the search text and field is sent alongside it; the answer is a CallbackProduct page
     * like the other lists.
     */
    @GET("api/getsearchProduct")
    Call<CallbackProduct> getsearchProduct(@Query("page") int page, @Query("count") int count,
                                           @Query("term") String term, @Query("field") String field);

    /**
     * All four ids go as text, so a caller holding Long ids must convert them first.
     */
    @GET("api/getrelatedproduct")
    Call<CallbackProduct> getrelatedproduct(@Query("pid") String pid, @Query("mainid") String mainid,
                                            @Query("subid") String subid, @Query("lastid") String lastid);

    @GET("api/getProductDetails")
    Call<CallbackProductDetails> getProductDetails(@Query("id") Long id);

    /**
     * Looks a product up by name instead of id, returning the same details shape as
     * getProductDetails.
     */
    @GET("api/getProductByName")
    Call<CallbackProductDetails> getProductByName(@Query("name") String name);

    @GET("api/getautocompelete")
    Call<CallbackAutoCompelete> getautocompelete(@Query("term") String term);

    /**
     * Posts the cart state and gets back a shopping cart answer; repeatorder returns the same
     * shape for a past order's id.
     */
    @POST("api/getupdatecart")
    Call<Callbackshoppingcart> getupdatecart(@Body Updatecart updatecart);

    @GET("api/repeatorder")
    Call<Callbackshoppingcart> repeatorder(@Query("id") Long orderId, @Query("usertype") String usertype);

    @GET("api/getaddress")
    Call<CallbackAddress> getaddress(@Query("userid") String userid);

    /**
     * allFree is sent under the query key free; weight travels as text while total is an int.
     */
    @GET("api/getpostfee")
    Call<CallbackShip> getpostfee(@Query("city") String city, @Query("free") int allFree,
                                  @Query("weight") String weight, @Query("total") int total);

    /**
     * The id list becomes one products parameter per element, e.g. ids 4 and 9 give
     * products=4&products=9; an empty list adds none.
     */
    @GET("api/takhfif")
    Call<Callback_takhfif> takhfif(@Query("total") Double total, @Query("code") String code,
                                   @Query("userid") String userid, @Query("products") List<Long> productIds);

    @POST("api/submitProductOrder")
    Call<CallbackOrder> submitProductOrder(@Body Checkout checkout);

    @GET("api/getorderhistory")
    Call<CallbackOrderStatus> getorderhistory(@Query("userid") String userid);

    @GET("api/getorderdetail")
    Call<Callbackdetail> getorderdetail(@Query("id") Long orderId);

    /**
     * Each element of files becomes its own part, while id_user and detail_pay are sent as named
     * parts whose content type comes from their RequestBody.
     */
    @Multipart
    @POST("api/checkuploader")
    Call<Callbackgeneral> checkuploader(@Part MultipartBody.Part[] files, @Part("id_user") RequestBody id_user,
                                        @Part("detail_pay") RequestBody detail_pay);

    @POST("api/savepayment")
    Call<Callbacksavepayment> savepayment(@Body Savepayment body);

    @GET("api/getnotification")
    Call<CallbackNotification> getnotification(@Query("userid") String userid);
}
