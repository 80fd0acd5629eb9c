/*
 * Carries an article to bookmark for the saveInfoCollection call on eh.informationService, as a
 * SaveInfo object and then a Shareurl object in that written order, and declares Boolean as the
 * reply Type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.lang.reflect.Type;

//<editor-fold desc="informationService.saveInfoCollection ">

/**
 * Method: saveInfoCollection
 * Description: 信息收藏
 */
@JsonPropertyOrder({"info", "urls"})
public class SaveInfoCollection implements BaseRequest {


    /**
     * info : {"title":"测试","thumb":"url","describes":"测试一下","star":0,"addTime":1505289779000,"goLink":"url","click":10,"showTag":"综合"}
     */

    public SaveInfo info;
    public GetArticleDetailResponse.Shareurl urls;

    @Override
    public Type getResponseClass() {
        return  Boolean.class;
    }

    @Override
    public String getMethod() {
        return "saveInfoCollection";
    }

    @Override
    public String getServiceId() {
        return "eh.informationService";
    }

    @Override
    public String getUrl() {
        return null;
    }


    // Nested payload holding the article's fields. It has no @JsonPropertyOrder, so Jackson writes
    // these public fields in its default order.
    public static class SaveInfo implements Serializable {
        /**
         * title : 测试
         * thumb : url
         * describes : 测试一下
         * star : 0
         * addTime : 1505289779000
         * goLink : url
         * click : 10
         * showTag : 综合
         */

        public String title;
        public String thumb;
        public String describes;
        public int star;
        /**
         * addTime is a String even though the example shows a bare number, so numeric values must
         * be given as text.
         */
        public String addTime;
        public String goLink;
        public int click;
        public String showTag;
        /**
         * These three are absent from the example; being ints, they are sent as 0 unless set.
         */
        public int doctorId;
        public int informationId;
        public int isVideo;
    }


}
//</editor-fold>
