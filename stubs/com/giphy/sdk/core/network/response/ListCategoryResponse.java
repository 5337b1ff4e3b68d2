// Stand-in for the Giphy core SDK (com.giphy.sdk:core, not served by any registry; see
// GPHApiClient for what the replacement does).
package com.giphy.sdk.core.network.response;

import java.util.List;

import com.giphy.sdk.core.models.Category;

public class ListCategoryResponse {
    private final List<Category> data;

    public ListCategoryResponse(List<Category> data) {
        this.data = data;
    }

    public List<Category> getData() {
        return data;
    }
}
