/*
 * Wraps one shared Jackson ObjectMapper set up for lenient input (single quotes, unquoted names,
 * leading zeros, control characters, unknown properties ignored) and a fixed date layout, and
 * offers conversion helpers that swallow errors. getInstance lazily builds the single instance,
 * whose constructor creates the static mapper and registers SuperDateDeserializer; every helper
 * reads and writes through that mapper. The object readers return null on failure, while
 * parseList, getHashMap and listToJsonArray return an empty list, map or string instead.
 */
package com.syteza.ngaridoctor.utils;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class JsonParse {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile JsonParse mInstance = null;

    /**
     * Static but assigned in the constructor, so it is null until getInstance has run once.
     */
    private static ObjectMapper objectMapper;

    protected JsonParse() {
        objectMapper = new ObjectMapper();
        SuperDateDeserializer.regist(objectMapper);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        objectMapper.setDateFormat(dateFormat);
        objectMapper.configure(com.fasterxml.jackson.core.JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
        objectMapper.configure(com.fasterxml.jackson.core.JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        objectMapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
        objectMapper.configure(JsonParser.Feature.ALLOW_NUMERIC_LEADING_ZEROS, true);
        // Bean properties are written in alphabetical order, which keeps the output field order
        // stable.
        objectMapper.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        objectMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);
        objectMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        objectMapper.configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, true);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // An empty string read where an object is expected becomes null instead of an error.
        objectMapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
    }

    public static JsonParse getInstance() {
        if (mInstance == null) {
            synchronized (JsonParse.class) {
                if (mInstance == null) {
                    mInstance = new JsonParse();
                }
            }
        }
        // The date format is replaced on every call, so a format set through jsonMapper() is reset
        // the next time getInstance runs.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        objectMapper.setDateFormat(dateFormat);
        return mInstance;
    }

    public ObjectMapper jsonMapper() {
        return objectMapper;
    }

    public JsonFactory getJsonFactory() {
        return objectMapper.getFactory();
    }

    /**
     * Any exception, including malformed JSON or a type mismatch, is printed and null returned.
     */
    public <T> T getObjectFromJson(String json, Class<T> cls) {
        T t = null;
        try {
            t = objectMapper.readValue(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Only IOException is caught; it is logged with the target type and null returned.
     */
    public <T> T getObjectFromJson(File file, Class<T> cls) {
        T t = null;
        try {
            t = objectMapper.readValue(file, cls);
        } catch (IOException e) {
            Log.e("json", "read json failed! type = " + cls.toString());
            t = null;
        }
        return t;
    }

    public String getJsonFromObject(Object obj) {
        String jsString = null;
        try {
            jsString = objectMapper.writeValueAsString(obj);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsString;
    }

    /**
     * Converts obj to a tree and collects each child's text into a JSON array string. A bean with
     * a = 1 and b = "x" gives ["1","x"], in alphabetical property order. Nested objects and arrays
     * give empty text, because asText on container nodes returns an empty string.
     */
    public String getValueArray(Object obj) {
        JsonNode rootNode = objectMapper.convertValue(obj, JsonNode.class);
        Iterator<JsonNode> ite = rootNode.elements();
        JSONArray json = new JSONArray();
        while (ite.hasNext()) {
            JsonNode temp = ite.next();
            json.put(temp.asText());
        }
        return json.toString();
    }

    public String getValue(String json, String key) {
        String value = null;
        JsonNode root;
        try {
            root = objectMapper.readTree(json);
            // path returns a missing node rather than null, so an absent key yields an empty
            // string, while a parse failure leaves null.
            value = root.path(key).asText();
            root = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    public JsonNode getNodeValue(String json, String key) {
        JsonNode root = null;
        try {
            root = objectMapper.readTree(json);
            // get returns null for an absent key, so null means either a missing key or unparsable
            // JSON.
            root = root.get(key);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * 解析列表对象
     */
    public <T> List<T> parseList(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            // The full ArrayList<cls> type is needed because the erased Class alone would make
            // Jackson produce maps instead of cls objects.
            CollectionType type = objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, cls);
            return objectMapper.readValue(json, type);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public <K, V> HashMap<K, V> getHashMap(String json, Class<? extends Map> cls, Class<K> k, Class<V> v) {
        if (TextUtils.isEmpty(json)) {
            return new HashMap<K, V>();
        }
        try {
            // k and v set the key and value types so values come back as v objects rather than
            // generic maps.
            MapType type = objectMapper.getTypeFactory().constructMapType(cls, k, v);
            return objectMapper.readValue(json, type);
        } catch (Exception e) {
            return new HashMap<K, V>();
        }
    }

    public <T> String listToJsonArray(List<T> list) {
        // The empty string also signals a serialization error; DicItemIndex.saveItems checks for
        // it to skip saving.
        if (list == null || list.isEmpty()) {
            return "";
        }
        try {
            return objectMapper.writeValueAsString(list);
        } catch (Exception e) {
            return "";
        }
    }

    public void serialize(Object obj) {
        try {
            // Writes UTF-8 JSON to standard output. Pretty printing applies only if INDENT_OUTPUT
            // is enabled on the mapper, which the constructor does not do. Processing errors are
            // dropped silently, and other IO errors are printed.
            JsonGenerator g = objectMapper.getFactory().createGenerator(System.out, JsonEncoding.UTF8);
            if (objectMapper.isEnabled(SerializationFeature.INDENT_OUTPUT)) {
                g.useDefaultPrettyPrinter();
            }
            objectMapper.writeValue(g, obj);
        } catch (JsonProcessingException ex) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The constructor above does not register this deserializer, so the shared mapper uses it only
     * where it is attached separately.
     */
    public static class NullStringDeSerializer extends JsonDeserializer<String> implements Serializable {

        @Override
        public String deserialize(JsonParser p, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // When p.getText() is empty, or equals "null" ignoring case (for example "NULL"), the result
            // is ""; otherwise p.getText() is returned unchanged.
            if (TextUtils.isEmpty(p.getText())) {
                return "";
            } else if ("null".equals(p.getText().toLowerCase())) {
                return "";
            } else {
                return p.getText();
            }
        }

    }
}
