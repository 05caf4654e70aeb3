package ir.eldevel.farhang.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import ir.eldevel.farhang.connection.callbacks.*;
import ir.eldevel.farhang.model.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the shop's server, which cannot be had: a small HTTP server on 127.0.0.1 with an
 * in-memory store seeded from shop.json. Its paths and parameters are those of connection/API.java
 * (reads are GET with query parameters, writes POST with a JSON body or form fields). It prints
 * each one-time code it "sends by SMS"; lastCode(phone) returns it.
 */
public class ShopServer {
    static final Gson gson = new Gson();
    static final Map<String, String[]> STATES = new HashMap<>();
    static {
        STATES.put("wait", new String[]{"در انتظار تایید", "load"});
        STATES.put("paid", new String[]{"پرداخت شده", "ready"});
        STATES.put("ready", new String[]{"آماده ارسال", "ready"});
        STATES.put("ok", new String[]{"ارسال شده", "ok"});
        STATES.put("cancel", new String[]{"لغو شده", "cancel"});
    }
    private final HttpServer http;
    private final Seed store;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> live = new HashMap<>(), sent = new HashMap<>();
    private final Random random = new Random();

    /** The seed's shape; the lists below the seeded ones collect what clients send. */
    static class Seed {
        int minversion;
        Info info;
        Map<String, Double> post;
        List<Account> users;
        List<Address> addresses;
        List<Category> categories;
        List<Subcat> subcats;
        List<Lastcat> lastcats;
        List<Brand> brands;
        List<Product> products;
        List<Mainslider> slider;
        List<Discount> discounts;
        List<Notification> notifications;
        List<Checkout> orders;
        List<PlacedOrder> placed = new ArrayList<>();
        List<Hamkarreg> hamkars = new ArrayList<>();
        List<Map<String, String>> comments = new ArrayList<>();
        List<Savepayment> payments = new ArrayList<>();
    }

    static class Account {
        Long id;
        String fullname, mobile, type = "0", active = "1", token;
        List<String> log = new ArrayList<>();
    }

    static class Discount {
        String code;
        double percent, amount, min;
        List<Long> products = new ArrayList<>();
    }

    static class PlacedOrder {
        Long id;
        String code, status, created, refer = "", detail;
        long price;
        ProductOrder po;
        List<ProductOrderDetail> lines;
        List<String> files = new ArrayList<>();
    }

    private ShopServer(int port) throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream("/shop.json");
        if (in == null) in = new FileInputStream("stubs/server/data/shop.json");
        try (InputStreamReader r = new InputStreamReader(in, UTF_8)) {
            store = gson.fromJson(r, Seed.class);
        }
        for (Product p : store.products) {
            int inkol = Integer.parseInt(p.inkol == null ? (p.inkol = "0") : p.inkol);
            if (p.unit == null) p.unit = "عدد";
            if (p.unitkol == null) p.unitkol = "بسته";
            if (p.is_pack == null) p.is_pack = inkol > 0 ? "1" : "0";
            if (p.price_discount == null) p.price_discount = 0.0;
            if (p.weight == null) p.weight = 0.1;
            p.naghdikol = p.naghdi * Math.max(1, inkol);
            p.chekikol = p.cheki * Math.max(1, inkol);
            p.qtykol = inkol > 0 ? p.qty / inkol : 0L;
            if (p.target == null) p.target = 0L;
            p.targetkol = 0L;
            p.status = 1L;
            if (p.product_images.isEmpty()) p.product_images.add(new ProductImage());
            if (p.product_images.get(0).name == null) p.product_images.get(0).name = p.image;
            for (ProductImage i : p.product_images) i.product_id = p.id;
            p.categories.add(category(p.maincat_id));
            addImage("product/", p.image);
            for (ProductImage i : p.product_images) addImage("product/", i.name);
        }
        for (Category c : store.categories) addImage("category/", c.cat_image);
        for (Brand b : store.brands) addImage("brand/", b.image);
        for (Mainslider m : store.slider) {
            addImage("slider/", m.slider_image);
            if (m.cid != null) m.catdetail = category(Long.valueOf(m.cid));
        }
        for (Checkout c : store.orders) place(c);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ShopServer start() {
        return start(0);
    }

    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[ShopServer] listening on " + server.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last one-time code sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return sent.get(phone);
    }

    /** The push token the server keeps for this phone's user, or null. */
    public synchronized String tokenOf(String phone) {
        Account u = byPhone(phone);
        return u == null ? null : u.token;
    }

    /** The stored status of the order with this code ("wait", "paid", ...), or null. */
    public synchronized String orderStatus(String code) {
        PlacedOrder o = first(store.placed, x -> x.code.equals(code));
        return o == null ? null : o.status;
    }

    /** Builds below this version code get "update required". */
    public synchronized void setMinVersion(int version) {
        store.minversion = version;
    }

    /** The partner request stored for this user id, or null. */
    public synchronized Hamkarreg hamkarOf(String userid) {
        return first(store.hamkars, h -> userid.equals(h.userid));
    }

    /** Drops every notification, as a shop that has sent none. */
    public synchronized void clearNotifications() {
        store.notifications.clear();
    }

    /** The contact-us messages received, each with its sender's fields. */
    public synchronized List<Map<String, String>> comments() {
        return new ArrayList<>(store.comments);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out = null;
        String type = "application/json; charset=utf-8";
        try {
            Req r = new Req(ex);
            synchronized (this) {
                if (path.startsWith("assets/uploads/")) {
                    out = files.get(path.substring(15));
                    type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                } else if (path.startsWith("api/")) {
                    Object answer = api(path.substring(4), r);
                    if (answer != null) out = gson.toJson(answer).getBytes(UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        if (out == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private Object api(String name, Req r) {
        switch (name) {
            case "getInfo":
            case "getupdate": {
                CallbackInfo c = new CallbackInfo();
                store.info.active = r.i("version") < store.minversion;
                c.info = store.info;
                c.status = "success";
                return c;
            }
            case "App_Notif": {
                CallbackNotif c = new CallbackNotif();
                Notification n = first(store.notifications, x -> x.id.equals(r.p("id")));
                c.status = n == null ? "failed" : "success";
                if (n != null) {
                    c.titlenotif = n.title;
                    c.subtitlenotif = n.body;
                    c.message = n.text;
                }
                return c;
            }
            case "login": {
                CallbackLogin c = new CallbackLogin();
                Account u = byPhone(r.body(Loginuser.class).phone);
                if (u == null) {
                    c.status = "failed";
                    c.message = "این شماره ثبت نشده است؛ ابتدا ثبت نام کنید";
                } else {
                    sendCode(u);
                    c.status = "Success";
                    c.message = "کد ورود برای شما پیامک شد";
                    c.user_id = String.valueOf(u.id);
                    c.user_type = u.type;
                }
                return c;
            }
            case "register": {
                Callbackregister c = new Callbackregister();
                Register b = r.body(Register.class);
                c.status = "failed";
                if (b.fullname == null || b.fullname.trim().isEmpty()) {
                    c.message = "نام خود را وارد کنید";
                } else if (b.phone == null || !b.phone.matches("(\\+98|0)?9\\d{9}")) {
                    c.message = "شماره موبایل معتبر نیست";
                } else if (byPhone(b.phone = "0" + b.phone.substring(b.phone.length() - 10)) != null) {
                    c.message = "این شماره قبلا ثبت شده است؛ وارد شوید";
                } else {
                    Account u = new Account();
                    u.id = store.users.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
                    u.fullname = b.fullname.trim();
                    u.mobile = b.phone;
                    store.users.add(u);
                    sendCode(u);
                    c.status = "Success";
                    c.message = "ثبت نام انجام شد؛ کد ورود برای شما پیامک شد";
                    c.user_id = String.valueOf(u.id);
                }
                return c;
            }
            case "code": {
                Callbackcode c = new Callbackcode();
                Otpcode b = r.body(Otpcode.class);
                Account u = byId(b.user_id);
                String code = u == null ? null : live.get(u.mobile);
                if (code != null && b.code != null && code.equals(b.code.trim())) {
                    live.remove(u.mobile);
                    c.status = "Success";
                    c.message = "خوش آمدید";
                    c.fullname = u.fullname;
                    c.user_type = u.type;
                    c.mobilephone = u.mobile;
                } else {
                    c.status = "failed";
                    c.message = "کد وارد شده صحیح نیست";
                }
                return c;
            }
            case "recode": {
                Callbackrecode c = new Callbackrecode();
                Recode b = r.body(Recode.class);
                Account u = byId(b.user_id);
                if (u == null) u = byPhone(b.phone);
                if (u != null) sendCode(u);
                c.status = u == null ? "failed" : "Success";
                c.message = u == null ? "کاربر پیدا نشد" : "کد جدید برای شما پیامک شد";
                return c;
            }
            case "regid": {
                Callbackregid c = new Callbackregid();
                Regid b = r.body(Regid.class);
                Account u = byPhone(b.phone);
                if (u != null) u.token = b.token;
                c.status = u == null ? "failed" : "success";
                c.message = u == null ? "کاربر پیدا نشد" : "ثبت شد";
                return c;
            }
            case "userinfo":
            case "userinfolog": {
                CallbackUser c = new CallbackUser();
                Account u = byId(r.p("userid"));
                c.status = u == null ? "failed" : "success";
                if (u != null) {
                    if (!r.p("log").isEmpty()) u.log.add(r.p("log"));
                    c.active = u.active;
                    c.type = u.type;
                    c.user = new User();
                    c.user.id = u.id;
                    c.user.fullname = u.fullname;
                    c.user.mobile = u.mobile;
                    c.user.type = u.type;
                    c.user.active = u.active;
                }
                return c;
            }
            case "registerhamkar": {
                Callbackgeneral c = new Callbackgeneral();
                Hamkarreg h = r.body(Hamkarreg.class);
                c.status = "failed";
                if (byId(h.userid) == null) {
                    c.message = "کاربر پیدا نشد";
                } else if (blank(h.fullname) || blank(h.phone) || blank(h.mellicode) || blank(h.address) || blank(h.city)) {
                    c.message = "همه موارد فرم را کامل کنید";
                } else if (first(store.hamkars, x -> h.userid.equals(x.userid)) != null) {
                    c.message = "درخواست همکاری شما قبلا ثبت شده است";
                } else {
                    store.hamkars.add(h);
                    c.status = "success";
                    c.message = "درخواست همکاری شما ثبت شد و پس از بررسی نتیجه اعلام می شود";
                }
                return c;
            }
            case "sendcomment": {
                CallbackVote c = new CallbackVote();
                c.status = r.p("comment").trim().isEmpty() ? "failed" : "success";
                if (c.status.equals("success")) store.comments.add(r.params());
                return c;
            }
            case "getmainslider": {
                CallbackMainskider c = new CallbackMainskider();
                c.news_infos = store.slider;
                c.status = "success";
                return c;
            }
            case "getcategory": {
                CallbackCategory c = new CallbackCategory();
                c.categories = store.categories;
                c.status = "success";
                return c;
            }
            case "getbrand": {
                CallbackBrand c = new CallbackBrand();
                c.brands = store.brands;
                c.status = "success";
                return c;
            }
            case "getsubcat": {
                Callbacksubcategory c = new Callbacksubcategory();
                Long id = r.l("id");
                c.subcat = store.subcats.stream().filter(x -> x.subcat_parent_id.equals(id)).collect(Collectors.toList());
                c.brands = brands(p -> p.maincat_id.equals(id));
                c.status = "success";
                return c;
            }
            case "getlastcat":
            case "finalbrand": {
                CallbackLastCategory c = new CallbackLastCategory();
                Long id = r.l("id");
                if (name.equals("getlastcat")) {
                    c.lastcat = store.lastcats.stream().filter(x -> x.lastcat_parent_id.equals(id)).collect(Collectors.toList());
                    c.brands = brands(p -> p.subcat_id.equals(id));
                } else {
                    c.brands = brands(p -> p.lastcat_id.equals(id));
                }
                c.status = "success";
                return c;
            }
            case "getListProduct": {
                int level = r.i("level");
                Long id = r.l("id");
                String brand = r.p("brand");
                return page(products(p -> (level == 1 ? p.maincat_id : level == 2 ? p.subcat_id : p.lastcat_id).equals(id)
                        && (brand.isEmpty() || brand.equals("0") || brand.equals(String.valueOf(p.brand_id))), r.p("type")), r);
            }
            case "brandproducts":
                return page(products(p -> r.p("brand").equals(String.valueOf(p.brand_id)), r.p("type")), r);
            case "getNewProduct":
                return page(products(p -> true, "new"), r);
            case "getsaleproduct":
            case "getsaleproduct2":
                return page(products(p -> p.price_discount > 0, "0"), r);
            case "getsearchProduct": {
                String term = r.p("term").trim();
                boolean barcode = r.p("field").equals("barcode");
                return page(products(p -> barcode ? p.barcode.equals(term) : p.name.contains(term), "0"), r);
            }
            case "getrelatedproduct": {
                List<Product> list = store.products.stream().filter(p -> !String.valueOf(p.id).equals(r.p("pid")) && related(p, r) > 0)
                        .sorted(Comparator.comparingInt((Product p) -> -related(p, r))).limit(10).collect(Collectors.toList());
                CallbackProduct c = new CallbackProduct();
                c.status = list.isEmpty() ? "empty" : "success";
                c.count_total = list.size();
                c.products = list;
                return c;
            }
            case "getProductDetails":
            case "getProductByName": {
                CallbackProductDetails c = new CallbackProductDetails();
                Product p = name.equals("getProductDetails") ? product(r.l("id"))
                        : first(store.products, x -> x.name.equals(r.p("name")));
                if (p == null && !r.p("name").isEmpty()) p = first(store.products, x -> x.name.contains(r.p("name")));
                c.status = p == null ? "failed" : "success";
                if (p != null) {
                    c.product = gson.fromJson(gson.toJson(p), Product.class);
                    for (ProductImage i : c.product.product_images) i.name = url() + "assets/uploads/product/" + i.name;
                }
                return c;
            }
            case "getautocompelete": {
                CallbackAutoCompelete c = new CallbackAutoCompelete();
                String term = r.p("term").trim();
                if (!term.isEmpty()) {
                    c.products = store.products.stream().map(p -> p.name).filter(n -> n.contains(term)).limit(10).collect(Collectors.toList());
                }
                c.status = "success";
                return c;
            }
            case "getupdatecart": {
                Updatecart u = r.body(Updatecart.class);
                Callbackshoppingcart c = new Callbackshoppingcart();
                c.mycart = priceCart(u.items, "hamkar".equals(u.usertype), c.message);
                c.status = "success";
                return c;
            }
            case "repeatorder": {
                Callbackshoppingcart c = new Callbackshoppingcart();
                PlacedOrder o = first(store.placed, x -> x.id.equals(r.l("id")));
                c.status = o == null ? "failed" : "success";
                if (o != null) {
                    List<Cart> items = new ArrayList<>();
                    for (ProductOrderDetail d : o.lines) {
                        Cart cart = new Cart();
                        cart.product_id = d.product_id;
                        cart.product_name = d.product_name;
                        cart.amount = d.amount;
                        cart.color = d.color;
                        cart.created_at = String.valueOf(System.currentTimeMillis());
                        items.add(cart);
                    }
                    c.mycart = priceCart(items, "hamkar".equals(r.p("usertype")), c.message);
                }
                return c;
            }
            case "getaddress": {
                CallbackAddress c = new CallbackAddress();
                c.addresses = store.addresses.stream().filter(a -> String.valueOf(a.user_id).equals(r.p("userid"))).collect(Collectors.toList());
                c.status = c.addresses.isEmpty() ? "empty" : "success";
                return c;
            }
            case "getpostfee": {
                CallbackShip c = new CallbackShip();
                double total = r.i("total");
                double fee;
                if (r.i("free") == 1 || total >= store.post.get("freeover")) {
                    fee = 0;
                } else if (r.p("city").equals("mashhad")) {
                    fee = store.info.peyk;
                } else {
                    double kg = Math.ceil(Double.parseDouble(r.p("weight").isEmpty() ? "0" : r.p("weight")));
                    fee = store.post.get("base") + store.post.get("perkg") * Math.max(0, kg - 1);
                }
                c.status = "Success";
                c.message = fmt(fee);
                c.total = fmt(total + fee);
                return c;
            }
            case "takhfif": {
                Callback_takhfif c = new Callback_takhfif();
                double total = Double.parseDouble(r.p("total").isEmpty() ? "0" : r.p("total"));
                Discount d = discount(r.p("code"));
                c.status = "failed";
                if (d == null) {
                    c.message = "کد تخفیف معتبر نیست";
                } else if (total < d.min) {
                    c.message = "این کد برای خرید بالای " + fmt(d.min) + " تومان است";
                } else if (!d.products.isEmpty() && r.all("products").stream().noneMatch(x -> d.products.contains(Long.valueOf(x)))) {
                    c.message = "این کد برای کالاهای سبد خرید شما نیست";
                } else {
                    double off = off(d, total);
                    c.status = "Success";
                    c.message = "کد تخفیف اعمال شد";
                    c.discount = fmt(off);
                    c.price = fmt(total - off);
                    c.type = d.percent > 0 ? "percent" : "amount";
                }
                return c;
            }
            case "submitProductOrder": {
                CallbackOrder c = new CallbackOrder();
                Checkout b = r.body(Checkout.class);
                Account u = b.product_order == null ? null : byId(b.product_order.user_id);
                if (u == null || !"1".equals(u.active) || b.product_order_detail == null || b.product_order_detail.isEmpty()
                        || b.product_order_detail.stream().anyMatch(d -> product(d.product_id) == null || d.amount == null || d.amount < 1)) {
                    c.status = "failed";
                } else {
                    PlacedOrder o = place(b);
                    c.status = "success";
                    c.price = o.price;
                    c.data.code = o.code;
                }
                return c;
            }
            case "getorderhistory": {
                CallbackOrderStatus c = new CallbackOrderStatus();
                for (int i = store.placed.size() - 1; i >= 0; i--) {
                    PlacedOrder o = store.placed.get(i);
                    if (!o.po.user_id.equals(r.p("userid"))) continue;
                    boolean hamkar = "hamkar".equals(o.po.usertype);
                    String[] st = STATES.getOrDefault(o.status, new String[]{o.status, "load"});
                    Orderhistory h = new Orderhistory();
                    h.id = o.id;
                    h.code = o.code;
                    h.phone = o.po.phone;
                    h.total_fees_normal = fmt(o.po.total_fees_normal);
                    h.total_fees_naghdi = fmt(o.po.total_fees_naghdi);
                    h.total_fees_checki = fmt(o.po.total_fees_checki);
                    h.refer = o.refer;
                    h.image = o.files.isEmpty() ? "" : o.files.get(0);
                    h.created_at = o.created;
                    h.type = String.valueOf(hamkar ? o.po.type : o.po.posttype);
                    h.pay = String.valueOf(hamkar ? o.po.pay : o.po.paytype);
                    h.status = st[0];
                    h.color = st[1];
                    c.orderhistoryList.add(h);
                }
                c.status = "success";
                return c;
            }
            case "getorderdetail": {
                Callbackdetail c = new Callbackdetail();
                PlacedOrder o = first(store.placed, x -> x.id.equals(r.l("id")));
                c.status = o == null ? "failed" : "success";
                for (int i = 0; o != null && i < o.lines.size(); i++) {
                    ProductOrderDetail l = o.lines.get(i);
                    Details d = new Details();
                    d.id = (long) i + 1;
                    d.order_id = o.id;
                    d.product_id = String.valueOf(l.product_id);
                    d.product_name = l.product_name;
                    d.packaging = l.packaging;
                    d.unit = l.unit;
                    d.unitkol = l.unitkol;
                    d.amount = l.amount;
                    d.amountkol = 0;
                    d.price = l.price;
                    d.naghdi = l.naghdi;
                    d.naghdikol = l.naghdikol;
                    d.checki = l.checki;
                    d.checkikol = l.checkikol;
                    d.color = l.color;
                    d.vote = "0";
                    c.details.add(d);
                }
                return c;
            }
            case "checkuploader": {
                Callbackgeneral c = new Callbackgeneral();
                Map<String, String> text = new HashMap<>();
                List<String[]> names = new ArrayList<>();
                List<byte[]> data = new ArrayList<>();
                r.multipart(text, names, data);
                PlacedOrder o = first(store.placed, x -> String.valueOf(x.id).equals(text.get("id_user")));
                c.status = "failed";
                if (o == null) {
                    c.message = "سفارش پیدا نشد";
                } else if (data.isEmpty()) {
                    c.message = "تصویری انتخاب نشده است";
                } else {
                    for (int i = 0; i < data.size(); i++) {
                        String file = o.code + "-" + (o.files.size() + 1) + "-" + names.get(i)[1];
                        files.put("check/" + file, data.get(i));
                        o.files.add(file);
                    }
                    o.detail = text.get("detail_pay");
                    c.status = "success";
                    c.message = "تصویر چک ارسال شد و پس از بررسی تایید می شود";
                }
                return c;
            }
            case "savepayment": {
                Callbacksavepayment c = new Callbacksavepayment();
                Savepayment p = r.body(Savepayment.class);
                PlacedOrder o = first(store.placed, x -> x.code.equals(p.code));
                c.status = "failed";
                if (o == null) {
                    c.message = "سفارش پیدا نشد";
                } else if (blank(p.referid)) {
                    c.message = "پرداخت تایید نشده است";
                } else if (!o.refer.isEmpty()) {
                    c.message = "پرداخت این سفارش قبلا ثبت شده است";
                } else if (p.amount != null && p.amount != o.price) {
                    c.message = "مبلغ پرداخت با مبلغ سفارش یکسان نیست";
                } else {
                    o.refer = p.referid;
                    o.status = "paid";
                    store.payments.add(p);
                    c.status = "success";
                    c.message = "پرداخت شما با کد پیگیری " + p.referid + " ثبت شد";
                }
                return c;
            }
            case "getnotification": {
                CallbackNotification c = new CallbackNotification();
                for (int i = store.notifications.size() - 1; i >= 0; i--) {
                    Notification n = store.notifications.get(i);
                    if (blank(n.user_id) || n.user_id.equals("0") || n.user_id.equals(r.p("userid"))) c.notif.add(n);
                }
                c.status = "success";
                return c;
            }
            default:
                return null;
        }
    }

    private void sendCode(Account u) {
        String code = String.valueOf(10000 + random.nextInt(90000));
        live.put(u.mobile, code);
        sent.put(u.mobile, code);
        System.out.println("[ShopServer] SMS to " + u.mobile + ": your code is " + code);
    }

    private Account byPhone(String phone) {
        return first(store.users, u -> u.mobile.equals(phone == null ? null : phone.trim()));
    }

    private Account byId(String id) {
        return first(store.users, u -> String.valueOf(u.id).equals(id));
    }

    private Product product(Long id) {
        return first(store.products, p -> p.id.equals(id));
    }

    private Category category(Long id) {
        return first(store.categories, c -> c.cat_id.equals(id));
    }

    private Discount discount(String code) {
        return first(store.discounts, d -> d.code.equalsIgnoreCase(code.trim()));
    }

    private static double off(Discount d, double total) {
        return d.percent > 0 ? Math.floor(total * d.percent / 100) : Math.min(d.amount, total);
    }

    private int related(Product p, Req r) {
        return String.valueOf(p.lastcat_id).equals(r.p("lastid")) ? 3
                : String.valueOf(p.subcat_id).equals(r.p("subid")) ? 2
                : String.valueOf(p.maincat_id).equals(r.p("mainid")) ? 1 : 0;
    }

    private List<Brand> brands(Predicate<Product> filter) {
        Set<String> ids = store.products.stream().filter(filter).map(p -> String.valueOf(p.brand_id)).collect(Collectors.toCollection(LinkedHashSet::new));
        return store.brands.stream().filter(b -> ids.contains(b.id)).collect(Collectors.toList());
    }

    /** Sort keys: "0" as stored, "new" newest first, "arzan" cheapest first, "avalible"/"unavalible" in stock first/last. */
    private List<Product> products(Predicate<Product> filter, String sort) {
        Comparator<Product> order;
        switch (sort) {
            case "new": order = Comparator.comparing((Product p) -> -p.id); break;
            case "arzan": order = Comparator.comparing((Product p) -> p.price); break;
            case "avalible": order = Comparator.comparing((Product p) -> p.qty > 0 ? 0 : 1); break;
            case "unavalible": order = Comparator.comparing((Product p) -> p.qty > 0 ? 1 : 0); break;
            default: order = Comparator.comparing((Product p) -> p.id);
        }
        return store.products.stream().filter(filter).sorted(order).collect(Collectors.toList());
    }

    /** One page of the list; without page and count parameters the whole list. */
    private static CallbackProduct page(List<Product> list, Req r) {
        CallbackProduct c = new CallbackProduct();
        int count = r.p("count").isEmpty() ? list.size() : r.i("count");
        int from = Math.min(list.size(), Math.max(0, (Math.max(1, r.i("page")) - 1) * count));
        c.products = new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
        c.count_total = list.size();
        c.status = "success";
        return c;
    }

    /** Prices each cart row from its product, keeping the row's id, colour and package; says what it changed. */
    private List<Cart> priceCart(List<Cart> items, boolean hamkar, List<String> messages) {
        List<Cart> out = new ArrayList<>();
        for (Cart old : items) {
            Product p = product(old.product_id);
            if (p == null || p.qty <= 0) {
                messages.add("«" + old.product_name + "» ناموجود است و از سبد خرید حذف شد");
                continue;
            }
            int amount = old.amount == null ? 0 : old.amount;
            if (amount > p.qty) {
                amount = p.qty.intValue();
                messages.add("موجودی «" + p.name + "» " + amount + " عدد است؛ تعداد آن در سبد اصلاح شد");
            }
            if (p.target > 0 && amount > p.target) {
                amount = p.target.intValue();
                messages.add("حداکثر سفارش «" + p.name + "» " + amount + " عدد است؛ تعداد آن در سبد اصلاح شد");
            }
            if (amount < Math.max(1, p.min)) {
                amount = Math.max(1, p.min);
                messages.add("حداقل سفارش «" + p.name + "» " + amount + " عدد است؛ تعداد آن در سبد اصلاح شد");
            }
            Double was = hamkar ? old.naghdi : old.price;
            if (was != null && !was.equals(hamkar ? p.naghdi : p.price)) {
                messages.add("قیمت «" + p.name + "» تغییر کرده است");
            }
            Cart c = new Cart();
            c.id = old.id;
            c.order_id = old.order_id;
            c.created_at = old.created_at;
            c.mypackage = old.mypackage;
            c.color = old.color;
            c.amount = amount;
            c.product_id = p.id;
            c.product_name = p.name;
            c.image = p.image;
            c.unit = p.unit;
            c.unitkol = p.unitkol;
            c.inkol = p.inkol;
            c.qty = p.qty;
            c.qtykol = p.qtykol;
            c.target = p.target > 0 ? p.target : p.qty;
            c.targetkol = p.targetkol;
            c.min = p.min;
            c.minkol = p.minkol;
            c.freesend = p.freesend;
            c.weight = p.weight;
            c.price = p.price;
            c.naghdi = p.naghdi;
            c.checki = p.cheki;
            c.naghdikol = p.naghdikol;
            c.checkikol = p.chekikol;
            out.add(c);
        }
        return out;
    }

    /** Stores an order; its lines and totals are priced from the products, less a valid discount code, plus the post fee. */
    private PlacedOrder place(Checkout b) {
        PlacedOrder o = new PlacedOrder();
        o.id = (long) store.placed.size() + 1;
        o.code = "FR" + (1000 + o.id);
        o.po = b.product_order;
        o.lines = b.product_order_detail;
        o.status = o.po.status;
        o.created = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date());
        double normal = 0, naghdi = 0, checki = 0;
        for (ProductOrderDetail d : o.lines) {
            Product p = product(d.product_id);
            d.product_name = p.name;
            d.unit = p.unit;
            d.unitkol = p.unitkol;
            d.price = p.price;
            d.naghdi = p.naghdi;
            d.checki = p.cheki;
            d.naghdikol = p.naghdikol;
            d.checkikol = p.chekikol;
            d.status = o.status;
            normal += p.price * d.amount;
            naghdi += p.naghdi * d.amount;
            checki += p.cheki * d.amount;
        }
        Discount d = blank(o.po.takhfif) ? null : discount(o.po.takhfif);
        if (d != null) normal -= off(d, normal);
        normal += blank(o.po.postcost) ? 0 : Double.parseDouble(o.po.postcost);
        o.po.total_fees_normal = normal;
        o.po.total_fees_naghdi = naghdi;
        o.po.total_fees_checki = checki;
        o.price = Math.round("hamkar".equals(o.po.usertype) ? naghdi : normal);
        store.placed.add(o);
        if (!blank(o.po.address) && first(store.addresses, a -> String.valueOf(a.user_id).equals(o.po.user_id) && a.address.equals(o.po.address)) == null) {
            Address a = new Address();
            a.id = (long) store.addresses.size() + 1;
            a.user_id = Long.valueOf(o.po.user_id);
            a.address = o.po.address;
            a.created_at = o.created;
            store.addresses.add(a);
        }
        return o;
    }

    private void addImage(String kind, String name) {
        if (name == null || files.containsKey(kind + name)) return;
        int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 48; y++) {
            raw.write(0);
            for (int x = 0; x < 48; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream(), z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                raw.writeTo(d);
            }
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(48).putInt(48).put((byte) 8).put((byte) 2).array());
            chunk(png, "IDAT", z.toByteArray());
            chunk(png, "IEND", new byte[0]);
            files.put(kind + name, png.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(ISO_8859_1));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static <T> T first(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    private static boolean blank(String x) {
        return x == null || x.trim().isEmpty();
    }

    private static String fmt(Double x) {
        return String.format(Locale.US, "%.0f", x == null ? 0.0 : x);
    }

    /** A request: query and form parameters, and the raw body (JSON or multipart). */
    static class Req {
        final Map<String, List<String>> params = new HashMap<>();
        final byte[] body;
        final String type;

        Req(HttpExchange ex) throws IOException {
            body = ex.getRequestBody().readAllBytes();
            type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            parse(ex.getRequestURI().getRawQuery());
            if (type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, UTF_8));
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.computeIfAbsent(URLDecoder.decode(kv[0], UTF_8), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }

        String p(String name) {
            List<String> v = params.get(name);
            return v == null ? "" : v.get(0);
        }

        List<String> all(String name) {
            return params.getOrDefault(name, new ArrayList<>());
        }

        Map<String, String> params() {
            Map<String, String> m = new HashMap<>();
            for (String k : params.keySet()) m.put(k, p(k));
            return m;
        }

        int i(String name) {
            return p(name).isEmpty() ? 0 : Integer.parseInt(p(name));
        }

        Long l(String name) {
            return p(name).isEmpty() ? null : Long.valueOf(p(name));
        }

        <T> T body(Class<T> type) {
            T t = gson.fromJson(new String(body, UTF_8), type);
            if (t == null) throw new IllegalArgumentException("empty body");
            return t;
        }

        /** Splits a multipart body: text fields into text, each file's {field, file name} and bytes into names and data. */
        void multipart(Map<String, String> text, List<String[]> names, List<byte[]> data) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8);
                String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (file.find()) {
                    names.add(new String[]{name.group(1), file.group(1)});
                    data.add(content.getBytes(ISO_8859_1));
                } else {
                    text.put(name.group(1), new String(content.getBytes(ISO_8859_1), UTF_8));
                }
            }
        }
    }
}
