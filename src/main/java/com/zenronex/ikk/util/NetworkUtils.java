package com.zenronex.ikk.util;

/** 见utils.NetworkUtils2 */
public class NetworkUtils extends com.zenronex.ikk.utils.NetworkUtils2 {
}
