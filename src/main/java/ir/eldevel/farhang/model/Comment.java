/*
 * Holds one product comment with its reply text, author, type and creation time. All fields are
 * strings.
 */
package ir.eldevel.farhang.model;

import java.io.Serializable;

public class Comment implements Serializable {
    public String id;
        public String title;
        public String reply;
        public String product_id;
        public String user_id;
        public String name;
        public  String created_at;
        public  String detail;
         public  String type;
}
