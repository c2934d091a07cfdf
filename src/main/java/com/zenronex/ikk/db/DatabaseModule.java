/*
 * Empty Dagger module in the database package; it declares no providers.
 */
package com.zenronex.ikk.db;

import dagger.Module;

@Module
public class DatabaseModule {
}
