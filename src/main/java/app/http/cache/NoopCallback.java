/*
 * A Retrofit Callback whose success and failure handlers both do nothing, so the result and error
 * of an enqueued call are dropped.
 */
package app.http.cache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoopCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        //noop
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        //noop
    }

}
