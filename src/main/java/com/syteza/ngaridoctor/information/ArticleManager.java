package com.syteza.ngaridoctor.information;

/**
 * One holder for the article lists. IndustryArticleFragment resets it before each first-page
 * load; it keeps no list state of its own, so a reset leaves the next load to start afresh.
 */
public class ArticleManager {
    private static final ArticleManager instance = new ArticleManager();

    public static ArticleManager getInstance() {
        return instance;
    }

    public void reset() {
    }
}
