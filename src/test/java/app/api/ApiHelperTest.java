/*
 * Checks ApiHelper's byte and URL helpers, request signing through Crypto, and SignatureCallback's
 * verdict on replies, under StubsRunner. Each case pins an exact output for a small input,
 * including edge cases such as a missing header, a range past the array end, or an unsigned body.
 */
package app.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dorvafen.mfsdk.tools.Crypto;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.StubsRunner;
import app.net.api.SignatureCallback;
import app.net.model.ApiResponse;
import app.net.model.LoginData;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;

@RunWith(StubsRunner.class)
public class ApiHelperTest {
    @Test
    public void expiryHeader() {
        // The header is a 13-digit millisecond timestamp, a dash and a number. A timestamp of 1000
        // ms is long past, so it counts as expired. The current time does not, and a body with no
        // header does not either.
        assertTrue(ApiHelper.isExpired("0000000001000-60 body".getBytes()));
        assertFalse(ApiHelper.isExpired((String.format("%013d", System.currentTimeMillis()) + "-60 body").getBytes()));
        assertFalse(ApiHelper.isExpired("no header at all".getBytes()));
        assertTrue(ApiHelper.hasTimestampHeader("0000000001000-6 x".getBytes()));
        // A dash with no digits after it is not a header, and null input gives false.
        assertFalse(ApiHelper.hasTimestampHeader("0000000001000- x".getBytes()));
        assertFalse(ApiHelper.hasTimestampHeader(null));
    }

    @Test
    public void copyRangeZeroFillsPastTheEnd() {
        // Copies indices 2 up to 8 of a 5-byte array: 3, 4 and 5, then zeros for the three indices
        // past the end, giving 8 - 2 = 6 bytes.
        assertArrayEquals(new byte[]{3, 4, 5, 0, 0, 0}, ApiHelper.copyRange(new byte[]{1, 2, 3, 4, 5}, 2, 8));
        assertThrows(IllegalArgumentException.class, () -> ApiHelper.copyRange(new byte[3], 2, 1));
    }

    @Test
    public void toFieldMapListsDeclaredFields() throws Exception {
        LoginData data = new LoginData();
        data.token = "t";
        data.uuid = "u";
        Map<String, Object> map = ApiHelper.toFieldMap(data);
        assertEquals("t", map.get("token"));
        assertEquals("u", map.get("uuid"));
        // A field holding null still appears as a key, and null input gives null, not an empty
        // map.
        assertTrue(map.containsKey("username"));
        assertNull(ApiHelper.toFieldMap(null));
    }

    @Test
    public void buildUrlAppendsTheQuery() {
        assertEquals("https://sdk.example/a?x=1", ApiHelper.buildUrl(new Request.Builder().url("https://sdk.example/a?x=1").build()));
        // An empty query keeps its trailing question mark, and a URL with no query gets none
        // added.
        assertEquals("https://sdk.example/a?", ApiHelper.buildUrl(new Request.Builder().url("https://sdk.example/a?").build()));
        assertEquals("https://sdk.example/a", ApiHelper.buildUrl(new Request.Builder().url("https://sdk.example/a").build()));
    }

    @Test
    public void signRequestSortsKeysAndDropsBookkeeping() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", 1);
        params.put("serialVersionUID", 7L);
        params.put("$change", "x");
        // Expected sign: the values in key order (a=1, then b=2) joined to 12, with
        // serialVersionUID and $change dropped. The MFSDK_KEY environment value is appended, and
        // the result is hashed with MD5 into 32 lowercase hex digits.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("12" + System.getenv("MFSDK_KEY")).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), Crypto.signRequest(params));
    }

    static List<String> check(ApiResponse<Object> body) {
        List<String> got = new ArrayList<>();
        // Feeds the body straight into onResponse as a success with no Call, and records what the
        // callback decides.
        new SignatureCallback<ApiResponse<Object>>() {
            @Override
            public void onSuccess(Response<ApiResponse<Object>> response) {
                got.add("success");
            }

            @Override
            public void onFailed(Call<ApiResponse<Object>> call, Throwable t) {
                got.add(t.getMessage());
            }
        }.onResponse(null, Response.success(body));
        return got;
    }

    @Test
    public void signatureCallbackChecksBodyAndSignature() throws Exception {
        assertEquals(List.of("ResponseBody is null"), check(null));
        ApiResponse<Object> body = new ApiResponse<>();
        body.setMessage("ok");
        assertEquals(List.of("success"), check(body));
        body.setSignature("wrong");
        assertEquals(List.of("Local VerifyValid Signature Error"), check(body));
        Map<String, Object> fields = ApiHelper.toFieldMap(body);
        fields.remove("signature");
        body.setSignature(Crypto.signRequest(fields));
        assertEquals(List.of("success"), check(body));
    }
}
