/*
 * Retrofit interface for the list of systems; "systems" resolves against the client's base URL.
 */
package com.pelvitro.iu.service;

import com.pelvitro.iu.model.BusSystem;

import java.util.List;

import retrofit2.http.GET;
import rx.Observable;

/**
 * The list of bus systems, each naming its own API root.
 */
public interface BusSystemsService {
    @GET("systems")
    Observable<List<BusSystem>> getSystems();
}
