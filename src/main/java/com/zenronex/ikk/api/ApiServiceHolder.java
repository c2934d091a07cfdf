package com.zenronex.ikk.api;

/**
 * 应用接口的入口：本身带有request.ApiService的接口，ApiService、ServiceApi两组接口也可经由它调用。
 */
public class ApiServiceHolder extends com.zenronex.ikk.api.request.ApiService {

    public static class ApiService extends com.zenronex.ikk.api.request.ApiService {
    }

    public static class ServiceApi extends com.zenronex.ikk.api.request.ServiceApi {
    }
}
