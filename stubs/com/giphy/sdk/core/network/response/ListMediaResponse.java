// Stand-in for the Giphy core SDK (com.giphy.sdk:core, not served by any registry; see
// GPHApiClient for what the replacement does).
package com.giphy.sdk.core.network.response;

import java.util.List;

import com.giphy.sdk.core.models.Media;

public class ListMediaResponse {
    private final List<Media> data;

    public ListMediaResponse(List<Media> data) {
        this.data = data;
    }

    public List<Media> getData() {
        return data;
    }
}
