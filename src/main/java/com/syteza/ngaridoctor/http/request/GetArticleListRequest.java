/*
 * Assembles the getArticlelist_v2 URL for an article list. The template holds {0}, {1}, {pubver}
 * and {docProfession} placeholders, which setPageStart and setOrganid fill, while the other
 * setters append extra query parameters. Every setter rewrites the single url string, so the
 * needed setters must run before getUrl, and any placeholder left unfilled is sent as literal
 * braces. getType supplies the pubver number from the current environment, and setOrganid reads
 * the logged-in doctor from AppSession.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.GetArticleListResponse;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;

import java.lang.reflect.Type;

/**
 * 获取文章列表
 */
public class GetArticleListRequest implements BaseRequest{
    public static final String REPLACE_REG = "{0}";
    public static final String REPLACE_ORGANID="{1}";
    public static final String REPLACE_PUB = "{pubver}";
    public String onlyorgan;

    private String url = Config.baseUrl+ "api.php/App/getArticlelist_v2?page="+ REPLACE_REG+"&organid="+REPLACE_ORGANID
            +"&from=app&pubver="+REPLACE_PUB+"&docProfession={docProfession}";

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Appends rather than replaces, so calling it twice leaves two catid parameters; a catId of 5
     * adds &catid=5.
     */
    public void setCatId(int catId){
        url = url + "&catid="+catId;
    }

    public void setPageStart(int pageStart){
        // Fills the page placeholder once: for pageStart 2 the query reads page=2, and later calls
        // find nothing to replace.
        url = url.replace(REPLACE_REG,Integer.toString(pageStart));
    }
    /**
     * Fills three placeholders at once, so the pubver and docProfession values are only set if
     * this method is called.
     */
    public void setOrganid(int organId){
        url = url.replace(REPLACE_ORGANID,Integer.toString(organId));
        url = url.replace(REPLACE_PUB,Integer.toString(GetArticleListRequest.getType()));
        // Walks the AppSession chain without null checks, so it throws NullPointerException if any
        // link returns null. A null organProfession reference becomes the text null through string
        // concatenation.
        url = url.replace("{docProfession}", ""+AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().organProfession);
    }
    /**
     * Develop and FEATURE1 both give 6, Test gives 2, FEATURE2 7, FEATURE3 8, PreRelease 9, Nnzhys
     * and Release 1, Operate 3, and anything else 0.
     */
    public static int getType(){
        int type = 0;
        switch (EnvironmentSwitcher.environment) {
            //开发
            case Develop:
                type = 6;
                break;
            case FEATURE1:
                type = 6;
                break;
            //测试
            case Test:
                type = 2;
                break;
            case FEATURE2:
                type = 7;
                break;
            case FEATURE3:
                type = 8;
                break;
            case PreRelease:
                type = 9;
                break;
            //生产
            case Nnzhys:
            case Release:
                type = 1;
                break;
            case Operate:
                type = 3;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }

    public void setTag(String tag){
        url = url + "&tag="+tag;
    }

    public void setTypeid(String typeId){
        url = url + "&typeid="+typeId;
    }

    public void setProfessionCode(String code){
        url = url + "&professionCode="+code;
    }

    public void setOnlyorgan(String onlyorgan){
        url = url + "&onlyorgan="+onlyorgan;
    }

    public void setTagId(String tagid){
        url = url + "&tagid="+tagid;
    }

    public void setDiseaseid(String diseaseid){
        url = url + "&diseaseid="+diseaseid;
    }

    public void setDocProfession(){
        String profession = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().profession;
    // Adds a second docProfession parameter taken from the doctor's profession field. It is
    // separate from the template parameter that setOrganid fills from organProfession.
    url=url+"&docProfession="+profession;
    }

    @Override
    public Type getResponseClass() {
        return GetArticleListResponse.class;
    }

    @Override
    public String getMethod() {
        return null;
    }

    @Override
    public String getServiceId() {
        return null;
    }
}
