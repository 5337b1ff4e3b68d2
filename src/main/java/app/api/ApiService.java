package app.api;

import com.prirara.chat.sms.domain.entities.DataListBean;
import com.prirara.chat.sms.domain.entities.ReferencedRequest;
import com.prirara.chat.sms.domain.entities.TileRequest;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The magic-card service: tiles for the entities found in messages, and the tiles of a reference
 * number. The token goes in the Authorization header.
 */
public interface ApiService {

    @POST("tiles")
    Observable<DataListBean> requestTiles(@Header("Authorization") String token, @Body TileRequest request);

    @POST("tiles/referenced")
    Observable<DataListBean> requestReferenced(@Header("Authorization") String token, @Body ReferencedRequest request);
}
