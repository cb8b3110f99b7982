/*
 * Retrofit endpoints: two config queries whose map entries become URL query parameters, and two
 * streaming downloads.
 */
package im.micro.dimm.hibox.provision.retrofit;

import im.micro.dimm.hibox.provision.services.models.ResponseFilterList;
import im.micro.dimm.hibox.provision.services.models.ResponseFilteredDeviceConfig;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface Api {

    @GET("api/cfg/")
    Observable<ResponseFilteredDeviceConfig> getDeviceConfig(@QueryMap Map<String, String> map);

    @GET("api/cfg/list/")
    Call<ResponseFilterList> getFilterList(@QueryMap Map<String, String> filter);

    /**
     * encoded = true keeps slashes in fileUrl as path separators, and the path is resolved against
     * the base URL.
     */
    @Streaming
    @GET("{url}")
    Call<ResponseBody> downloadFileByUrl(@Path(value = "url", encoded = true) String fileUrl);

    @GET
    @Streaming
    Call<ResponseBody> downloadFileWithDynamicUrl(@Url String fileUrl);
}
