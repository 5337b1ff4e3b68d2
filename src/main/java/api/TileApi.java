package api;

import com.prirara.chat.sms.domain.entities.TileModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

/**
 * The tile behind a shared tile link.
 */
public interface TileApi {

    @GET
    Observable<TileModel> getTile(@Url String url, @Header("Authorization") String token);
}
