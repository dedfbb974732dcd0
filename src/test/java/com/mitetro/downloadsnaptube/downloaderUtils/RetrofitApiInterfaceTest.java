/*
 * Checks that RetrofitApiInterface.getsnackvideoresult fetches the URL it is given from a local
 * server, and that Gson parses the reply into a JsonObject.
 */
package com.mitetro.downloadsnaptube.downloaderUtils;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.mitetro.downloadsnaptube.LocalServer;

import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitApiInterfaceTest {

    @Test
    public void returnsTheJsonObjectThatTheUrlAnswers() throws Exception {
        LocalServer server = new LocalServer();
        // serve returns the full address of /result, and that whole address is passed to the call.
        String url = server.serve("/result", "{\"video\":\"http://127.0.0.1/v.mp4\",\"size\":3}");
        RetrofitApiInterface api = new Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create()).build().create(RetrofitApiInterface.class);
        JsonObject result = api.getsnackvideoresult(url).execute().body();
        // The server is stopped before the asserts, because execute() has already read the body.
        server.stop();
        assertEquals("http://127.0.0.1/v.mp4", result.get("video").getAsString());
        assertEquals(3, result.get("size").getAsInt());
    }
}
