package com.zenronex.ikk.f;

/** 见utils.NetworkUtils */
public class NetworkUtils extends com.zenronex.ikk.utils.NetworkUtils {
}
