/*
 * Declares the app's HTTP API as a Retrofit interface and builds the client that serves it. Each
 * method maps to one server path relative to Constants.BASE_URL. Each returns a LiveDataCall
 * wrapping ApiResponse<T>, where Gson decodes the response body into ApiResponse and T. Callers
 * get an instance from APIService.get() and then invoke the methods. The returned LiveDataCall
 * types only work because get() registers LiveDataCallAdapterFactory; a Retrofit built without it
 * could not create these methods.
 */
package rex.ibaselibrary.http

import android.content.pm.ApplicationInfo
import android.util.Log

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryName

import rex.ibaselibrary.curr_pro_unique.bean.AhtuFaceidOrder
import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse
import rex.ibaselibrary.curr_pro_unique.bean.BannerVO
import rex.ibaselibrary.curr_pro_unique.bean.BillDetail
import rex.ibaselibrary.curr_pro_unique.bean.CarDetail
import rex.ibaselibrary.curr_pro_unique.bean.CategoryName
import rex.ibaselibrary.curr_pro_unique.bean.ChatTip
import rex.ibaselibrary.curr_pro_unique.bean.CheckUpdateBean
import rex.ibaselibrary.curr_pro_unique.bean.ConsignorDetail
import rex.ibaselibrary.curr_pro_unique.bean.ContactCar
import rex.ibaselibrary.curr_pro_unique.bean.ContactCarTruckList
import rex.ibaselibrary.curr_pro_unique.bean.ContactGuest
import rex.ibaselibrary.curr_pro_unique.bean.ContactedListBean
import rex.ibaselibrary.curr_pro_unique.bean.GoodsAllListBean
import rex.ibaselibrary.curr_pro_unique.bean.GoodsDetail
import rex.ibaselibrary.curr_pro_unique.bean.InvoiceAddress
import rex.ibaselibrary.curr_pro_unique.bean.InvoiceResult
import rex.ibaselibrary.curr_pro_unique.bean.MactchCar
import rex.ibaselibrary.curr_pro_unique.bean.OfferDetail
import rex.ibaselibrary.curr_pro_unique.bean.OfferListCargo
import rex.ibaselibrary.curr_pro_unique.bean.OfferListGuest
import rex.ibaselibrary.curr_pro_unique.bean.OtherPerson
import rex.ibaselibrary.curr_pro_unique.bean.PubResult
import rex.ibaselibrary.curr_pro_unique.bean.Route
import rex.ibaselibrary.curr_pro_unique.bean.SearchGuest
import rex.ibaselibrary.curr_pro_unique.bean.ToInvoice
import rex.ibaselibrary.curr_pro_unique.bean.UpLoadResponse
import rex.ibaselibrary.curr_pro_unique.bean.User
import rex.ibaselibrary.curr_pro_unique.bean.UserCenter
import rex.ibaselibrary.curr_pro_unique.bean.UserData
import rex.ibaselibrary.base.XApplication
import rex.ibaselibrary.curr_pro_unique.common.Constants
import rex.ibaselibrary.http.calladapter.LiveDataCall
import rex.ibaselibrary.http.calladapter.LiveDataCallAdapterFactory

/**
 * Paths have no leading slash, so they resolve under the base URL's own path. Several paths appear
 * in more than one method with a different T. The server response is the same; only the bean Gson
 * fills differs, so choose the method by the type the caller needs.
 */
interface APIService {

    @POST("user/login")
    @FormUrlEncoded
    fun regOrLoginUser(
        @Field("phone") phone: String,
        @Field("code") code: String,
        @Field("role") role: Int
    ): LiveDataCall<ApiResponse<User>>

    /**
     * The role is sent as a URL query parameter, for example "version/check?role=2".
     */
    @GET("version/check")
    fun checkUpdate(
        @Query("role") role: Int
    ): LiveDataCall<ApiResponse<CheckUpdateBean>>

    /**
     * The phone is placed in the URL query, not in a body, so it shows up wherever full URLs are
     * recorded, including the debug log set up in get().
     */
    @GET("sms/send")
    fun smsSend(@Query("phone") phone: String): LiveDataCall<ApiResponse<Any>>

    @GET("user/code")
    fun getVCode(@QueryName phone: String): LiveDataCall<ApiResponse<String>>


    @GET("user/info")
    fun getUserInfo(): LiveDataCall<ApiResponse<UserData>>

    /**
     * A RequestBody skips the Gson converter and is sent as given, so the caller must serialise
     * the JSON itself; the static headers declare JSON both ways.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("user/info/save")
    fun saveUserInfo(@Body data: RequestBody): LiveDataCall<ApiResponse<Any>>

    /**
     * The page goes in the URL while the filters go in the form body. Kotlin callers may leave out
     * the last four arguments: isContact then sends 0, and the nullable fields stay null, which
     * Retrofit leaves out of the form entirely.
     */
    @POST("cargo/query")
    @FormUrlEncoded
    fun getGoodsList(
        @Query("page") page: Int,
        @Field("fromCity") fromCity: String,
        @Field("toCity") toCity: String,
        @Field("isContact") isContact: Int = 0,
        @Field("sort") sort: String? = null,
        @Field("weightMin") weightMin: String? = null,
        @Field("weightMax") weightMax: String? = null
    ): LiveDataCall<ApiResponse<List<GoodsAllListBean>>>

    /**
     * This is a GET that changes server state; the target user id is sent as a query parameter.
     */
    @GET("user/contact/save")
    fun addContact(
        @Query("targetUserId") targetUserId: String
    ): LiveDataCall<ApiResponse<Any>>

    @GET("user/contact/delete")
    fun deleteContact(
        @Query("targetUserId") targetUserId: String
    ): LiveDataCall<ApiResponse<Any>>

    /**
     * All phones travel in the single "phones" field, so the caller must join them into one string
     * beforehand.
     */
    @POST("user/invite")
    @FormUrlEncoded
    fun invitePhoneUser(@Field("phones") phones: String): LiveDataCall<ApiResponse<Any>>

    /**
     * This call and getPubedGoodsList both POST to cargo/list. This one sends step in the form and
     * page in the URL; the other sends only the city pair and no page.
     */
    @POST("cargo/list")
    @FormUrlEncoded
    fun getGoodsByStep(
        @Field("step") step: String,
        @Query("page") page: Int
    ): LiveDataCall<ApiResponse<List<GoodsAllListBean>>>

    @GET("banner/json")
    fun bannerList(): LiveDataCall<ApiResponse<List<BannerVO>>>

    /**
     * No page parameter is sent, so whatever paging the server applies cannot be moved past
     * through this method.
     */
    @POST("cargo/list")
    @FormUrlEncoded
    fun getPubedGoodsList(
        @Field("fromCity") fromCity: String,
        @Field("toCity") toCity: String
    ): LiveDataCall<ApiResponse<List<GoodsAllListBean>>>

    @GET("cargo/detail")
    fun getGoodsDetail(
        @Query("cargoId") cargoId: String
    ): LiveDataCall<ApiResponse<GoodsDetail>>

    @GET("cargo/category/list")
    fun getCategoryList(): LiveDataCall<ApiResponse<List<CategoryName>>>

    /**
     * The phones go in the URL query, so a long contact list makes the URL grow with it, unlike
     * invitePhoneUser, which uses a form body.
     */
    @GET("user/contact/upload")
    fun uploadContact(
        @Query("phones") phones: String
    ): LiveDataCall<ApiResponse<Any>>

    /**
     * The caller builds the JSON order body. The result is decoded as a plain string map, so its
     * keys are not checked on the client.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("trade/order")
    fun getPayInfo(
        @Body data: RequestBody
    ): LiveDataCall<ApiResponse<Map<String, String>>>

    /**
     * This call and getOfferListByCargo decode into the same OfferListCargo list but use different
     * paths: offer/list/bycargo here and offer/list there.
     */
    @GET("offer/list/bycargo")
    fun getOfferListForGuest(
    ): LiveDataCall<ApiResponse<List<OfferListCargo>>>

    /**
     * getContactGuestList, getContactCarList and getContactCarListOld all GET user/contact/list
     * and differ only in the bean type Gson fills.
     */
    @GET("user/contact/list")
    fun getContactGuestList(
    ): LiveDataCall<ApiResponse<List<ContactGuest>>>

    @GET("user/contact/list")
    fun getContactCarList(
    ): LiveDataCall<ApiResponse<List<ContactCarTruckList>>>

    /**
     * The page goes in the URL and the filter JSON in the body; getTruckAllListOne posts the same
     * request but decodes into ContactCar.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("truck/query")
    fun getTruckAllList(
        @Query("page") page: Int,
        @Body data: RequestBody
    ): LiveDataCall<ApiResponse<List<ContactCarTruckList>>>

    @GET("offer/list")
    fun getOfferListByCargo(
    ): LiveDataCall<ApiResponse<List<OfferListCargo>>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("cargo/save")
    fun pubGoods(
        @Body data: RequestBody
    ): LiveDataCall<ApiResponse<PubResult>>

    /**
     * cancelCargo and redoCargo are state-changing GETs keyed only by cargoId.
     */
    @GET("cargo/cancel")
    fun cancelCargo(
        @Query("cargoId") cargoId: String
    ): LiveDataCall<ApiResponse<Any>>

    @GET("cargo/redo")
    fun redoCargo(
        @Query("cargoId") cargoId: String
    ): LiveDataCall<ApiResponse<Any>>

    @GET("bill/list")
    fun billList(
        @Query("page") page: Int
    ): LiveDataCall<ApiResponse<List<BillDetail>>>

    /**
     * A null joint is omitted from the query, so the request becomes plain "transit/list";
     * getTransitList hits the same path with joint defaulting to null.
     */
    @GET("transit/list")
    fun getDistributionList(@Query("joint") joint: String?): LiveDataCall<ApiResponse<List<OfferListCargo>>>

    @GET("truck/list")
    fun getCarList(
    ): LiveDataCall<ApiResponse<List<CarDetail>>>

    @POST("truck/save")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun addOrSaveCar(
        @Body data: RequestBody
    ): LiveDataCall<ApiResponse<Any>>

    /**
     * The truck id is sent as a form field in a POST, unlike most deletes here, which use GET
     * queries.
     */
    @POST("truck/delete")
    @FormUrlEncoded
    fun deleteCar(
        @Field("truckId") truckId: String
    ): LiveDataCall<ApiResponse<Any>>

    @GET("cargo/offer/list")
    fun getOfferListByGuest(@Query("cargoId") cargoId: String?): LiveDataCall<ApiResponse<List<OfferListGuest>>>

    @GET("offer/detail")
    fun getOfferDetail(
        @Query("offerId") offerId: String
    ): LiveDataCall<ApiResponse<OfferDetail>>

    /**
     * needDeposit and offer are Ints and are sent as their decimal text in the query, for example
     * "needDeposit=1&offer=500".
     */
    @GET("offer/confirm")
    fun offerConfirm(
        @Query("offerId") offerId: String,
        @Query("priceUnit") priceUnit: String,
        @Query("needDeposit") needDeposit: Int,
        @Query("offer") offer: Int
    ): LiveDataCall<ApiResponse<Any>>

    @GET("cargo/offered")
    fun getGoodsHistory(@Query("page") page: Int): LiveDataCall<ApiResponse<List<GoodsAllListBean>>>

    /**
     * This call and getTransitDetailByCargoId share transit/detail; the server tells them apart
     * only by the query key, transitId or cargoId. A null argument drops the key altogether.
     */
    @GET("transit/detail")
    fun getTransitDetail(@Query("transitId") transitId: String?): LiveDataCall<ApiResponse<OfferDetail>>

    @GET("transit/detail")
    fun getTransitDetailByCargoId(@Query("cargoId") cargoId: String?): LiveDataCall<ApiResponse<OfferDetail>>

    @GET("transit/comment")
    fun transitComment(
        @Query("transitId") transitId: String,
        @Query("score") score: String,
        @Query("comment") comment: String
    ): LiveDataCall<ApiResponse<Any>>

    @GET("user/contact/list")
    fun getContactCarListOld(
    ): LiveDataCall<ApiResponse<List<ContactCar>>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("truck/query")
    fun getTruckAllListOne(@Query("page") page: Int, @Body data: RequestBody): LiveDataCall<ApiResponse<List<ContactCar>>>

    @GET("transit/list")
    fun getTransitList(@Query("joint") joint: String?=null): LiveDataCall<ApiResponse<List<OfferListCargo>>>

    /**
     * userQueryGuest and userQueryContactCar send the same phone query and differ only in the
     * decoded type.
     */
    @GET("user/query")
    fun userQueryGuest(@Query("phone") phone: String): LiveDataCall<ApiResponse<SearchGuest>>

    @GET("user/query")
    fun userQueryContactCar(@Query("phone") phone: String): LiveDataCall<ApiResponse<ContactCarTruckList>>

    /**
     * The trade number is sent as a query parameter, and the status comes back as an untyped
     * string map.
     */
    @GET("trade/status")
    fun queryPayStatus(@Query("tradeNo") tradeNo: String): LiveDataCall<ApiResponse<Map<String, String>>>

    @POST("route/save")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun routeSave(@Body data: RequestBody): LiveDataCall<ApiResponse<Any>>

    @GET("route/list")
    fun getMyRouteList(): LiveDataCall<ApiResponse<List<Route>>>

    @GET("route/delete")
    fun deleteMyRoute(@Query("routeId") routeId: String): LiveDataCall<ApiResponse<Any>>

    /**
     * Paged by a query parameter, like billList and getGoodsHistory.
     */
    @GET("cargo/contacted/list")
    fun getContactedHistory(@Query("page") page: Int): LiveDataCall<ApiResponse<List<ContactedListBean>>>

    @GET("cargo/truck/match/list")
    fun getMatchList(@Query("cargoId") cargoId: String): LiveDataCall<ApiResponse<List<MactchCar>>>

    /**
     * The Kotlin parameter is named truckUserIds, but it is sent under the query key
     * "truckUserId", without the s.
     */
    @GET("cargo/truck/confirm")
    fun chooseTruckId(@Query("cargoId") cargoId: String, @Query("truckUserId") truckUserIds: String): LiveDataCall<ApiResponse<Any>>

    @GET("cargo/truck/contact")
    fun uploadTruckContact(@Query("cargoId") cargoId: String, @Query("truckUserId") truckUserId: String): LiveDataCall<ApiResponse<Any>>


    @GET("user/detail")
    fun getOtherInfo(@Query("targetUserId") targetUserId: String): LiveDataCall<ApiResponse<OtherPerson>>

    @GET("cargo/refresh")
    fun refreshCargoTop(@Query("cargoId") cargoId: String): LiveDataCall<ApiResponse<Any>>

    @GET("user/center")
    fun getMyCenterInfo(): LiveDataCall<ApiResponse<UserCenter>>

    /**
     * This overload sends the four ID-card values as form fields; the overload taking a
     * RequestBody posts JSON to the same path instead.
     */
    @POST("user/auth/idcard")
    @FormUrlEncoded
    fun authIdcard(
        @Field("idCardName") idCardName: String,
        @Field("idCardNo") idCardNo: String,
        @Field("idCardImageA") idCardImageA: String,
        @Field("idCardImageB") idCardImageB: String
    ): LiveDataCall<ApiResponse<Any>>

    @POST("user/auth/driver")
    @FormUrlEncoded
    fun authDriver(
        @Field("driverName") driverName: String,
        @Field("driverLicenceYear") driverLicenceYear: String,
        @Field("driverLicenceImageA") driverLicenceImageA: String,
        @Field("driverLicenceImageB") driverLicenceImageB: String
    ): LiveDataCall<ApiResponse<Any>>

    /**
     * All four corp values are required Strings and are sent as form fields.
     */
    @POST("user/auth/corp")
    @FormUrlEncoded
    fun authCorp(
        @Field("corpLicenceType") corpLicenceType: String,
        @Field("corpRole") corpRole: String,
        @Field("corpName") corpName: String,
        @Field("corpLicenceImage") corpLicenceImage: String
    ): LiveDataCall<ApiResponse<Any>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("user/auth/idcard")
    fun authIdcard(@Body data: RequestBody): LiveDataCall<ApiResponse<Any>>

    @GET("user/contact/refuse")
    fun refuseContact(@Query("targetUserId") targetUserId: String): LiveDataCall<ApiResponse<Any>>

    @POST("transit/save")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun transitSave(@Body data: RequestBody): LiveDataCall<ApiResponse<Any>>

    @GET("cargo/match")
    fun getCargoMatch(@Query("transitId") transitId: String): LiveDataCall<ApiResponse<List<GoodsAllListBean>>>

    @GET("cargo/query/v2")
    fun getBestMatch(): LiveDataCall<ApiResponse<List<GoodsAllListBean>>>

    /**
     * All four values are Strings and are sent in the URL query of a GET, so no number formatting
     * happens on the client.
     */
    @GET("transit/price")
    fun uploadFeeAndBond(
        @Query("transitId") transitId: String,
        @Query("price") price: String,
        @Query("priceUnit") priceUnit: String,
        @Query("needDeposit") needDeposit: String
    ): LiveDataCall<ApiResponse<Any>>

    /**
     * This returns an AhtuFaceidOrder; AuthFaceidFinish then reports completion by sending an
     * order number as the query "orderNo".
     */
    @GET("user/auth/faceid/order")
    fun getUserAuthFaceid(): LiveDataCall<ApiResponse<AhtuFaceidOrder>>

    @GET("user/auth/faceid/finish")
    fun AuthFaceidFinish(@Query("orderNo") orderNo: String): LiveDataCall<ApiResponse<Any>>

    @POST("cargo/setting")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun changeRecruitType(
        @Body data: RequestBody
    ): LiveDataCall<ApiResponse<Any>>

    @GET("friend/get")
    fun getRemark(@Query("targetUserId") targetUserId: String): LiveDataCall<ApiResponse<CheckUpdateBean>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("friend/save")
    fun remark(
        @Body data: RequestBody
    ): LiveDataCall<ApiResponse<Any>>

    @GET("im/preset/all")
    fun getImPresetWord(
    ): LiveDataCall<ApiResponse<List<ChatTip>>>

    /**
     * truckUserIds is sent as a single query value, so several ids must already be joined by the
     * caller.
     */
    @GET("cargo/push")
    fun showCargoToDriver(
        @Query("cargoId") cargoId: String,
        @Query("truckUserIds") truckUserIds: String
    ): LiveDataCall<ApiResponse<Any>>

    @POST("user/phone/rebind")
    @FormUrlEncoded
    fun reBindPhone(
        @Field("phone") phone: String,
        @Field("code") code: String
    ): LiveDataCall<ApiResponse<User>>

    @Multipart
    @POST("upload/image")
    fun uploadImage(
        @Part("module") module: RequestBody,
        @Part file: MultipartBody.Part
    ): LiveDataCall<ApiResponse<UpLoadResponse>>

    /**
     * The response is decoded as a plain string map rather than a bean.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("user/feedback/save")
    fun feedbackSave(@Body requestBody: RequestBody):LiveDataCall<ApiResponse<Map<String,String>>>

    /**
     * Every filter is a non-null String and is always sent, so an empty string still yields a key
     * with an empty value, for example "route=".
     */
    @GET("consignor/query")
    fun consignorList(
        @Query("page") page:Int,//分页数
        @Query("city") city:String,
        @Query("route") route:String,//路线
        @Query("bizType") bizType:String,//业务类型
        @Query("sort") sort:String//排序
    ):LiveDataCall<ApiResponse<List<ConsignorDetail>>>


    /**
     * The consignor id is an Int here, while most other ids in this interface are Strings.
     */
    @GET("consignor/detail")
    fun consignorDestail(
        @Query("consignorId") consignorId:Int
    ):LiveDataCall<ApiResponse<ConsignorDetail>>


    @POST("user/invoice/save")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun invoiceSave(@Body requestBody: RequestBody):LiveDataCall<ApiResponse<Any>>

    /**
     * This returns a single InvoiceResult, while the invoiceTitleList property returns the list.
     */
    @GET("user/invoice/get")
    fun invoiceGet(
    ):LiveDataCall<ApiResponse<InvoiceResult>>

    /** The invoice titles, each with its review state. */
    @get:GET("user/invoice/list")
    val invoiceTitleList: LiveDataCall<ApiResponse<List<InvoiceResult>>>

    /** The transits that can be invoiced, and those already applied for. */
    @get:GET("user/invoice/transit/list")
    val toInvoice: LiveDataCall<ApiResponse<List<ToInvoice>>>

    @GET("user/invoice/address/list")
    fun getInvoiceAddressList(
    ):LiveDataCall<ApiResponse<List<InvoiceAddress>>>

    @POST("user/invoice/address/save")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun invoiceAddressSave(@Body requestBody: RequestBody):LiveDataCall<ApiResponse<Any>>

    /**
     * The caller supplies the JSON body, as with invoiceSave and invoiceAddressSave.
     */
    @POST("user/invoice/apply")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun invoiceApply(@Body requestBody: RequestBody):LiveDataCall<ApiResponse<Any>>




    companion object {

        // Each call builds a new OkHttpClient and a new Retrofit proxy, so callers that call get()
        // repeatedly do not share one connection pool.
        fun get(): APIService {
            // Only the connect timeout is raised, to 60 seconds; the read and write timeouts stay
            // at OkHttp's defaults.
            val client = OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
            // This interceptor forwards the request unchanged. Because application interceptors
            // run in the order they are added, the logger added after it sees the request as it
            // leaves this one.
            client.addInterceptor(Interceptor { chain -> chain.proceed(chain.request()) })
            //日志
            val loggingInterceptor =
                HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Log.d("APIService", message) })
            // In a debuggable build, request and response lines, headers and full bodies are written
            // to Log.d under the tag APIService. A release build logs nothing: the bodies carry
            // phones, SMS codes, ID card data and tokens.
            val debuggable = XApplication.instance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            loggingInterceptor.level = if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            // As an application interceptor, the logger records each call once, not each redirect
            // or retry made inside OkHttp.
            client.addInterceptor(loggingInterceptor)

            // The call adapter factory lets the LiveDataCall return types be created, and the Gson
            // factory decodes every response body. The base URL must end in "/": with a base of
            // ".../api/", the path "user/login" resolves to ".../api/user/login".
            return Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(client.build())
                .addCallAdapterFactory(LiveDataCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APIService::class.java)
        }

    }


}
