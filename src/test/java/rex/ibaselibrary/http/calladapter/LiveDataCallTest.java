/*
 * Checks which callback LiveDataCall picks for each kind of answer. answer() registers ok, fail
 * and error callbacks that each append a tagged string to seen, enqueues the call on a lifecycle
 * owner that is already resumed, and then sets a value. Each test feeds either a Gson-parsed
 * ApiResponse or null, and compares seen with the single entry it expects.
 */
package rex.ibaselibrary.http.calladapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rex.ibaselibrary.curr_pro_unique.bean.ApiResponse;
import rex.ibaselibrary.curr_pro_unique.common.EventConstants;
import rex.ibaselibrary.utils.AccountUtils;
import rex.ibaselibrary.utils.LiveDataBus;

/** Where LiveDataCall routes an answer. */
@RunWith(RobolectricTestRunner.class)
public class LiveDataCallTest {
    private final List<String> seen = new ArrayList<>();
    private final LifecycleOwner owner = new LifecycleOwner() {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        {
            // Starting in RESUMED makes observers attached through enqueue() and LiveDataBus
            // active, so LiveData delivers a value as soon as it is set rather than holding it.
            registry.setCurrentState(Lifecycle.State.RESUMED);
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    };

    @Before
    public void setUp() {
        // AccountUtils.INSTANCE is shared across tests, so logging out here stops the token saved
        // by one test from leaking into another.
        AccountUtils.INSTANCE.loginOut();
    }

    private void answer(Object value) {
        LiveDataCall<Object> call = new LiveDataCall<>();
        call.ok(it -> seen.add("ok " + ((ApiResponse<?>) it).getData()))
                .fail(it -> seen.add("fail " + it))
                .error(it -> seen.add("error " + it))
                .enqueue(owner);
        // Setting the value only after enqueue() means the callbacks are already observing when it
        // is dispatched.
        call.setValue(value);
    }

    private static ApiResponse<Object> response(String json) {
        // The TypeToken keeps the generic type, so a JSON data of "x" becomes the String x and ok
        // records "ok x".
        return new Gson().fromJson(json, new TypeToken<ApiResponse<Object>>() {}.getType());
    }

    @Test
    public void code200GoesToOk() {
        answer(response("{\"code\":200,\"msg\":\"success\",\"data\":\"x\"}"));
        assertEquals("[ok x]", seen.toString());
    }

    @Test
    public void expiredLoginLogsOutAndHandsTheMessageToFail() {
        AccountUtils.INSTANCE.saveToken("t");
        List<Object> logout = new ArrayList<>();
        LiveDataBus.Companion.get().with(EventConstants.INSTANCE.getEVENT_LOGOUT()).observe(owner, logout::add);
        // This drops whatever observe() may have delivered on attaching, so only the logout caused
        // by this answer is counted.
        logout.clear();

        answer(response("{\"code\":-1001,\"msg\":\"登录失效\"}"));
        assertEquals("[fail 登录失效]", seen.toString());
        assertFalse(AccountUtils.INSTANCE.isLogin());
        assertEquals("[1]", logout.toString());
    }

    @Test
    public void otherCodesGoToFailWithTheCode() {
        answer(response("{\"code\":400,\"msg\":\"验证码错误\"}"));
        // For any other code, fail is expected to receive the code and the message joined by a
        // colon.
        assertEquals("[fail 400:验证码错误]", seen.toString());
    }

    @Test
    public void anAnswerThatIsNoApiResponseGoesToError() {
        answer(null);
        assertEquals("[error error data not ApiResponse]", seen.toString());
    }
}
