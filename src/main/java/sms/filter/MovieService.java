/*
 * Retrofit endpoint that fetches a Movies value with a GET to whatever URL the caller passes.
 */
package sms.filter;

import io.reactivex.Observable;


import com.prirara.chat.sms.common.messagesfilterer.Movies;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface MovieService {

    @GET
    Observable<Movies> fetchCurrentFuture(@Url String url);
}
