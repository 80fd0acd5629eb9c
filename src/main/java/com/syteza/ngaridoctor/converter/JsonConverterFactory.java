package com.syteza.ngaridoctor.converter;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.ytjojo.http.exception.APIException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Jackson converters for the server's answers and for @Body arguments.
 * <p>
 * The server answers {"code": 200, "msg": ..., "body": ...}. A code other than 200 becomes an
 * {@link APIException} with that code and msg. Otherwise a call declared to answer a
 * {@link JsonNode} gets the whole answer, one declared to answer a {@link ResponseWraper} (or a
 * subclass) gets the whole answer read into it, and any other gets the body read into its type
 * (a String gets a text body as it is and any other body as JSON text; a null body gives null).
 * An answer without a code field is read whole into the declared type.
 */
public class JsonConverterFactory extends Converter.Factory {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private final ObjectMapper mapper;

    private JsonConverterFactory(ObjectMapper mapper) {
        if (mapper == null) {
            throw new NullPointerException("mapper == null");
        }
        this.mapper = mapper;
    }

    /**
     * With the app's shared mapper.
     */
    public static JsonConverterFactory create() {
        return create(JsonParse.getInstance().jsonMapper());
    }

    public static JsonConverterFactory create(ObjectMapper mapper) {
        return new JsonConverterFactory(mapper);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new ResponseConverter(mapper, mapper.getTypeFactory().constructType(type));
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) throws IOException {
                return RequestBody.create(MEDIA_TYPE, mapper.writeValueAsBytes(value));
            }
        };
    }

    static final class ResponseConverter implements Converter<ResponseBody, Object> {
        private final ObjectMapper mapper;
        private final JavaType type;

        ResponseConverter(ObjectMapper mapper, JavaType type) {
            this.mapper = mapper;
            this.type = type;
        }

        @Override
        public Object convert(ResponseBody value) throws IOException {
            try {
                String text = value.string();
                if (type.getRawClass() == String.class && !looksLikeJson(text)) {
                    return text;
                }
                JsonNode root = mapper.readTree(text);
                if (root == null || root.isMissingNode()) {
                    return null;
                }
                JsonNode codeNode = root.isObject() ? root.get("code") : null;
                if (codeNode != null) {
                    int code = codeNode.asInt();
                    if (code != 200) {
                        JsonNode msg = root.get("msg");
                        throw new APIException(code, msg == null || msg.isNull() ? null : msg.asText());
                    }
                }
                Class<?> raw = type.getRawClass();
                if (JsonNode.class.isAssignableFrom(raw)) {
                    return root;
                }
                if (ResponseWraper.class.isAssignableFrom(raw)) {
                    return mapper.readValue(mapper.treeAsTokens(root), type);
                }
                JsonNode body = codeNode != null ? root.get("body") : root;
                if (body == null || body.isNull()) {
                    return null;
                }
                if (raw == String.class) {
                    return body.isTextual() ? body.asText() : mapper.writeValueAsString(body);
                }
                if (raw == Object.class) {
                    return mapper.treeToValue(body, Object.class);
                }
                return mapper.readValue(mapper.treeAsTokens(body), type);
            } finally {
                value.close();
            }
        }

        private static boolean looksLikeJson(String text) {
            String t = text == null ? "" : text.trim();
            return t.startsWith("{") || t.startsWith("[") || t.startsWith("\"");
        }
    }
}
