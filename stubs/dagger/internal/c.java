// Short generated name of Dagger's dagger.internal.Factory, as the app's generated factories
// implement it.
package dagger.internal;

public interface c<T> extends Factory<T> {
}
