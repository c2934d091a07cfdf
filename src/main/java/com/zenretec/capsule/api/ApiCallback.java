package com.zenretec.capsule.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 后台请求的回调。有响应体的HTTP成功交给onResult；默认的onResult在后台状态码为0时转给onSuccess，
 * 否则按失败处理。其余情况进onFailure。
 */
public class ApiCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onResult(call, response);
        } else {
            onFailure(call, new IllegalStateException("HTTP " + response.code()));
        }
    }

    public void onResult(Call<T> call, Response<T> response) {
        Object body = response.body();
        if (body instanceof XKApiResponse && ((XKApiResponse) body).getStatus().code != 0) {
            onFailure(call, new IllegalStateException(((XKApiResponse) body).getStatus().msg));
        } else {
            onSuccess(call, response);
        }
    }

    public void onSuccess(Call<T> call, Response<T> response) {
    }

    /**
     * 失败原因以文字转给onFailure(String)和onError(String)，子类重写其一即可
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        String message = t == null ? null : t.getMessage();
        onFailure(message);
        onError(message);
    }

    public void onFailure(String detail) {
    }

    public void onError(String errorMsg) {
    }
}
