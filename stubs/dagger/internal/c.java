// Short generated name of Dagger's dagger.internal.Factory, as the app's generated factories
// implement it. b() is the factory's value under its short name; each factory writes get(), b(),
// or both, and the other hands on to it.
package dagger.internal;

public interface c<T> extends Factory<T> {
    default Object b() {
        return get();
    }

    @Override
    @SuppressWarnings("unchecked")
    default T get() {
        return (T) b();
    }
}
