package com.syteza.ngaridoctor.patient;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The JSON service ARouter needs for withObject(...) and for the @Autowired object fields it
 * injects (the ranking passed to the doctor homepage, the members of a follow-up chat).
 */
@Route(path = "/patient/jsonservice")
public class JsonSerializationService implements SerializationService {
    private final Gson gson = new Gson();

    @Override
    public void init(Context context) {
    }

    @Override
    public <T> T json2Object(String input, Class<T> clazz) {
        return gson.fromJson(input, clazz);
    }

    @Override
    public String object2Json(Object instance) {
        return gson.toJson(instance);
    }

    @Override
    public <T> T parseObject(String input, Type clazz) {
        return gson.fromJson(input, clazz);
    }
}
