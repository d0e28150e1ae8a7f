/*
 * A list of strings that starts out holding "0", "1" and "2", in that order.
 */
package app.events;

import java.util.ArrayList;

public class IndexList extends ArrayList<String> {
    public IndexList() {
        super();
        add("0");
        add("1");
        add("2");
    }
}
