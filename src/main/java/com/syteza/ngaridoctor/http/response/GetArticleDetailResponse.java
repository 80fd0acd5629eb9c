/*
 * Extends ResponseWraper typed to ArticleEntry and adds liked state, a goodpoint count, comments,
 * share links and tags beside it.
 */
package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.model.ArticleTag;
import com.syteza.ngaridoctor.http.model.CommentsModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetArticleDetailResponse extends ResponseWraper<ArticleEntry> {

    public boolean beenliked;

    public int goodpoint;

    public List<CommentsModel> comments;

    public Shareurl shareurl;

    public ArrayList<ArticleTag> tags;

    /**
     * Shareurl keeps one share string per channel: weixin, sms, and one for other channels.
     */
    public static class Shareurl implements Serializable {

        public String share_weixin;

        public String share_sms;

        public String share_other;


    }

}
