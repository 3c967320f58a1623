/*
 * Supplies Retrofit with fastjson converters. Responses are parsed with the global ParserConfig
 * and the default parser features, and request bodies are serialized with no extra configuration.
 */
package app.net.api.convert;

import android.util.Log;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class JsonConverterFactory extends Converter.Factory {
    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    public ParserConfig parserConfig;
    public int featureValues;

    public JsonConverterFactory() {
        this.parserConfig = ParserConfig.getGlobalInstance();
        this.featureValues = JSON.DEFAULT_PARSER_FEATURE;
    }


    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Both nulls leave the config and the feature array null, so convert falls back to plain
        // JSON.toJSONBytes(value). This converter is returned for every type.
        return new JsonRequestBodyConverter<>(null, null);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        Log.d("ResponseFeatures","");
        // A null varargs argument yields a null features array, which the converter swaps for its
        // empty array.
        return new JsonResponseBodyConverter<>(type, parserConfig, featureValues, null);
    }
}
