/*
 * Retrofit interface that declares the app's HTTP endpoints, each returning an RxJava 1 Observable
 * of the ApiResult envelope. Paths resolve against the client's base URL, except in the two
 * customize methods, which take their address through @Url. Most calls put the token in the query
 * string and send the other values as a form body built from a map. The head-picture upload is
 * multipart. register, getToken and the sanlian calls have no separate token parameter. No request
 * is sent until something subscribes to the returned Observable.
 */
package com.pelnenia.jhtrip.models.api;

import com.pelnenia.jhtrip.models.api.bean.Complain;
import com.pelnenia.jhtrip.models.api.bean.Msg;
import com.pelnenia.jhtrip.models.api.bean.Notice;
import com.pelnenia.jhtrip.models.api.bean.UserMessage;
import com.pelnenia.jhtrip.models.api.bean.result.AlipayOrderResult;
import com.pelnenia.jhtrip.models.api.bean.result.ApiResponse;
import com.pelnenia.jhtrip.models.api.bean.result.GetCareLinesListResult;
import com.pelnenia.jhtrip.models.api.bean.result.GetComplainListResult;
import com.pelnenia.jhtrip.models.api.bean.result.GetMessageListResult;
import com.pelnenia.jhtrip.models.api.bean.result.GetTransactionRecordResult;
import com.pelnenia.jhtrip.models.api.bean.result.HomePic;
import com.pelnenia.jhtrip.models.api.bean.result.WechatOrderResult;
import com.pelnenia.jhtrip.models.api.bean.result.sanlian.GetTokenResult;
import com.pelnenia.jhtrip.models.api.bean.result.sanlian.PayReqResult;
import com.pelnenia.jhtrip.models.api.bean.result.sanlian.QcodeAccount;
import com.pelnenia.jhtrip.models.api.bean.result.sanlian.QcodeAccountInfo;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * 公交接口（相对 ApiClient.API_URL）。token 参数放在查询串里，其余参数以表单提交
 */
public interface ApiService {

    /**
     * Query-map entries are appended to the URL as given. Retrofit rejects a null key or value in
     * these maps, and ApiRequest.addParam drops null values before they get here.
     */
    @GET("app/getBannerPic")
    Observable<ApiResult<String>> getBannerPic(@QueryMap Map<String, String> params);

    @GET("app/getHomePic")
    Observable<ApiResult<List<HomePic>>> getHomePic(@QueryMap Map<String, String> params);

    /**
     * The token is the only parameter here. The payload is a bare string rather than a model
     * object.
     */
    @GET("app/getAboutUs")
    Observable<ApiResult<String>> getAboutUsInfo(@Query("token") String token);

    @GET("notice/getNewNoticeList")
    Observable<ApiResult<List<Notice>>> getNewNoticeList(@Query("token") String token);

    /**
     * A named token query is combined with a query map here. A map entry also named token would
     * add a second token parameter.
     */
    @GET("notice/getNoticeDetail")
    Observable<ApiResult<String>> getNoticeDetail(@Query("token") String token, @QueryMap Map<String, String> params);

    @GET("notice/getNews")
    Observable<ApiResult<List<Notice>>> getNews(@Query("token") String token);

    @FormUrlEncoded
    @POST("message/getMessageList")
    Observable<ApiResult<GetMessageListResult>> getMessageList(@Query("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("message/getMessageById")
    Observable<ApiResult<Msg>> getMessageById(@Query("token") String token, @FieldMap Map<String, String> params);

    /**
     * Complaint list and detail follow the same pattern as messages: a paged list result, then a
     * single Complain fetched by the id sent in the form map.
     */
    @FormUrlEncoded
    @POST("complain/getComplainList")
    Observable<ApiResult<GetComplainListResult>> getComplainList(@Query("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("complain/getComplainById")
    Observable<ApiResult<Complain>> getComplainById(@Query("token") String token, @FieldMap Map<String, String> params);

    /**
     * Calls that return no data use the empty ApiResponse as payload, so callers get only the
     * envelope's message.
     */
    @FormUrlEncoded
    @POST("complain/submitComplain")
    Observable<ApiResult<ApiResponse>> submitComplain(@Query("token") String token, @FieldMap Map<String, String> params);

    /**
     * Followed lines come back one page at a time in GetCareLinesListResult. noCareLine returns
     * nothing but the envelope.
     */
    @FormUrlEncoded
    @POST("careLine/getCareLinesList")
    Observable<ApiResult<GetCareLinesListResult>> getCareLinesList(@Query("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("careLine/noCareLine")
    Observable<ApiResult<ApiResponse>> noCareLine(@Query("token") String token, @FieldMap Map<String, String> params);

    /**
     * The card number and token both go in the query string. The balance comes back as a string
     * payload, not a number.
     */
    @GET("card/getBalance")
    Observable<ApiResult<String>> getBalance(@Query("token") String token, @Query("cardNo") String cardNo);

    @FormUrlEncoded
    @POST("card/getTransactionRecord")
    Observable<ApiResult<GetTransactionRecordResult>> getTransactionRecord(@Query("token") String token, @FieldMap Map<String, String> params);

    /**
     * Password, phone-binding, real-name and profile updates all post a form map and return only
     * the envelope message.
     */
    @FormUrlEncoded
    @POST("user/retrievePassword")
    Observable<ApiResult<ApiResponse>> retrievePassword(@Query("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/editPassword")
    Observable<ApiResult<ApiResponse>> editPassword(@Query("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/bindPhone")
    Observable<ApiResult<ApiResponse>> bindPhone(@Query("token") String token, @FieldMap Map<String, String> params);

    /**
     * Unlike the other user calls, this one sends the phone as a query parameter instead of a form
     * field.
     */
    @GET("user/getUserMessage")
    Observable<ApiResult<UserMessage>> getUserMessage(@Query("token") String token, @Query("phone") String phone);

    @FormUrlEncoded
    @POST("user/realNameAuth")
    Observable<ApiResult<ApiResponse>> realNameAuth(@Query("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/updateUserMessage")
    Observable<ApiResult<ApiResponse>> updateUserMessage(@Query("token") String token, @FieldMap Map<String, String> params);

    /**
     * Multipart upload: the token and phone go in the query string, and the picture goes as one
     * prebuilt MultipartBody.Part whose form name and media type the caller sets.
     */
    @Multipart
    @POST("user/uploadUserHeadPic")
    Observable<ApiResult<ApiResponse>> uploadUserHeadPic(@Query("token") String token, @Query("phone") String phone,
                                                         @Part MultipartBody.Part file);

    /**
     * The userId in the query string selects the user. The payload is a single string.
     */
    @GET("user/getQrcode")
    Observable<ApiResult<String>> getQrcode(@Query("token") String token, @Query("userId") String userId);

    /**
     * Payment orders: the WeChat variant returns the fields that start a WeChat Pay request, and
     * the Alipay variant returns an order string. Both refund calls return no data.
     */
    @FormUrlEncoded
    @POST("pay/wechatOrder")
    Observable<ApiResult<WechatOrderResult>> wechatOrder(@Query("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("pay/wechatRefund")
    Observable<ApiResult<ApiResponse>> wechatRefund(@Query("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("pay/alipayOrder")
    Observable<ApiResult<AlipayOrderResult>> alipayOrder(@Query("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("pay/alipayRefund")
    Observable<ApiResult<ApiResponse>> alipayRefund(@Query("token") String token, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<ApiResult<WechatOrderResult>> wechatOrderForCustomize(@Url String url, @Query("token") String token,
                                                                     @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<ApiResult<AlipayOrderResult>> alipayOrderForCustomize(@Url String url, @Query("token") String token,
                                                                     @FieldMap Map<String, String> params);

    /**
     * Registration sends no token. The payload is an Integer, so getData() is null when the reply
     * carries no data.
     */
    @FormUrlEncoded
    @POST("user/register")
    Observable<ApiResult<Integer>> register(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("user/sendCode")
    Observable<ApiResult<ApiResponse>> sendCode(@Query("token") String token, @Field("phone") String phone);

    /**
     * The sanlian calls take every parameter from the form map, including any token, so each
     * caller must put all required keys into the map itself.
     */
    @FormUrlEncoded
    @POST("sanlian/getToken")
    Observable<ApiResult<GetTokenResult>> getToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sanlian/getAccountList")
    Observable<ApiResult<List<QcodeAccount>>> getAccountList(@FieldMap Map<String, String> params);

    /**
     * Account application, verify code, password changes, debit, pay callback and refund return
     * only a string payload.
     */
    @FormUrlEncoded
    @POST("sanlian/postAccountApply")
    Observable<ApiResult<String>> postAccountApply(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sanlian/sendVerifyCode")
    Observable<ApiResult<String>> sendVerifyCode(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sanlian/postChangePassword")
    Observable<ApiResult<String>> postChangePassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sanlian/postResetPassword")
    Observable<ApiResult<String>> postResetPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sanlian/postAccountDebit")
    Observable<ApiResult<String>> postAccountDebit(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sanlian/getAccountInfo")
    Observable<ApiResult<QcodeAccountInfo>> getAccountInfo(@FieldMap Map<String, String> params);

    /**
     * Top-up returns the order number and payment start parameters in PayReqResult.
     */
    @FormUrlEncoded
    @POST("sanlian/postAccountTopup")
    Observable<ApiResult<PayReqResult>> postAccountTopup(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sanlian/payCallBack")
    Observable<ApiResult<String>> payCallBack(@FieldMap Map<String, String> params);

    /**
     * Refund queries and transaction queries reuse GetTransactionRecordResult, the paged list of
     * Transaction entries.
     */
    @FormUrlEncoded
    @POST("sanlian/postRefundQuery")
    Observable<ApiResult<GetTransactionRecordResult>> postRefundQuery(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sanlian/postRefund")
    Observable<ApiResult<String>> postRefund(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sanlian/postTxnQuery")
    Observable<ApiResult<GetTransactionRecordResult>> postTxnQuery(@FieldMap Map<String, String> params);
}
