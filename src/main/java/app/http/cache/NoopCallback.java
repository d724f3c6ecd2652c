package app.http.cache;

import u.d_2;
import u.f_2;
import u.r_2;

/**
 * Callback that ignores both outcomes, for calls whose result is unused.
 */
public class NoopCallback<T> implements f_2<T> {

    @Override
    public void b(d_2<T> call, r_2<T> response) {
        //noop
    }

    @Override
    public void a(d_2<T> call, Throwable t) {
        //noop
    }

}
