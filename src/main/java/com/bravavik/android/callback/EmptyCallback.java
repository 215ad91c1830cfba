/*
 * Implements both callbacks with empty bodies, so a response and a failure's Throwable are dropped
 * alike, with nothing logged or rethrown.
 */
package com.bravavik.android.callback;

import com.bravavik.android.net.ApiCall;
import com.bravavik.android.net.ApiResponse;
import com.bravavik.android.net.Callback;

import org.jetbrains.annotations.NotNull;

/**
 * For requests whose answer nobody reads.
 */
public class EmptyCallback<T> implements Callback<T> {
    @Override
    public void onResponse(@NotNull ApiCall<T> call, @NotNull ApiResponse<T> response) {
    }

    @Override
    public void onFailure(@NotNull ApiCall<T> call, @NotNull Throwable t) {
    }
}
