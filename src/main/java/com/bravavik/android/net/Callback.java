/*
 * Reports an ApiCall's outcome: the server's answer to onResponse, or the error to onFailure.
 */
package com.bravavik.android.net;

import org.jetbrains.annotations.NotNull;

public interface Callback<T> {
    void onResponse(@NotNull ApiCall<T> call, @NotNull ApiResponse<T> response);

    void onFailure(@NotNull ApiCall<T> call, @NotNull Throwable t);
}
