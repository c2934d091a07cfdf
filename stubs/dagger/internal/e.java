// Short generated name of Dagger's dagger.internal.Preconditions: a() hands on to checkNotNull().
package dagger.internal;

public final class e {
    private e() {
    }

    public static <T> T a(T reference) {
        return Preconditions.checkNotNull(reference);
    }

    public static <T> T a(T reference, String errorMessage) {
        return Preconditions.checkNotNull(reference, errorMessage);
    }
}
