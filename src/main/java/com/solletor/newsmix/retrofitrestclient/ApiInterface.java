/*
 * Declares the Retrofit endpoints for app version, category and publisher preferences, article
 * listing, favorites, FAQs, article detail, user subscription, filtering and search. Each method
 * returns an unexecuted Call that the caller runs with execute or enqueue. @Query values go into
 * the URL query string and @Field values into a form-encoded request body. Paths are resolved
 * against the base URL of the Retrofit instance that creates this interface.
 */
package com.solletor.newsmix.retrofitrestclient;

import com.solletor.newsmix.datamodals.AppVersionModel;
import com.solletor.newsmix.datamodals.ArticleDetailModal;
import com.solletor.newsmix.datamodals.ArticleModal;
import com.solletor.newsmix.datamodals.CategoryModal;
import com.solletor.newsmix.datamodals.DataCollectionResponseModal;
import com.solletor.newsmix.datamodals.FaqResponseModel;
import com.solletor.newsmix.datamodals.GeneralResponseModal;
import com.solletor.newsmix.datamodals.PublisherModal;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("user/version")
    Call<AppVersionModel> getAppVersion();

    @GET("user/categories")
    Call<CategoryModal> getCategories(@Query("id") String userId);

    /**
     * Uses the same path as getCategories but with POST; the chosen categories travel as one
     * string field, so the caller builds that string.
     */
    @POST("user/categories")
    @FormUrlEncoded
    Call<GeneralResponseModal> saveCategories(@Field("id") String userId, @Field("categories") String categories);

    @GET("articles/publishers")
    Call<PublisherModal> getPublishers(@Query("id") String userId);

    /**
     * Unlike the other article lists, this response is parsed into the nested ArticleModal3 type.
     */
    @Headers({"Content-Type:application/x-www-form-urlencoded; charset=utf-8"})
    @FormUrlEncoded
    @POST("articles/listing")
    Call<ArticleModal.ArticleModal3> getArticles(@Field("user_id") String userId, @Field("categories") String categories);

    @FormUrlEncoded
    @POST("articles/publishers")
    Call<GeneralResponseModal> savePublishers(@Field("id") String userId, @Field("publishers") String publishers);

    @GET("articles/favorite")
    Call<ArticleModal> getFavorites(@Query("user_id") String user_id);

    /**
     * POSTs to the same path that getFavorites reads; action is sent as a plain string alongside
     * the user and article ids.
     */
    @FormUrlEncoded
    @POST("articles/favorite")
    Call<GeneralResponseModal> setFavorites(@Field("user_id") String user_id,
                                            @Field("article_id") String article_id, @Field("action") String action);

    @GET("user/faqs")
    Call<FaqResponseModel> getFaqs();

    @GET("articles/details")
    Call<ArticleDetailModal> getArticleDetail(@Query("user_id") String user_id, @Query("id") String article_id);

    @FormUrlEncoded
    @POST("user/subscribe")
    Call<DataCollectionResponseModal> postUserInfo(@Field("android_id") String android_id, @Field("device_id") String device_id,
                                                   @Field("age") String age, @Field("gender") String gender);

    /**
     * Every filter value, offset included, is sent as a string, so numbers must be formatted by
     * the caller.
     */
    @GET("articles/filter")
    Call<ArticleModal> filterArticles(@Query("user_id") String user_id, @Query("publisher_id") String publisher_id,
                                      @Query("category_id") String category_id, @Query("offset") String offset);

    @GET("articles/search")
    Call<ArticleModal> searchArticles(@Query("user_id") String user_id, @Query("search") String search, @Query("offset") String offset);

}
