/*
 * Declares the Retrofit service contract for the app's HTTP calls. Each method ties one endpoint
 * to a request shape (form fields, query map, JSON body or multipart parts) and a reply type that
 * Gson parses. Retrofit builds the implementation at runtime, and MRetrofitFactory creates it
 * three times against two base URLs, so relative paths resolve against whichever instance the
 * caller uses. Most methods return a cold RxJava Observable of BaseEntity, which sends nothing
 * until subscribed; RequestManager subscribes after moving the work to background threads. Two
 * methods instead return a Call of raw ResponseBody, which the caller must execute or enqueue and
 * then read.
 */
package com.brirerix.optimotion.tv.base.api;

import com.brirerix.optimotion.tv.base.http.bean.BaseEntity;
import com.brirerix.optimotion.tv.classcenter.bean.AdjustConfigBean;
import com.brirerix.optimotion.tv.classcenter.bean.AnalyseBean;
import com.brirerix.optimotion.tv.classcenter.bean.CheckTokenBean;
import com.brirerix.optimotion.tv.classcenter.bean.CusTabBean;
import com.brirerix.optimotion.tv.classcenter.bean.DivisionCateTabBean;
import com.brirerix.optimotion.tv.classcenter.bean.DivisionTabBean;
import com.brirerix.optimotion.tv.classcenter.bean.LessonBean;
import com.brirerix.optimotion.tv.classcenter.bean.LessonDetailBean;
import com.brirerix.optimotion.tv.classcenter.bean.PicsBean;
import com.brirerix.optimotion.tv.index.bean.AgreementResultBean;
import com.brirerix.optimotion.tv.index.bean.AllParamsBean;
import com.brirerix.optimotion.tv.index.bean.CheckNewVersionBean;
import com.brirerix.optimotion.tv.index.bean.CollectCourseRequest;
import com.brirerix.optimotion.tv.index.bean.MemberOperLogAppDto;
import com.brirerix.optimotion.tv.index.bean.MemberSignsLogAppDto;
import com.brirerix.optimotion.tv.index.bean.ProductIntruBannerBean;
import com.brirerix.optimotion.tv.index.bean.ProductIntruVideoBean;
import com.brirerix.optimotion.tv.index.bean.RandomAvatarBean;
import com.brirerix.optimotion.tv.index.bean.SaveFamilyAccountResult;
import com.brirerix.optimotion.tv.index.bean.SaveFamilyCountRequest;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.index.bean.UploadCameraAvatorBean;
import com.brirerix.optimotion.tv.mall.bean.MallGoodsBean;
import com.brirerix.optimotion.tv.mall.bean.MemberInfoBean;
import com.brirerix.optimotion.tv.mall.bean.OrderInfoBean;
import com.brirerix.optimotion.tv.mall.bean.OrderSaveRequestBean;
import com.brirerix.optimotion.tv.mall.bean.PayResultBean;
import com.brirerix.optimotion.tv.mall.bean.PayResultRequestBean;
import com.brirerix.optimotion.tv.mall.bean.SaveOrderOurServer;
import com.brirerix.optimotion.tv.traincenter.bean.AdjustingResult;
import com.brirerix.optimotion.tv.traincenter.bean.ConnectResult;
import com.brirerix.optimotion.tv.traincenter.bean.FinishSettleBean;
import com.brirerix.optimotion.tv.traincenter.bean.HeartParamBean;
import com.brirerix.optimotion.tv.traincenter.bean.LessonConfig;
import com.brirerix.optimotion.tv.traincenter.bean.NoBandInfoBean;
import com.brirerix.optimotion.tv.traincenter.bean.PlayAnalyzeParam;
import com.brirerix.optimotion.tv.traincenter.bean.RankingBean;
import com.brirerix.optimotion.tv.traincenter.bean.ReplayAnalyzeBean;
import com.brirerix.optimotion.tv.traincenter.bean.ReplayBean;
import com.brirerix.optimotion.tv.user.bean.HelpCenterBean;
import com.brirerix.optimotion.tv.user.bean.QAndADetailBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface APIRequest {

    /**
     * An absolute URL in the annotation replaces the configured base URL, so the three calls in
     * this group reach their own host whichever instance runs them. The map is form-encoded into
     * the POST body, and a null map, key or value makes Retrofit throw IllegalArgumentException
     * when the request is built.
     */
    @FormUrlEncoded
    @POST("http://auth.cable.example/Acct/token_check.php")
    Observable<CheckTokenBean> checkToken(@FieldMap Map<String, String> map);

    /**
     * Uses the same reply type as checkToken, so Gson parses both replies into one bean shape, and
     * fields missing from a reply are left unset.
     */
    @FormUrlEncoded
    @POST("http://auth.cable.example/Acct/A1_user_info.php")
    Observable<CheckTokenBean> getUserInfo(@FieldMap Map<String, String> map);

    /**
     * Unlike the two calls above, this one puts the map into the URL query string instead of a
     * form body, yet reads the reply as the same token bean.
     */
    @GET("http://auth.cable.example/Order/A1_purchase.php")
    Observable<CheckTokenBean> getPurchaseInfo(@QueryMap Map<String, String> map);

    /**
     * A relative path like this one is appended to the base URL of the instance it is called on,
     * so the same method can reach either configured server.
     */
    @GET("course/app/courseArea/list")
    Observable<BaseEntity<List<DivisionTabBean>>> getCourseAreaList_GET();

    /**
     * Retrofit URL-encodes areaId into the path segment, and a null areaId makes Retrofit throw
     * when the request is built.
     */
    @GET("course/app/category/list/{areaId}")
    Observable<BaseEntity<List<DivisionCateTabBean>>> getCategroyList_GET(@Path(("areaId")) String areaId);

    @GET("course/app/tag/list")
    Observable<BaseEntity<List<CusTabBean>>> getCustomerizedTagsList_GET();

    @GET("course/app/course/list/pics")
    Observable<BaseEntity<List<PicsBean>>> getHomePics_GET();

    /**
     * A form-encoded request needs at least one field parameter; here memberCode alone makes up
     * the whole form body.
     */
    @FormUrlEncoded
    @POST("course/app/course/list/my")
    Observable<BaseEntity<List<LessonBean>>> getMyCourse_Post(@Field("memberCode") String memberCode);

    @GET("log/app/interactionTopDataLog/list")
    Observable<BaseEntity<List<RankingBean>>> getInteractionTopDataLogList_GET(@QueryMap Map<String, String> map);

    @GET("course/app/config/get/adjustConfigParam")
    Observable<BaseEntity<AdjustConfigBean>> getAdjustConfigParam_GET();

    @GET("course/app/config/get/playAnalyzeParam")
    Observable<BaseEntity<PlayAnalyzeParam>> getPlayAnalyzeParam_GET();

    @GET("app/member/get/{memberCode}")
    Observable<BaseEntity<SaveMemberAccountResult>> getMember_GET(@Path("memberCode") String memberCode);

    /**
     * A raw Map body is serialized by Gson as a JSON object, so keys become property names and
     * values keep their JSON types. The form maps elsewhere in this interface send only text.
     */
    @POST("log/app/cameraUseLog/save")
    Observable<BaseEntity<Object>> saveCameraUseLog_Post(@Body Map map);

    /**
     * The count comes back as the BaseEntity payload, which Gson parses into an Integer.
     */
    @GET("log/app/courseCompleteLog/completenum")
    Observable<BaseEntity<Integer>> getCourseCompleteNum_GET(@QueryMap Map<String, String> map);

    @POST("log/app/memberVideoPlayLog/save")
    Observable<BaseEntity<Object>> saveCoursePlayLogAndCompleteLog_Post(@Body Map map);

    @POST("log/app/memberCoursePlayLog/save")
    Observable<BaseEntity<Object>> saveMemberCoursePlayLog_Post(@Body Map map);

    /**
     * The reply is declared as a raw BaseEntity, so no payload type is fixed for Gson to parse
     * into.
     */
    @POST("log/app/memberSignsLog/save")
    Observable<BaseEntity> saveMemberSignsLog_Post(@Body MemberSignsLogAppDto memberSignsLog);

    @POST("log/app/memberOperLog/save")
    Observable<BaseEntity> saveMemberOperLog_Post(@Body MemberOperLogAppDto memberOperLog);

    @GET("setting/app/config/list")
    Observable<BaseEntity<List<AllParamsBean>>> getAllParamConfigList_GET();

    @POST("log/app/collectCourseLog/save")
    Observable<BaseEntity> saveCollectCourseLog_Post(@Body CollectCourseRequest bean);

    @POST("log/app/collectCourseLog/remove")
    Observable<BaseEntity> removeCollectCourseLog_Post(@Body CollectCourseRequest bean);

    @POST("madai/portal/system/student/sessionlogout")
    Observable<BaseEntity<List<Object>>> sessionLogout_Post(@Body Map map);

    @POST("account/app/member/updateHeartMac")
    Observable<BaseEntity<SaveMemberAccountResult>> updateMemberByMap_Post(@Body Map map);

    /**
     * Posts to the same path as updateMember_POST. This variant sends a free-form map as JSON,
     * while that one sends the typed member bean.
     */
    @POST("account/app/member/update")
    Observable<BaseEntity<SaveMemberAccountResult>> updateMemberInfo_Post(@Body Map map);

    @POST("course/app/heartDeviceLog/save")
    Observable<BaseEntity<Object>> saveHeartDeviceLog_Post(@Body Map map);

    /**
     * Goes out as a form-encoded POST, with currentVersion written as decimal text next to the
     * four string fields. Any string field passed as null is left out of the form.
     */
    @FormUrlEncoded
    @POST("setting/app/version/get")
    Observable<BaseEntity<CheckNewVersionBean>> checkNewVersion_GET(@Field("currentVersion") int currentVersion,
                                                                     @Field("deviceBrand") String deviceBrand,
                                                                     @Field("systemModel") String systemModel,
                                                                     @Field("systemVersion") String systemVersion,
                                                                     @Field("agentCode") String agentCode);

    /**
     * This method and the next two are form POSTs. Each map entry becomes one form field, and they
     * differ only in path.
     */
    @FormUrlEncoded
    @POST("course/app/course/list")
    Observable<BaseEntity<List<LessonBean>>> getCourseList_GET(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("course/app/course/list/tagcourse")
    Observable<BaseEntity<List<LessonBean>>> getCourseListTagcourse_GET(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("course/app/course/list/his")
    Observable<BaseEntity<List<LessonBean>>> getCourseListHis_GET(@FieldMap Map<String, String> map);

    /**
     * Four named form fields are sent. Any passed as null is omitted from the body rather than
     * sent empty.
     */
    @FormUrlEncoded
    @POST("course/app/course/detail")
    Observable<BaseEntity<LessonDetailBean>> getCourseDetailData_GET(@Field("courseId") String courseId,
                                                                      @Field("memberCode") String memberCode,
                                                                      @Field("playStyle") String playStyle,
                                                                      @Field("resolution") String resolution);

    @GET("setting/app/faq/list")
    Observable<BaseEntity<List<HelpCenterBean>>> getQAQFAQData_GET();

    @GET("setting/app/faq/get/{fqId}")
    Observable<BaseEntity<QAndADetailBean>> getQAQFAQDetailData_GET(@Path("fqId") String fqId);

    /**
     * The int fills the path segment as decimal text; RequestManager passes 1.
     */
    @GET("setting/app/gooodintrod/list/{pictype}")
    Observable<BaseEntity<List<ProductIntruBannerBean>>> getProductIntruData_GET(@Path("pictype") int pictype);

    @GET("setting/app/gooodintrod/updateClickNum/{picId}")
    Observable<BaseEntity> addProductIntruBannerClickCount_GET(@Path("picId") String intruId);

    /**
     * Any object is accepted as the JSON body and serialized by Gson as it is, and the reply is
     * read as a goods list.
     */
    @POST("mall/app/goodInfo/list")
    Observable<BaseEntity<List<MallGoodsBean>>> getMallGoodsList_GET(@Body Object o);

    @GET("mall/app/goodInfo/get/{goodId}")
    Observable<BaseEntity<MallGoodsBean>> getMallGoodDetail_GET(@Path("goodId") String goodId);

    /**
     * The two arguments fill the two path segments in the order the template names them.
     */
    @GET("mall/app/goodInfo/isbuy/{goodId}/{accountCode}")
    Observable<BaseEntity<Boolean>> getGoodIsBuy_GET(@Path("goodId") String goodId, @Path("accountCode") String accountCode);

    @GET("mall/app/goodInfo/memlist")
    Observable<BaseEntity<List<MemberInfoBean>>> getMemberInfo_GET();

    @POST("account/app/member/update")
    Observable<BaseEntity<SaveMemberAccountResult>> updateMember_POST(@Body SaveMemberAccountResult saveMemberAccountResult);

    @POST("account/app/family/update")
    Observable<BaseEntity<Object>> updateFamily_Post(@Body Map map);

    @GET("setting/app/homepage/list")
    Observable<BaseEntity<List<ProductIntruVideoBean>>> getHomePageDetailData_GET();

    @POST("account/app/member/save")
    Observable<BaseEntity<SaveMemberAccountResult>> saveMember_POST(@Body SaveMemberAccountResult saveMemberAccountResult);

    @POST("account/app/member/delete")
    Observable<BaseEntity<SaveMemberAccountResult>> deleteMember_Post(@Body SaveMemberAccountResult saveMemberResult);

    @POST("account/app/member/default")
    Observable<BaseEntity<SaveMemberAccountResult>> setDefaultMember_Post(@Body SaveMemberAccountResult saveMemberResult);

    @GET("account/app/member/list/{assetCode}")
    Observable<BaseEntity<List<SaveMemberAccountResult>>> getGetMemberList_GET(@Path("assetCode") String assetCode);

    @POST("account/app/family/save")
    Observable<BaseEntity<SaveFamilyAccountResult>> saveFamily_Post(@Body SaveFamilyCountRequest saveFamilyCountRequest);

    @POST("account/app/family/selectSingleFamily")
    Observable<BaseEntity<SaveFamilyAccountResult>>  selectSingleFamily_Post(@Body SaveFamilyAccountResult saveFamilyCountRequest);

    /**
     * Shares its path with saveOrder_Post. The two differ in body and reply types, so the JSON
     * sent depends on which method is called.
     */
    @POST("order/app/order/save")
    Observable<BaseEntity<OrderInfoBean>> createOrder_Post(@Body OrderSaveRequestBean orderSaveRequest);

    @POST("order/app/order/create")
    Observable<BaseEntity<OrderInfoBean>> updateOrderInfo_Post(@Body OrderSaveRequestBean orderSaveRequest);

    @POST("order/app/order/save")
    Observable<BaseEntity> saveOrder_Post(@Body SaveOrderOurServer saveOrderOurServer);

    @POST("order/app/order/payResult")
    Observable<BaseEntity<PayResultBean>> payResult_Post(@Body PayResultRequestBean payResultRequestBean);

    @GET("setting/app/randomUser/get")
    Observable<BaseEntity> getRandomUser_GET();

    @GET("setting/app/randomAvatar/list")
    Observable<BaseEntity<List<RandomAvatarBean>>> getRandomAvatarList_GET();

    /**
     * Each element of the part list is added as its own part. Each map entry becomes a form-data
     * part named by its map key.
     */
    @Multipart
    @POST("detect/app/detect/video/combin") //合并视频
    Observable<BaseEntity<Object>> videoCombin_Post(@Part List<MultipartBody.Part> mutipart, @PartMap Map<String, RequestBody> params);

    @Multipart
    @POST("detect/app/detect/img/frame") //上传截图
    Observable<BaseEntity<Object>> imgFrame_Post(@Part MultipartBody.Part mutipart, @PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("detect/app/detect/pause") //暂停视频训练
    Observable<BaseEntity<Object>> resetDetect_Post(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("detect/app/detect/clean") //释放资源
    Observable<BaseEntity<Object>> releaseDetect_Post(@Field("uid") String connectUid);

    @Multipart
    @POST("detect/app/detect/user/calibrate") //校准用户
    Observable<BaseEntity<AdjustingResult>> detectCalibrate_Post(@Part MultipartBody.Part mutipart, @PartMap Map<String, RequestBody> params);

    /**
     * Takes a single file part with no extra fields; RequestManager.uploadFile builds that part
     * under the name file.
     */
    @Multipart
    @POST("setting/app/randomAvatar/upload/dfs") //upload avatar
    Observable<BaseEntity<UploadCameraAvatorBean>> uploadRandomAvatar_Post(@Part MultipartBody.Part mutipart);

    @GET   //下载文件
    @Streaming// 大文件时要加不然会OOM
    Call<ResponseBody> Downlaod(@Url String fileUrl);

    @FormUrlEncoded
    @POST("detect/app/detect/replayunit/analyse")   //分析回放单元
    Observable<BaseEntity<ReplayAnalyzeBean>> replayunitAnalyse_Post(@FieldMap Map<String, String> param);

    /**
     * Returns a raw Call instead of an Observable, so nothing is sent until the caller executes or
     * enqueues it, and the reply body is left unparsed.
     */
    @FormUrlEncoded
    @POST("detect/app/detect/replayunit/choose")   //选择回放单元
    Call<ResponseBody> replayunitChoose_Post(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("detect/app/detect/feebackunit/analyse")   //分析反馈单元
    Observable<BaseEntity<ReplayAnalyzeBean>> feebackunitAnalyse_Post(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("detect/app/detect/user/connect")   //连接检测流
    Observable<BaseEntity<ConnectResult>> connect_Post(@Field("memberCode") String memberCode);

    @FormUrlEncoded
    @POST("detect/app/detect/userdata/gen")   //生成用户数据
    Observable<BaseEntity<LessonConfig>> generateUserData_Post(@FieldMap Map<String, String> param);

    /**
     * This is the only form map with Object values. With the Gson converter, Retrofit writes each
     * value using its toString form before encoding it.
     */
    @FormUrlEncoded
    @POST("detect/app/detect/achievement/settle")   //训练成绩结算
    Observable<BaseEntity<FinishSettleBean>> settle_Post(@FieldMap Map<String, Object> param);

    @FormUrlEncoded
    @POST("detect/app/detect/video/list")   //查询视频回放记录
    Observable<BaseEntity<List<ReplayBean>>> checkVideoReplay_Post(@FieldMap Map<String, String> param);

    @GET("course/app/config/get/heart_param")   //获取心跳相关参数
    Observable<BaseEntity<HeartParamBean>> queryHeartCompany_GET();

    @GET("setting/app/agreement/list")   //获取 协议 列表数据
    Observable<BaseEntity<List<AgreementResultBean>>> getAgreementList_GET();

    @GET("setting/app/exceptionCfg/get/{title}")   //获取 未检测到心跳设备 相关信息数据
    Observable<BaseEntity<NoBandInfoBean>> getNoBandInfo_GET(@Path("title") String title);

    /**
     * The Java parameter names differ from the form keys: memberCode goes out as accountCode and
     * courseId as videoId. The three ints are written as decimal text.
     */
    @FormUrlEncoded
    @POST("course/app/course/playAnalyseOrQuery")   //针对特定视频进行数据分析，此接口同时支持查询某个特定视频的状态
    Observable<BaseEntity<AnalyseBean>> queryVideoAnalyseState_Post(@Field("accountCode") String memberCode,
                                                                    @Field("memberLevel") int level,
                                                                    @Field("playStyle") int playStyle,
                                                                    @Field("videoId") String courseId,
                                                                    @Field("operType")  int operType);


    /**
     * Gson parses the payload as a plain String.
     */
    @GET("setting/app/speed/url")   //获取 测速url 的数据
    Observable<BaseEntity<String>> getSpeedUrl();
}
