package app.api;

import com.prirara.chat.sms.domain.entities.models.InAppSubModel;

import io.reactivex.Single;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The subscription service: the server's view of a purchase, read (status) or confirmed after a
 * new purchase (verify), at the paths ApiUrls builds.
 */
public interface BillingApi {

    @GET
    Single<Response<InAppSubModel>> getStatus(@Url String url);

    @POST
    Single<Response<InAppSubModel>> verifyPurchase(@Url String url);
}
