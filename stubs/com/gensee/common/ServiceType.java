// Stand-in for the Gensee live SDK's kinds of room (com.gensee.common.ServiceType).
package com.gensee.common;

public enum ServiceType {
    WEBCAST,
    TRAINING
}
