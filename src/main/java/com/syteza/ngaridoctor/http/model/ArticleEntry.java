/*
 * Holds one article as public fields set by direct assignment: text, author, counters and video
 * data. toString renders a subset of them as text.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

public class ArticleEntry implements Serializable {
    public String adddate;
    public String addtime;
    public String adduser;
    public String author;
    public boolean beenliked;
    public int catid;
    public int click;
    public String content;
    /**
     * descibe and describe are two separate fields; setting one leaves the other unchanged.
     */
    public String descibe;
    public String describe;
    public String foros;
    public String golink;
    public String showtag;
    public String source;
    public String thumb;
    public int id;
    public int goodpoint;
    public String title;
    public int isvideo = 0;//0 普通文章
    public String videourl;

    @Override
    public String toString() {
        // Prints twelve of the twenty fields and leaves out adddate, adduser, beenliked, descibe,
        // golink, showtag, source and goodpoint. content is printed in full, so the string grows
        // with the article body.
        return "ArticleEntry{" +
                "addtime='" + addtime + '\'' +
                ", id=" + id +
                ", catid=" + catid +
                ", click=" + click +
                ", author='" + author + '\'' +
                ", content='" + content + '\'' +
                ", describe='" + describe + '\'' +
                ", foros='" + foros + '\'' +
                ", thumb='" + thumb + '\'' +
                ", title='" + title + '\'' +
                ", isvideo=" + isvideo +
                ", videourl='" + videourl + '\'' +
                '}';
    }
}
