/*
 * Wraps selected APIRequest calls so that callers pass only a request object and an observer. Each
 * method takes the main API from MRetrofitFactory and builds the Observable. It then applies
 * applySchedulers so the HTTP work runs on the RxJava io pool and results reach the BaseObserver
 * on the Android main thread. downloadFile differs: it enqueues a Retrofit Call with a plain
 * callback. The class holds no state besides its singleton.
 */
package com.brirerix.optimotion.tv.base.api;

import com.brirerix.optimotion.tv.base.http.base.BaseObserver;
import com.brirerix.optimotion.tv.index.bean.AgreementResultBean;
import com.brirerix.optimotion.tv.index.bean.CollectCourseRequest;
import com.brirerix.optimotion.tv.index.bean.MemberOperLogAppDto;
import com.brirerix.optimotion.tv.index.bean.MemberSignsLogAppDto;
import com.brirerix.optimotion.tv.index.bean.ProductIntruBannerBean;
import com.brirerix.optimotion.tv.index.bean.ProductIntruVideoBean;
import com.brirerix.optimotion.tv.index.bean.RandomAvatarBean;
import com.brirerix.optimotion.tv.index.bean.SaveFamilyAccountResult;
import com.brirerix.optimotion.tv.index.bean.SaveFamilyCountRequest;
import com.brirerix.optimotion.tv.index.bean.SaveMemberAccountResult;
import com.brirerix.optimotion.tv.mall.bean.MemberInfoBean;
import com.brirerix.optimotion.tv.mall.bean.OrderInfoBean;
import com.brirerix.optimotion.tv.mall.bean.OrderSaveRequestBean;
import com.brirerix.optimotion.tv.mall.bean.SaveOrderOurServer;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Callback;

public class RequestManager {

    private static RequestManager instance;

    /**
     * Each call returns a new transformer whose element type passes through unchanged, so compose
     * keeps the Observable's type. The RxJava 2 call adapter runs the request on the subscribing
     * thread, so without subscribeOn the blocking HTTP call would run on the caller's thread.
     * observeOn moves delivery back to the main thread.
     */
    public <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    private RequestManager() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }

        return instance;
    }

    /**
     * Every method here goes through getInstance, so a call made after MRetrofitFactory.reset gets
     * freshly built APIs instead of null.
     */
    public void saveFamily(BaseObserver<SaveFamilyAccountResult> baseObserver, SaveFamilyCountRequest saveFamilyCountRequest) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .saveFamily_Post(saveFamilyCountRequest)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    /**
     * This method takes the request first and the observer second, the reverse of saveFamily.
     */
    public void selectSingleFamily(SaveFamilyAccountResult saveFamilyCountRequest, BaseObserver<SaveFamilyAccountResult> baseObserver) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .selectSingleFamily_Post(saveFamilyCountRequest)
                .compose(applySchedulers())
                .subscribe(baseObserver);

    }

    public void saveMember(BaseObserver<SaveMemberAccountResult> baseObserver, SaveMemberAccountResult saveMemberResult) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .saveMember_POST(saveMemberResult)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    public void setDefaultMember(BaseObserver<SaveMemberAccountResult> baseObserver, SaveMemberAccountResult saveMemberResult) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .updateMember_POST(saveMemberResult)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    public void deleteMember(BaseObserver<SaveMemberAccountResult> baseObserver, SaveMemberAccountResult saveMemberResult) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .deleteMember_Post(saveMemberResult)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    /**
     * The member code is placed into the path segment of the GET request.
     */
    public void getMember(BaseObserver<SaveMemberAccountResult> baseObserver, String memberCode) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .getMember_GET(memberCode)
                .compose(applySchedulers())
                .subscribe(baseObserver);

    }

    public void getHomepageVideos(BaseObserver<List<ProductIntruVideoBean>> baseObserver) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .getHomePageDetailData_GET()
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    /**
     * Always requests picture type 1 through the path segment.
     */
    public void getProductIntruBanners(BaseObserver<List<ProductIntruBannerBean>> baseObserver) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .getProductIntruData_GET(1)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    public void getRandomAvatars(BaseObserver<List<RandomAvatarBean>> listBaseObserver) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .getRandomAvatarList_GET()
                .compose(applySchedulers())
                .subscribe(listBaseObserver);
    }

    public void getAgreements(BaseObserver<List<AgreementResultBean>> listBaseObserver) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .getAgreementList_GET()
                .compose(applySchedulers())
                .subscribe(listBaseObserver);

    }

    /**
     * The observer receives the String payload exactly as Gson parsed it.
     */
    public void getSpeedUrl(BaseObserver<String> baseObserver) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .getSpeedUrl()
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    public void getRandomUser(BaseObserver baseObserver) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .getRandomUser_GET()
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    public void uploadFile(File file, BaseObserver baseObserver) {
        // The body carries the multipart form media type and refers to the file, which is read
        // only when OkHttp writes the body. A missing file therefore fails during the request
        // rather than at this line.
        RequestBody requestBody = RequestBody.create(MultipartBody.FORM, file);
        // The part is named file and carries the file's own name as its filename; for example, a
        // file a.jpg is sent with filename a.jpg.
        MultipartBody.Part multipartBody = MultipartBody.Part
                .createFormData("file", file.getName(), requestBody);

        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .uploadRandomAvatar_Post(multipartBody)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    public void saveOrderOurServer(SaveOrderOurServer saveOrderOurServer, BaseObserver baseObserver) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .saveOrder_Post(saveOrderOurServer)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    /**
     * Uses no RxJava: enqueue runs the request on OkHttp's dispatcher threads, and Retrofit on
     * Android posts the callback to the main thread. The endpoint is streaming, so the body is not
     * yet read when the callback runs, and the callback must read and close it.
     */
    public void downloadFile(String fileUrl, Callback<ResponseBody> callback) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .Downlaod(fileUrl)
                .enqueue(callback);
    }

    /**
     * Save and remove take the same request bean type, so one CollectCourseRequest can be sent to
     * either path.
     */
    public void saveCollectCourse(CollectCourseRequest bean, BaseObserver baseObserver) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .saveCollectCourseLog_Post(bean)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    public void removeCollectCourse(CollectCourseRequest bean, BaseObserver baseObserver) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .removeCollectCourseLog_Post(bean)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    /**
     * Posts to the same path as saveOrderOurServer, but parses the reply into OrderInfoBean
     * instead of a raw BaseEntity.
     */
    public void createOrder(OrderSaveRequestBean bean, BaseObserver<OrderInfoBean> baseObserver) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .createOrder_Post(bean)
                .compose(applySchedulers())
                .subscribe(baseObserver);
    }

    public void getMemberInfoList(BaseObserver<List<MemberInfoBean>> observer) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .getMemberInfo_GET()
                .compose(applySchedulers())
                .subscribe(observer);
    }

    /**
     * The raw observer matches the raw BaseEntity reply type declared for this endpoint.
     */
    public void saveMemberSignsLog(MemberSignsLogAppDto memberSignsLogRequest, BaseObserver observer) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .saveMemberSignsLog_Post(memberSignsLogRequest)
                .compose(applySchedulers())
                .subscribe(observer);
    }

    public void saveMemberOperLog(MemberOperLogAppDto opearationLogRequest, BaseObserver observer) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .saveMemberOperLog_Post(opearationLogRequest)
                .compose(applySchedulers())
                .subscribe(observer);
    }

    /**
     * The tagId argument fills the picId path segment of the click-count endpoint, so each call
     * sends one GET for a single id.
     */
    public void updateIntroClickNum(String tagId, BaseObserver observer) {
        MRetrofitFactory
                .getInstance()
                .getMainApi()
                .addProductIntruBannerClickCount_GET(tagId)
                .compose(applySchedulers())
                .subscribe(observer);
    }
}
