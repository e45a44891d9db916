/*
 * Holds a base URL and a Retrofit.Builder. createDefaultAdapter must come after setBaseUrl,
 * because it hands the stored URL to the builder, which rejects null; a later setBaseUrl also
 * updates a builder that already exists. getAdapterBuilder returns null until createDefaultAdapter
 * has run.
 */
package com.ixrevo.services.api.invoker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit.Builder the api wrappers share: base URL, OkHttp client and a Gson converter
 * that writes dates as ISO-8601 (UTC, milliseconds) and enums by their names.
 */
public class ApiClient {

    private String baseUrl;
    private Retrofit.Builder adapterBuilder;

    public ApiClient() {
    }

    public void setBaseUrl(String baseUrl) {
        // Retrofit accepts only a base URL whose path ends in "/".
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        if (adapterBuilder != null) {
            adapterBuilder.baseUrl(this.baseUrl);
        }
    }

    public void createDefaultAdapter() {
        // nullSafe lets a JSON null and a null Date pass through without reaching write or read.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
            @Override
            public void write(JsonWriter out, Date date) throws IOException {
                // The true flag adds milliseconds, and the output is in UTC with a Z suffix.
                out.value(ISO8601Utils.format(date, true));
            }

            @Override
            public Date read(JsonReader in) throws IOException {
                String s = in.nextString();
                try {
                    return ISO8601Utils.parse(s, new ParsePosition(0));
                } catch (ParseException e) {
                    // A malformed date string is wrapped in an IOException, the only checked
                    // exception that read may throw.
                    throw new IOException(e);
                }
            }
        }.nullSafe()).create();
        // Each call builds a new OkHttpClient and replaces the previous builder.
        adapterBuilder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder().build())
                .addConverterFactory(GsonConverterFactory.create(gson));
    }

    public Retrofit.Builder getAdapterBuilder() {
        return adapterBuilder;
    }
}
