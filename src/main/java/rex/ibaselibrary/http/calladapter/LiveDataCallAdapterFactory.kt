package rex.ibaselibrary.http.calladapter

import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Runs each APIService call at once and posts its parsed body to the LiveDataCall it returns. A
 * failed request or an unreadable answer posts null, which the call hands to error.
 */
class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != LiveDataCall::class.java) return null
        val responseType = getParameterUpperBound(0, returnType as ParameterizedType)
        return object : CallAdapter<Any, LiveDataCall<Any>> {
            override fun responseType(): Type = responseType

            override fun adapt(call: Call<Any>): LiveDataCall<Any> {
                val liveData = LiveDataCall<Any>()
                call.enqueue(object : Callback<Any> {
                    override fun onResponse(call: Call<Any>, response: Response<Any>) {
                        liveData.postValue(response.body())
                    }

                    override fun onFailure(call: Call<Any>, t: Throwable) {
                        liveData.postValue(null)
                    }
                })
                return liveData
            }
        }
    }
}
