/*
 * Extends ResponseWraper typed to a list of ArticleEntry and adds a separate ArticleProfession
 * list.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.model.ArticleProfession;

import java.util.ArrayList;

public class GetArticleListResponse extends ResponseWraper<ArrayList<ArticleEntry>> {

    public ArrayList<ArticleProfession> profession;

}
