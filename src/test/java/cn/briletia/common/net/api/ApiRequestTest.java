package cn.briletia.common.net.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.briletia.common.exception.APIException;
import cn.briletia.common.exception.ErrorResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    public static class Plate {
        public String plate;
    }

    @Before
    public void setUp() {
    }

    /** A client whose every call is answered with the given status and body, without a network. */
    private static ApiRequest request(final int status, final String body) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(status).message("x")
                .body(ResponseBody.create(body, MediaType.get("application/json"))).build()).build();
        final Request request = new Request.Builder().url("http://127.0.0.1/api/plates").build();
        return new ApiRequest.Builder().setClient(client).setRequestSupplier(() -> request)
                .setResponseClass(Plate.class).build();
    }

    @Test
    public void successParsesErrorBodyBecomesApiExceptionAndBadJsonIsCode10() throws Exception {
        Plate plate = request(200, "{\"plate\":\"京A12345\"}").execute();
        assertEquals("京A12345", plate.plate);

        try {
            request(400, "{\"code\":1016,\"detail\":\"您已经添加过相同的车辆\"}").execute();
            fail();
        } catch (APIException e) {
            ErrorResp error = e.getError();
            assertEquals(1016, error.code);
            assertEquals("您已经添加过相同的车辆", error.detail);
            assertEquals(1016, e.getCode());
        }

        try {
            request(200, "[1,2").execute();
            fail();
        } catch (APIException e) {
            assertEquals(10, e.getCode());
            assertNull(e.getError());
        }
    }
}
