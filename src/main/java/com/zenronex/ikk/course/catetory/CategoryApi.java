/*
 * Reads course categories from the local cache and parses them from JSON with Gson. First-level
 * categories live under one fixed key, and second-level groups live under a key formed by
 * appending the parent id. Second-level results are stamped with that parent id. Both methods
 * return null when nothing is cached.
 */
package com.zenronex.ikk.course.catetory;

import com.evrira.doyao.skeleton.bean.category.CategoryBean;
import com.evrira.doyao.skeleton.bean.category.SuperCategoryBean;
import com.zenronex.ikk.download.CacheManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 课程分类
 */
public class CategoryApi {
    /**
     * Three days in milliseconds: 3 × 24 × 3600 × 1000 = 259,200,000, which still fits in an int
     * before widening to long.
     */
    private static final long EXPIRE_TIME = 3 * 24 * 3600 * 1000;

    /**
     * 当前选中的一级分类Id
     */
    private static String firstCategoryId;

    public static void setFirstCategoryId(String categoryId) {
        firstCategoryId = categoryId;
    }

    /**
     * An absolute deadline: the current time plus three days.
     */
    public static Long getExpireTime() {
        return System.currentTimeMillis() + EXPIRE_TIME;
    }

    public static List<CategoryBean> fetchFirstCategories() {
        byte[] firstCategories = CacheManager.getBytes("?mod=category&act=index&do=firstcate", false);

        if (firstCategories != null) {
            // Decoded with the platform default charset.
            String firstCategoryCache = new String(firstCategories);

            List<CategoryBean> categories = new Gson().fromJson(firstCategoryCache,
                    new TypeToken<List<CategoryBean>>() {
                    }.getType());

            return categories;
        }

        return null;
    }

    public static List<SuperCategoryBean> fetchSecondCategories(String parentId) {
        List<SuperCategoryBean> categories = null;
        // The parent id is appended with no separator, so parent 12 reads the key ending in
        // secondcate12.
        byte[] secondCategories = CacheManager.getBytes("?mod=category&act=index&do=secondcate" + parentId, false);

        if (secondCategories != null) {
            String secondCategoryCache = new String(secondCategories);

            categories = new Gson().fromJson(secondCategoryCache, new TypeToken<List<SuperCategoryBean>>() {
            }.getType());

            if (categories != null) {
                // Each group is stamped with the parent id used for the lookup, because the cached
                // JSON itself is keyed only by it.
                for (SuperCategoryBean superCategoryBean : categories) {
                    superCategoryBean.parentId = parentId;
                }
            }
        }

        return categories;
    }
}
