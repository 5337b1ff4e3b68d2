package app.giphy.api;

public interface CategoryClickListener {
    /** @param query the category's name, searched as the GIF query */
    void onCategoryClick(String query);
}
