/*
 * Declares one accessor that reports a boolean user-visible hint flag.
 */
package com.zenretec.capsule.base;

public interface UserVisibleHintSource {
    boolean getUserVisibleHint();
}
