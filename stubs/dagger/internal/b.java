// Short generated name of Dagger's dagger.internal.DoubleCheck, as the app's generated component
// calls it: a(p) hands on to DoubleCheck.provider(p).
package dagger.internal;

import javax.inject.Provider;

public final class b {
    private b() {
    }

    public static <T> Provider<T> a(Provider<T> delegate) {
        return DoubleCheck.provider(delegate);
    }
}
