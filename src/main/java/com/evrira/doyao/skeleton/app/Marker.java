/*
 * Declares no methods, so implementing it adds only a type tag.
 */
package com.evrira.doyao.skeleton.app;

public interface Marker {}
