/*
 * Retrofit GET whose full URL comes from the caller; the response body parses as a Gson
 * JsonObject.
 */
package com.mitetro.downloadsnaptube.downloaderUtils;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface RetrofitApiInterface {
    @GET
    Call<JsonObject> getsnackvideoresult(@Url String url);



}
