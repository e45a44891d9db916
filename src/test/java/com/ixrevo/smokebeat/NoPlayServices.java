package com.ixrevo.smokebeat;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host has no Google Play services: a Play services client (the SMS retriever) gets a failed task, as on such a phone. */
@Implements(GoogleApi.class)
public class NoPlayServices {
    @Implementation
    protected void __constructor__(Activity activity, Api<?> api, Api.ApiOptions options, GoogleApi.Settings settings) {
    }

    @Implementation
    protected <TResult, A extends Api.AnyClient> Task<TResult> doWrite(TaskApiCall<A, TResult> call) {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED)));
    }
}
