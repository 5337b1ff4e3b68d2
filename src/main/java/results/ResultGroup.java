/*
 * Holds the list it is given and returns that same list object, so edits through getItems change
 * the group.
 */
package results;

import java.util.ArrayList;

/**
 * The items of one result.
 */
public final class ResultGroup {
    private final ArrayList<ResultItem> items;

    public ResultGroup(ArrayList<ResultItem> items) {
        this.items = items;
    }

    public ArrayList<ResultItem> getItems() {
        return items;
    }
}
