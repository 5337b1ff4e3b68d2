package api;

import io.reactivex.Observable;

import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The link shortener used when a tile is shared; it answers with the short link.
 */
public interface ShortenUrlApi {

    @POST
    Observable<String> shortenUrl(@Url String url, @Header("Authorization") String token, @Query("url") String longUrl);
}
