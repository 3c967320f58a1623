/*
 * Serializes a request object to JSON bytes with fastjson and wraps them as a UTF-8
 * application/json body.
 */
package app.net.api.convert;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import retrofit2.Converter;

import java.io.IOException;

public final class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    public SerializeConfig serializeConfig;
    public SerializerFeature[] serializerFeatures;

    public JsonRequestBodyConverter(SerializeConfig config, SerializerFeature... features) {
        this.serializeConfig = config;
        this.serializerFeatures = features;
    }


    @Override
    public RequestBody convert(T value) throws IOException {
        byte[] content;
        // Four branches cover each mix of optional config and feature array. A missing array is
        // replaced by an empty one or by the featureless overload, so no null reaches fastjson.
        if (this.serializeConfig != null) {
            content = this.serializerFeatures != null ? JSON.toJSONBytes(value, this.serializeConfig, this.serializerFeatures) : JSON.toJSONBytes(value, this.serializeConfig, new SerializerFeature[0]);
        } else
            content = this.serializerFeatures != null ? JSON.toJSONBytes(value, this.serializerFeatures) : JSON.toJSONBytes(value);

        // The JSON media type sets the Content-Type header that OkHttp sends with this body.
        return RequestBody.create(JSON_MEDIA_TYPE, content);
    }
}
