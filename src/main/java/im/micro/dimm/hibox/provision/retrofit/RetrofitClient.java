/*
 * Builds one Retrofit-backed Api when the class is first loaded and hands it out through a static
 * singleton.
 */
package im.micro.dimm.hibox.provision.retrofit;

import im.micro.dimm.hibox.provision.App;
import im.micro.dimm.hibox.provision.R;

import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitClient {

    /**
     * Static, but assigned only in the private constructor, which runs once.
     */
    private static Api api;

    private static final RetrofitClient retrofitClient = new RetrofitClient();

    public static RetrofitClient getInstance(){
        return retrofitClient;
    }

    public Api getApi(){
        return api;
    }

    private RetrofitClient() {
        // The base URL comes from a string resource through App.getInstance(), so App must have an
        // instance before this class is first used.
        String baseUrl = App.getInstance().getString(R.string.baseUrl);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor()
                        .setLevel(HttpLoggingInterceptor.Level.NONE)).build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();

        api = retrofit.create(Api.class);
    }
}
