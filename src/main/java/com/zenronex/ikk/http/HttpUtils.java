package com.zenronex.ikk.http;

public class HttpUtils {
}
