/*
 * Declares the backend endpoints as Retrofit calls. Every method is a form-encoded POST to the
 * base URL, and its query string selects the module, action and operation. Each method takes some
 * explicit fields plus a FieldMap of extra form parameters, and returns a Call wrapping
 * BaseResponse2, whose data field holds the typed payload. Replies pass through
 * GsonResponseConverter, which parses the declared type only when the envelope code is 10000 and
 * otherwise throws ResultException, so a caller using ApiCallback sees server errors in onFail.
 */
package com.evrira.doyao.skeleton.http;

import com.evrira.doyao.skeleton.bean.category.CategoryBean;
import com.evrira.doyao.skeleton.bean.category.PriceBean;
import com.evrira.doyao.skeleton.bean.category.SuperCategoryBean;
import com.evrira.doyao.skeleton.bean.course.CourseDetailInfo;
import com.evrira.doyao.skeleton.bean.course.CourseItem;
import com.evrira.doyao.skeleton.bean.gene.GeneTagBean;
import com.evrira.doyao.skeleton.bean.gene.TagGroup;
import com.evrira.doyao.skeleton.bean.home.HomeCourse;
import com.evrira.doyao.skeleton.bean.home.IndividuationTag;
import com.evrira.doyao.skeleton.bean.order.Order;
import com.evrira.doyao.skeleton.bean.order.OrderRefundInfo;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
  /**
   * Fetches the price settings as a list under data. There are no fixed fields, so every form
   * field comes from the map. Retrofit rejects a null map, or a null key or value inside it, with
   * an exception.
   */
  @FormUrlEncoded @POST("?mod=search&act=course&do=priceconfig")
  Call<BaseResponse2<List<PriceBean>>>  priceConfig(@FieldMap Map<String,Object> map);

  /**
   * Loads the praised course list as HomeCourse items; as with priceConfig, every field comes from
   * the map.
   */
  @FormUrlEncoded @POST("?mod=index&act=index&do=praiselist")
  Call<BaseResponse2<List<HomeCourse>>> praiseList(@FieldMap Map<String,Object> map);


  /*
   * 删除用户标签
   * */
  @FormUrlEncoded @POST("?mod=index&act=individuation&do=del_user_tags")
  Call<BaseResponse2<List<Long>>> deleteUserTags(
          @Field("uid") String uid,
          @Field("tag_ids") String tagIds,
          @FieldMap Map<String, Object> map
  );


  /*
   * 标签全部课程
   * */
  @FormUrlEncoded @POST("?mod=index&act=individuation&do=get_allcourses")
  Call<BaseResponse2<List<HomeCourse>>> allCourses(
          @Field("uid") String uid,
          @Field("tag_id") String tagId,

          @FieldMap Map<String, Object> map

  );

  /**
   * Returns the liked courses, and unlike the other individuation calls it has no uid parameter,
   * so any user identification has to be placed in the map.
   */
  @FormUrlEncoded @POST("?mod=index&act=individuation&do=get_like_courses")
  Call<BaseResponse2<List<HomeCourse>>> likedCourses(
          @FieldMap Map<String, Object> map);

  /**
   * Gives the selectable tags for the uid, grouped into TagGroup entries. This is the
   * get_select_tags2 operation, which is separate from get_select_tags used by selectedTags; that
   * call returns flat IndividuationTag items.
   */
  @FormUrlEncoded @POST("?mod=index&act=individuation&do=get_select_tags2")
  Call<BaseResponse2<List<TagGroup>>> selectableGeneTags(
          @Field("uid") String uid,
          @FieldMap Map<String, Object> map
  );


  /**
   * Lists the courses under one tag. tag_id is posted as a String, so numeric ids must be
   * converted first; allCourses posts the same fields to get_allcourses.
   */
  @FormUrlEncoded @POST("?mod=index&act=individuation&do=get_courses")
  Call<BaseResponse2<List<HomeCourse>>> tagCourses(
          @Field("uid") String uid,
          @Field("tag_id") String tag_id,
          @FieldMap Map<String, Object> map
  );


  /*
   * 取消订单
   * */
  @FormUrlEncoded @POST("?mod=order&act=info&do=cancelorder")
  Call<BaseResponse2> cancelOrder(
          @Field("uid") long uid,
          @Field("oid") long oid,
          @FieldMap Map<String, Object> map
  );

  /*
   * 用户标签列表
   * */
  @FormUrlEncoded @POST("?mod=index&act=individuation&do=get_select_tags")
  Call<BaseResponse2<List<IndividuationTag>>> selectedTags(
          @FieldMap Map<String, Object> map
  );

  /*
   * 标签管理
   * */
  @FormUrlEncoded @POST("?mod=index&act=individuation&do=manager_tags")
  Call<BaseResponse2<GeneTagBean>> managerTags(@Field("uid") String uid, @FieldMap Map<String, Object> map);


  /*
   * 退款详情
   * */
  @FormUrlEncoded @POST("?mod=order&act=info&do=refunddetails")
  Call<BaseResponse2<OrderRefundInfo>> refundDetails(@Field("uid") long uid, @Field("oid") long oid,
                                                     @FieldMap Map<String, Object> map);
  
  /*
  * 设置用户标签
  * */
  @FormUrlEncoded @POST("?mod=index&act=individuation&do=update_select_tags")
  Call<BaseResponse2> updateSelectedTags(@Field("uid") String uid, @Field("tag_ids") String tags,
                                         @FieldMap Map<String, Object> map);

  /*
   * 获取一级分类列表
   * */
  @FormUrlEncoded @POST("?mod=category&act=index&do=firstcate")
  Call<BaseResponse2<List<CategoryBean>>> firstCategories(
          @FieldMap Map<String, Object> map);

  /*
   * 获取二级分类列表
   * */
  @FormUrlEncoded @POST("?mod=category&act=index&do=secondcate")
  Call<BaseResponse2<List<SuperCategoryBean>>> secondCategories(
          @Field("first_category_id") String firstCateId,
          @FieldMap Map<String, Object> map);

  /*
   * 获取用户分类
   * */
  @FormUrlEncoded @POST("?mod=personallty&act=category&do=getpersoncategory")
  Call<BaseResponse2<List<SuperCategoryBean>>> personalCategories(
          @Field("uid") String uid, @Field("cVersion") String version,
          @FieldMap Map<String, Object> map);

  /*
  * 课程详情
  * */
  @FormUrlEncoded @POST("?mod=course&act=info&do=details")
  Call<BaseResponse2<CourseDetailInfo>> courseDetails(
          @Field("uid") String uid, @Field("sid") String sid, @Field("course_id") String courseId,
           @FieldMap Map<String, Object> map);


  /**
   * 订单详情
   * @param uid uid
   * @param oid  订单编号
   */

  @FormUrlEncoded @POST("?mod=order&act=info&do=details")
  Call<BaseResponse2<Order>> orderDetails(
          @Field("uid") long uid,
          @Field("oid") long oid,
          @FieldMap Map<String, Object> map
  );

  /*
   * 搜索课程
   * */
  @FormUrlEncoded @POST("?mod=search&act=course&do=index")
  Call<BaseResponse2<PageResponse<List<CourseItem>>>>  searchCourses(
          @Field("page") int page,  //第几页
          @Field("limit") int limit,  //每页记录数
          @Field("keyword") String keyword, //搜索关键字
          @Field("cateid") String cateid, //课程分类编号
          @Field("sort") String sort, //排序
          @Field("charge") String charge, //课程价格
          @Field("minprice") int minprice,  //最低价格
          @Field("maxprice") int maxprice,  //最高价格
          @Field("today") String today,   //今天是否开课
          @FieldMap Map<String,Object> map
  );


  /**
   * 回答问题
   * @param sid sid
   * @param qid  问题id
   */
  @FormUrlEncoded @POST("?mod=school&act=customer&do=answer")
  Call<BaseResponse2<String>> answerQuestion(
          @Field("sid") long sid,
          @Field("qid") long qid,
          @FieldMap Map<String,Object> map
  );

}
