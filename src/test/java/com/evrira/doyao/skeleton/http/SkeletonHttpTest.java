package com.evrira.doyao.skeleton.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evrira.doyao.skeleton.bean.category.CategoryBean;
import com.evrira.doyao.skeleton.bean.category.SuperCategoryBean;
import com.zenronex.ikk.api.ApiSigner;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.WebApiServer;

/**
 * The skeleton's http chain as the app's component builds it (InteractorModule through
 * RetrofitFactory and ApiServiceFactory: RetrofitClient with the skeleton's converter) reaches the
 * web API stand-in with the app's signed requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SkeletonHttpTest {

    @Test
    public void apiServiceReachesTheWebApi() throws IOException {
        WebApiServer.start();
        InteractorModule module = new InteractorModule();
        ApiService api = ApiServiceFactory.create(module, RetrofitFactory.create(module)).get();
        BaseResponse2<List<CategoryBean>> first = api.firstCategories(ApiSigner.addSignedParams(new HashMap<String, Object>()))
                .execute().body();
        assertEquals(10000, first.code);
        assertFalse(first.data.isEmpty());

        String firstId = first.data.get(0).id;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("first_category_id", firstId);
        List<SuperCategoryBean> second = api.secondCategories(firstId, ApiSigner.addSignedParams(params)).execute().body().data;
        assertFalse(second.isEmpty());
        assertFalse(second.get(0).categoryBeans.isEmpty());
    }
}
