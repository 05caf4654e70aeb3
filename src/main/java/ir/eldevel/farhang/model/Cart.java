/*
 * Holds one product line in a shopping cart, with its product data, amounts, prices and units. A
 * caller either sets the public fields directly or passes everything through the long constructor.
 * The id and order fields are never set by either constructor. This type does not implement
 * Serializable, unlike most classes in this package.
 */
package ir.eldevel.farhang.model;

import android.util.Log;

public class Cart {
        /**
         * Only order_id gets the -1 initializer, so a new Cart has id null and order_id -1 until a
         * caller assigns them.
         */
        public Long id,order_id=-1L;
        public Long target,targetkol;
        public String created_at,unit,unitkol;
        public Long product_id,qty,qtykol;
        public String product_name;
        public String image;
        public String mypackage;
        public String inkol;
        public Integer amount=0;
        /**
         * A fixed Persian text default, kept when the no-arg constructor is used and replaced by
         * the color argument in the full one.
         */
        public String color="رنگ دلخواه";
        public Double weight, price,naghdi,checki,naghdikol,checkikol;
        public int freesend;
        public int min;
        public int minkol;
    public Cart() {
    }
    /**
     * Copies each argument into the field of the same name, leaving id and order_id at their
     * defaults. Many neighbouring parameters share a type, so swapping two of them still compiles.
     */
    public Cart(String color, int freesend, Long product_id, String product_name, String image, String mypackage, Integer amount,
                Double weight, Double price, Double naghdi, Double naghdikol, Double checki, Double checkikol, String unit, String unitkol, String created_at,
                Long qty, Long qtykol, Long target, Long targetkol, int min, int minkol,String inkol) {
        super();
        this.product_id = product_id;
        this.product_name = product_name;
        this.image = image;
        this.mypackage = mypackage;
        this.amount = amount;
        this.weight = weight;
        this.price=price;
        this.naghdi=naghdi;
        this.checki=checki;
        this.naghdikol=naghdikol;
        this.checkikol=checkikol;
        this.created_at=created_at;
        this.target=target;
        this.targetkol=targetkol;
        this.qty=qty;
        this.freesend=freesend;
        this.qtykol=qtykol;
        this.unit=unit;
        this.unitkol=unitkol;
        this.inkol=inkol;
        this.min = min;
        this.minkol = minkol;
        this.color = color;
        // Logs the weight at error level under the tag INMODEL each time this constructor runs.
        Log.e("INMODEL", "Cart: "+weight );
    }

}
