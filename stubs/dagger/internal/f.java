// Short generated name of Dagger's dagger.internal.SetFactory: a(individual, collection) hands on
// to SetFactory.builder(), whose a(provider) is addProvider() and a() build().
package dagger.internal;

import javax.inject.Provider;

public final class f {
    private f() {
    }

    public static <T> Builder a(int individualProviderSize, int collectionProviderSize) {
        return new Builder(SetFactory.builder(individualProviderSize, collectionProviderSize));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final class Builder {
        private final SetFactory.Builder builder;

        Builder(SetFactory.Builder builder) {
            this.builder = builder;
        }

        public Builder a(Provider provider) {
            builder.addProvider(provider);
            return this;
        }

        public Factory a() {
            return builder.build();
        }
    }
}
