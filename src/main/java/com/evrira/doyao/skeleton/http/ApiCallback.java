/*
 * Adapts Retrofit's Callback into a small template for subclasses. A successful response with a
 * body goes to onSucess and then onComplete. Every other outcome goes through onFailure, which
 * calls onFail and then onComplete, and a cancelled call reaches none of them.
 */
package com.evrira.doyao.skeleton.http;

import android.text.TextUtils;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallback<T>  implements Callback<T>{

  @Override public final void onResponse(Call<T> call, Response<T> response) {
    if(call.isCanceled()){
      return;
    }
    // A 2xx reply with a null body still counts as a failure, and the code -1 marks this
    // client-side miss.
    if (response == null || response.body() == null || !response.isSuccessful()) {
      onFailure(call, new ApiException.ResultException(-1, "Call request missed. " + call.request().url()));
    } else {
      try {
        onSucess(call, response);
      } catch (Exception e) {
        Log.e("ApiCallBack", call.request().url() + " Exception " + e.getMessage());
        onFailure(call, e);
        // Returning here keeps onComplete from running twice, because onFailure has already called
        // it.
        return;
      }
      onComplete();
    }
  }

  public void onSucess(Call<T> call, Response<T> response){

  }

  @Override public final void onFailure(Call<T> call, Throwable t) {
    if(call.isCanceled()){
      return;
    }
    onFail(call, t);
    Log.e("ApiCallBack", "onFailure Exception " + t.toString());
    onComplete();
  }


  /**
   * Only a ResultException's own message reaches onFail(String); any other throwable, or an empty
   * message, is replaced by the fixed retry notice.
   */
  public void onFail(Call<T> call, Throwable t) {
    String tips = t.getMessage()==null?"":t.getMessage();
    if (!(t instanceof ApiException.ResultException)) {
      tips = "网络请求失败，请稍候重试";
    }
    onFail(TextUtils.isEmpty(tips) ? "网络请求失败，请稍候重试" : tips);
  }

  public void onComplete(){

  }

  public void onFail(String message){

  }
}
