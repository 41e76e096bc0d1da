/*
 * Retrofit interface for one system's API. The relative paths resolve against that system's url,
 * so the same interface serves every system.
 */
package com.pelvitro.iu.service;

import com.pelvitro.iu.model.Announcement;
import com.pelvitro.iu.model.Bus;
import com.pelvitro.iu.model.Route;
import com.pelvitro.iu.model.Stop;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * One bus system's API.
 */
public interface DoubleMapService {
    @GET("stops")
    Observable<List<Stop>> getStops();

    @GET("routes")
    Observable<List<Route>> getRoutes();

    @GET("buses")
    Observable<List<Bus>> getBuses();

    @GET("announcements")
    Observable<List<Announcement>> getAnnouncements();

    /**
     * The stop id goes into the query, as eta?stop=12 for stop 12.
     */
    @GET("eta")
    Observable<EtaResponse> getEta(@Query("stop") int stopId);

    /**
     * Sent form-encoded; the reply body comes back raw and unparsed.
     */
    @FormUrlEncoded
    @POST("feedback")
    Observable<ResponseBody> sendFeedback(@Field("name") String fullName,
                                          @Field("email") String email,
                                          @Field("message") String message);
}
