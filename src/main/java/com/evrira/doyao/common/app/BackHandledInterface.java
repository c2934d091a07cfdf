/*
 * Callback an activity implements so BackHandledFragment instances can register themselves.
 */
package com.evrira.doyao.common.app;

public interface BackHandledInterface {

    void registerFragment(BackHandledFragment fragment);

}
