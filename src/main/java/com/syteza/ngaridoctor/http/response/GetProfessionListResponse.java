/*
 * Extends ResponseWraper with GetProfessionListBody as its payload, which holds three lists:
 * ArticleProfession entries, and two ArticleTag lists for disease and tags.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.ArticleProfession;
import com.syteza.ngaridoctor.http.model.ArticleTag;

import java.io.Serializable;
import java.util.ArrayList;

public class GetProfessionListResponse extends ResponseWraper<GetProfessionListResponse.GetProfessionListBody> {

    public static class GetProfessionListBody implements Serializable {

        public ArrayList<ArticleProfession> profession;
        public ArrayList<ArticleTag> disease;
        public ArrayList<ArticleTag> tags;

    }



}
