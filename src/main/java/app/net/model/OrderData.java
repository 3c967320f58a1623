/*
 * Order reply payload that holds only the server's order id.
 */
package app.net.model;

import java.io.Serializable;

public class OrderData implements Serializable {
    public String order_id;
}
