/*
 * Turns an HTTP response body into the Retrofit target type by reading it fully as a string and
 * parsing it with fastjson.
 */
package app.net.api.convert;

import okhttp3.ResponseBody;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import retrofit2.Converter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    public static final Feature[] EMPTY_FEATURES = new Feature[0];

    public Type type;
    public ParserConfig parserConfig;
    /**
     * Bitmask of parser features, which fastjson merges with the separate features array at parse
     * time.
     */
    public int parserFeatures;
    public Feature[] features;

    public JsonResponseBodyConverter(Type type, ParserConfig parserConfig, int parserFeatures, Feature... features) {
        this.type = type;
        this.parserConfig = parserConfig;
        this.parserFeatures = parserFeatures;
        this.features = features;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convert(ResponseBody responseBody) throws IOException {
        try {
            // The whole body is buffered into memory before parsing begins.
            String responseString = responseBody.string();
            return (T) JSON.parseObject(responseString, this.type, this.parserConfig, this.parserFeatures, this.features != null ? this.features : EMPTY_FEATURES);
        } finally {
            // Closing in finally releases the body even when reading or parsing throws.
            responseBody.close();
        }
    }
}
