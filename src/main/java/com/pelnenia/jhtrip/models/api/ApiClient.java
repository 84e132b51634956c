/*
 * Singleton gateway that sends the app's HTTP requests through a Retrofit-generated ApiService and
 * delivers the parsed results to caller-supplied listeners. Each public request method gets an
 * RxJava Observable from ApiService, maps it through HttpResultFunc to reject failed or
 * expired-token responses, then hands it to toSubscribe with a ProgressSubscriber wrapping the
 * listener. Most methods attach the current DataModel token, while the banner, home-picture and
 * account-service calls send only request parameters. initialize must run before getInstance,
 * because the HTTP client, base URL and JSON rules are fixed when the single instance is built.
 */
package com.pelnenia.jhtrip.models.api;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelnenia.jhtrip.R;
import com.pelnenia.jhtrip.dialog.DialogUtils;
import com.pelnenia.jhtrip.events.EventUserQuit;
import com.pelnenia.jhtrip.models.api.bean.Complain;
import com.pelnenia.jhtrip.models.api.bean.Msg;
import com.pelnenia.jhtrip.models.api.bean.Notice;
import com.pelnenia.jhtrip.models.api.bean.UserMessage;
import com.pelnenia.jhtrip.models.api.bean.request.ApiRequest;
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
import com.pelnenia.jhtrip.models.data.DataModel;
import com.pelnenia.jhtrip.uis.common.LoginActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Instances come only from initialize because the constructor is private, and all request methods
 * share the one ApiService built there.
 */
public class ApiClient {

    private static final String TAG = "api_client";

    /**
     * Read once, in the constructor. Assigning a new value after initialize does not change the
     * existing client, because Retrofit keeps the base URL it was built with. Retrofit requires a
     * base URL ending in a slash, which this value has.
     */
    public static String API_URL = "https://203.0.113.10:8889/jhgj/";

    private Context mContext;

    private DataModel mDataModel;

    private ApiService mApiService;

    /**
     * Set only by initialize and never replaced afterwards.
     */
    private static ApiClient mInstance;

    /**
     * Seconds allowed for establishing a connection. Only the connect phase uses this value.
     */
    private static final int DEFAULT_TIMEOUT = 18;

    private ApiClient(Context context) {

        this.mContext = context;

        this.mDataModel = DataModel.getInstance();

        // the interceptor is configured but never attached to the client
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Read and write timeouts are not set here, so OkHttp's defaults govern a server that
        // accepts the connection but answers slowly.
        httpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        // With this setting, Gson reads and writes only fields marked @Expose. A bean field
        // without that annotation stays at its default after parsing and is left out of serialized
        // bodies.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        // The Gson converter and the RxJava call adapter let ApiService methods return Observables
        // that emit already-parsed result objects. Every request goes through the OkHttp client
        // built here.
        Retrofit apiRetrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .baseUrl(API_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        // Retrofit generates the ApiService implementation from its annotated interface, and this
        // single object serves every request method below.
        mApiService = apiRetrofit.create(ApiService.class);
    }

    /**
     * Only the first call builds the client. Later calls, even with a different context, keep the
     * existing instance, so this must run before any getInstance call.
     */
    public static void initialize(Context context) {
        if (mInstance == null) {
            mInstance = new ApiClient(context);
        }
    }

    /**
     * Throws an AssertionError when initialize has not yet run, instead of returning null, so
     * callers get a usable instance or an immediate error.
     */
    public static ApiClient getInstance() {
        if (mInstance == null) {
            throw new AssertionError("api service must init first!");
        }
        return mInstance;
    }

    /**
     * Result check placed in every request chain. It passes a successful ApiResult through
     * unchanged and otherwise throws, and RxJava turns that exception into an onError for the
     * ProgressSubscriber. As an inner class, it reaches the outer mDataModel for the login check.
     */
    private class HttpResultFunc<T> implements Func1<ApiResult<T>, ApiResult<T>> {

        private Context mContext;

        /**
         * With no context, the expiry dialog is skipped and only the exception is thrown. Every
         * request method in this class uses the context constructor instead.
         */
        public HttpResultFunc() {
            super();
        }

        /**
         * On token expiry the context is cast to AppCompatActivity, so it must be an activity of
         * that type whenever that branch can run.
         */
        public HttpResultFunc(Context context) {
            this.mContext = context;
        }

        @Override
        public ApiResult<T> call(final ApiResult<T> getResult) {
            // Expiry is detected by the prefix of the server message and checked before isSuccess.
            // A message with that prefix therefore takes this branch and shows the logout prompt
            // even if the result were marked successful.
            if (getResult.getMessage().startsWith("Access Token 已经过期")) {
                if (mContext != null) {
                    ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the confirm button's listener leads to logout. The exception
                            // below is thrown right after posting, without waiting for the user to
                            // respond.
                            DialogUtils.showDialog(mContext, false, false,
                                    mContext.getString(R.string.dialog_token_expired_alert),
                                    null, mContext.getString(R.string.dialog_btn_confirm), true,
                                    new DialogUtils.BtnListener() {
                                @Override
                                public void onBtn() {
                                    // Logout steps run only while DataModel still reports a login,
                                    // so confirming after the login was already cleared does
                                    // nothing.
                                    if (mDataModel.alreadyLogin()) {
                                        DataModel.getInstance().clearLogin();
                                        // EventUserQuit goes out on the default EventBus so other
                                        // subscribers can react to the logout before the login
                                        // screen starts.
                                        EventBus.getDefault().post(new EventUserQuit());
                                        DataModel.getInstance().clearLogin();
                                        Intent logoutIntent = new Intent(mContext, LoginActivity.class);
                                        // With CLEAR_TOP, if a LoginActivity is already in the
                                        // task, the activities above it are finished instead of
                                        // stacking another login screen on top of them.
                                        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                        mContext.startActivity(logoutIntent);
                                    }
                                }
                            });
                        }
                    });
                }
                // Thrown after the dialog is scheduled so the subscriber still receives onError.
                // The code 0 is dropped, because ApiException keeps only the message.
                throw new ApiException(0, getResult.getMessage());
            }
            // Any other unsuccessful result reaches the subscriber as an ApiException carrying the
            // server message, separate from network or parsing errors raised by Retrofit itself.
            if (!getResult.isSuccess()) {
                throw new ApiException(0, getResult.getMessage());
            }
            return getResult;
        }
    }

    /**
     * Common scheduling for every request. The network call and the HttpResultFunc check run on
     * the IO scheduler, unsubscription also happens there, and the subscriber's callbacks run on
     * the Android main thread.
     */
    private <T> void toSubscribe(Observable<T> observable, ProgressSubscriber subscriber) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void getBannerPic(final ApiRequest request, final Context context,
                                       final ResponseListener<String> listener) {
        toSubscribe(mApiService.getBannerPic(request.getParams()).map(new HttpResultFunc<>(context)),
                new ProgressSubscriber(listener, false, context));
    }

    public void getHomePic(final ApiRequest request, final Context context,
                               final ResponseListener<List<HomePic>> listener) {
        toSubscribe(mApiService.getHomePic(request.getParams()).map(new HttpResultFunc<List<HomePic>>(context)),
                new ProgressSubscriber(listener, false, context));
    }

    public void getAboutUsInfo(final Context context, final ResponseListener<String> listener) {
        // The token is read from DataModel when this method is called. A later token change does
        // not affect a request that has already been built.
        toSubscribe(mApiService.getAboutUsInfo(mDataModel.getToken()).map(new HttpResultFunc<String>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    public void getNewNoticeList(final Context context, final ResponseListener<List<Notice>> listener) {
        toSubscribe(mApiService.getNewNoticeList(mDataModel.getToken()).map(new HttpResultFunc<List<Notice>>(context)),
                new ProgressSubscriber(listener, false, context));
    }

    public void getNoticeDetail(final ApiRequest request, final Context context, final ResponseListener<String> listener) {
        toSubscribe(mApiService.getNoticeDetail(mDataModel.getToken(), request.getParams()).map(new HttpResultFunc<String>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    public void getNews(final Context context, final ResponseListener<List<Notice>> listener) {
        toSubscribe(mApiService.getNews(mDataModel.getToken()).map(new HttpResultFunc<List<Notice>>(context)),
                new ProgressSubscriber(listener, false, context));
    }

    public void getMessageList(final ApiRequest request, final Context context,
                               final ResponseListener<GetMessageListResult> listener) {
        toSubscribe(mApiService.getMessageList(mDataModel.getToken(), request.getParams()).map(
                new HttpResultFunc<GetMessageListResult>(context)), new ProgressSubscriber(listener, false, context));
    }

    public void getMessageById(final ApiRequest request, final Context context, final ResponseListener<Msg> listener) {
        toSubscribe(mApiService.getMessageById(mDataModel.getToken(), request.getParams()).map(
                new HttpResultFunc<Msg>(context)), new ProgressSubscriber(listener, true, context));
    }

    public void getComplainList(final ApiRequest request, final Context context,
                               final ResponseListener<GetComplainListResult> listener) {
        toSubscribe(mApiService.getComplainList(mDataModel.getToken(), request.getParams()).map(
                new HttpResultFunc<GetComplainListResult>(context)), new ProgressSubscriber(listener, false, context));
    }

    public void getComplainById(final ApiRequest request, final Context context, final ResponseListener<Complain> listener) {
        toSubscribe(mApiService.getComplainById(mDataModel.getToken(), request.getParams()).map(
                new HttpResultFunc<Complain>(context)), new ProgressSubscriber(listener, true, context));
    }

    public void submitComplain(final ApiRequest request, final Context context, final ResponseListener<ApiResponse> listener) {
        toSubscribe(mApiService.submitComplain(mDataModel.getToken(), request.getParams()).map(new HttpResultFunc<ApiResponse>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    public void getCareLinesList(final ApiRequest request, final Context context,
                                 final ResponseListener<GetCareLinesListResult> listener) {
        toSubscribe(mApiService.getCareLinesList(mDataModel.getToken(), request.getParams()).map(
                new HttpResultFunc<GetCareLinesListResult>(context)), new ProgressSubscriber(listener, false, context));
    }

    public void noCareLine(final ApiRequest request, final Context context, final ResponseListener<ApiResponse> listener) {
        toSubscribe(mApiService.noCareLine(mDataModel.getToken(), request.getParams()).map(new HttpResultFunc<ApiResponse>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    /**
     * Takes the card number directly instead of an ApiRequest. getUserMessage, getQrcode and
     * sendCode likewise pass their phone or user id to ApiService as a separate argument.
     */
    public void getBalance(final String cardNo, final Context context, final ResponseListener<String> listener) {
        toSubscribe(mApiService.getBalance(mDataModel.getToken(), cardNo).map(new HttpResultFunc<String>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    public void getTransactionRecord(final ApiRequest request, final Context context,
                                     final ResponseListener<GetTransactionRecordResult> listener) {
        toSubscribe(mApiService.getTransactionRecord(mDataModel.getToken(), request.getParams()).map(
                new HttpResultFunc<GetTransactionRecordResult>(context)), new ProgressSubscriber(listener, false, context));
    }

    public void retrievePassword(final ApiRequest request, final Context context, final ResponseListener<ApiResponse> listener) {
        toSubscribe(mApiService.retrievePassword(mDataModel.getToken(), request.getParams()).map(new HttpResultFunc<ApiResponse>(
                context)), new ProgressSubscriber(listener, true, context));
    }

    public void editPassword(final ApiRequest request, final Context context, final ResponseListener<ApiResponse> listener) {
        toSubscribe(mApiService.editPassword(mDataModel.getToken(), request.getParams()).map(new HttpResultFunc<ApiResponse>(
                context)), new ProgressSubscriber(listener, true, context));
    }

    public void bindPhone(final ApiRequest request, final Context context, final ResponseListener<ApiResponse> listener) {
        toSubscribe(mApiService.bindPhone(mDataModel.getToken(), request.getParams()).map(new HttpResultFunc<ApiResponse>(
                context)), new ProgressSubscriber(listener, true, context));
    }

    public void getUserMessage(final String phone, final Context context, final ResponseListener<UserMessage> listener) {
        toSubscribe(mApiService.getUserMessage(mDataModel.getToken(), phone).map(new HttpResultFunc<UserMessage>(
                context)), new ProgressSubscriber(listener, false, context));
    }

    public void realNameAuth(final ApiRequest request, final Context context, final ResponseListener<ApiResponse> listener) {
        toSubscribe(mApiService.realNameAuth(mDataModel.getToken(), request.getParams()).map(new HttpResultFunc<ApiResponse>(
                context)), new ProgressSubscriber(listener, true, context));
    }

    public void updateUserMessage(final ApiRequest request, final Context context, final ResponseListener<ApiResponse> listener) {
        toSubscribe(mApiService.updateUserMessage(mDataModel.getToken(), request.getParams()).map(new HttpResultFunc<ApiResponse>(
                context)), new ProgressSubscriber(listener, true, context));
    }

    /**
     * Sends the file at path as a multipart part named file, using the file's own name as the
     * filename. For example, /sdcard/a/head.jpg is sent as head.jpg.
     */
    public void uploadUserHeadPic(final String phone, String path, final Context context, final ResponseListener<ApiResponse> listener) {
        File file = new File(path);
        // The body is backed by the File, so OkHttp reads the file only when the request is
        // written on the IO thread. A missing file therefore shows up then, through onError,
        // rather than as an exception from this method.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/otcet-stream"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        toSubscribe(mApiService.uploadUserHeadPic(mDataModel.getToken(), phone, filePart).map(new HttpResultFunc<ApiResponse>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    public void getQrcode(final String userId, final Context context, final ResponseListener<String> listener) {
        toSubscribe(mApiService.getQrcode(mDataModel.getToken(), userId).map(new HttpResultFunc<String>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    public void wechatOrder(final ApiRequest request, final Context context, final ResponseListener<WechatOrderResult> listener) {
        toSubscribe(mApiService.wechatOrder(mDataModel.getToken(), request.getParams()).map(new HttpResultFunc<WechatOrderResult>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    public void wechatRefund(final ApiRequest request, final Context context, final ResponseListener<ApiResponse> listener) {
        toSubscribe(mApiService.wechatRefund(mDataModel.getToken(), request.getParams()).map(new HttpResultFunc<ApiResponse>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    public void alipayOrder(final ApiRequest request, final Context context, final ResponseListener<AlipayOrderResult> listener) {
        toSubscribe(mApiService.alipayOrder(mDataModel.getToken(), request.getParams()).map(new HttpResultFunc<AlipayOrderResult>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    public void alipayRefund(final ApiRequest request, final Context context, final ResponseListener<ApiResponse> listener) {
        toSubscribe(mApiService.alipayRefund(mDataModel.getToken(), request.getParams()).map(new HttpResultFunc<ApiResponse>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    public void wechatOrderForCustomize(final ApiRequest request, final Context context, final ResponseListener<WechatOrderResult> listener) {
        // The customize order calls take their endpoint from request.getUrl(), so one service
        // method can reach different endpoints. Token and parameters are sent as in wechatOrder.
        toSubscribe(mApiService.wechatOrderForCustomize(request.getUrl(), mDataModel.getToken(),
                request.getParams()).map(new HttpResultFunc<WechatOrderResult>(context)), new ProgressSubscriber(listener, true, context));
    }

    public void alipayOrderForCustomize(final ApiRequest request, final Context context, final ResponseListener<AlipayOrderResult> listener) {
        toSubscribe(mApiService.alipayOrderForCustomize(request.getUrl(), mDataModel.getToken(),
                request.getParams()).map(new HttpResultFunc<AlipayOrderResult>(context)), new ProgressSubscriber(listener, true, context));
    }

    /**
     * 注册激活
     */
    public void register(final ApiRequest request, final Context context, final ResponseListener<Integer> listener) {
        // Like the other account-service calls below, this sends only request.getParams(), with no
        // DataModel token.
        toSubscribe(mApiService.register(request.getParams()).map(new HttpResultFunc<Integer>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    /**
     * 获取令牌
     */
    public void getToken(final ApiRequest request, final Context context, boolean showLoading, final ResponseListener<GetTokenResult> listener) {
        // showLoading is passed straight through as the ProgressSubscriber flag. Only this method
        // and getAccountInfo let the caller choose it; every other method fixes it.
        toSubscribe(mApiService.getToken(request.getParams()).map(new HttpResultFunc<GetTokenResult>(context)),
                new ProgressSubscriber(listener, showLoading, context));
    }

    /**
     * 获取智能账户列表
     */
    public void getAccountList(final ApiRequest request, final Context context, final ResponseListener<List<QcodeAccount>> listener) {
        toSubscribe(mApiService.getAccountList(request.getParams()).map(new HttpResultFunc<List<QcodeAccount>>(context)),
                new ProgressSubscriber(listener, false, context));
    }

    /**
     * 账户新建申请
     */
    public void postAccountApply(final ApiRequest request, final Context context, final ResponseListener<String> listener) {
        toSubscribe(mApiService.postAccountApply(request.getParams()).map(new HttpResultFunc<String>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    /**
     * 发送验证码
     */
    public void sendVerifyCode(final ApiRequest request, final Context context, final ResponseListener<String> listener) {
        toSubscribe(mApiService.sendVerifyCode(request.getParams()).map(new HttpResultFunc<String>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    /**
     * 修改账户密码
     */
    public void postChangePassword(final ApiRequest request, final Context context, final ResponseListener<String> listener) {
        toSubscribe(mApiService.postChangePassword(request.getParams()).map(new HttpResultFunc<String>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    /**
     * 重置账户密码
     */
    public void postResetPassword(final ApiRequest request, final Context context, final ResponseListener<String> listener) {
        toSubscribe(mApiService.postResetPassword(request.getParams()).map(new HttpResultFunc<String>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    /**
     * 账户扣费
     */
    public void postAccountDebit(final ApiRequest request, final Context context, final ResponseListener<String> listener) {
        toSubscribe(mApiService.postAccountDebit(request.getParams()).map(new HttpResultFunc<String>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    /**
     * 查询账户信息
     */
    public void getAccountInfo(final ApiRequest request, final Context context, boolean showLoading, final ResponseListener<QcodeAccountInfo> listener) {
        // As in getToken, the caller chooses the ProgressSubscriber flag for each call.
        toSubscribe(mApiService.getAccountInfo(request.getParams()).map(new HttpResultFunc<QcodeAccountInfo>(context)),
                new ProgressSubscriber(listener, showLoading, context));
    }

    /**
     * 账户充值
     */
    public void postAccountTopup(final ApiRequest request, final Context context, final ResponseListener<PayReqResult> listener) {
        toSubscribe(mApiService.postAccountTopup(request.getParams()).map(new HttpResultFunc<PayReqResult>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    /**
     * 支付结果通知
     */
    public void payCallBack(final ApiRequest request, final Context context, final ResponseListener<String> listener) {
        toSubscribe(mApiService.payCallBack(request.getParams()).map(new HttpResultFunc<String>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    /**
     * 账户余额退款查询
     */
    public void postRefundQuery(final ApiRequest request, final Context context, final ResponseListener<GetTransactionRecordResult> listener) {
        // The refund query and the transaction query share GetTransactionRecordResult with
        // getTransactionRecord, so any change to that bean affects all three.
        toSubscribe(mApiService.postRefundQuery(request.getParams()).map(new HttpResultFunc<GetTransactionRecordResult>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    /**
     * 账户余额退款申请
     */
    public void postRefund(final ApiRequest request, final Context context, final ResponseListener<String> listener) {
        toSubscribe(mApiService.postRefund(request.getParams()).map(new HttpResultFunc<String>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    /**
     * 流水查询
     */
    public void postTxnQuery(final ApiRequest request, final Context context, final ResponseListener<GetTransactionRecordResult> listener) {
        toSubscribe(mApiService.postTxnQuery(request.getParams()).map(new HttpResultFunc<GetTransactionRecordResult>(context)),
                new ProgressSubscriber(listener, true, context));
    }

    /**
     * Unlike sendVerifyCode, this code request carries the DataModel token, passes the phone as
     * its own argument, and delivers an ApiResponse.
     */
    public void sendCode(final String phone, final Context context, final ResponseListener<ApiResponse> listener) {
        toSubscribe(mApiService.sendCode(mDataModel.getToken(), phone).map(new HttpResultFunc<ApiResponse>(
                context)), new ProgressSubscriber(listener, true, context));
    }

}
