/*
 * Describes a request addressed by a full URL rather than by a service and method. getUrl returns
 * a fixed address under Config.baseUrl, while the response type, method and service id are all
 * null. The static getType turns the current EnvironmentSwitcher.environment into a small integer.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;

import java.lang.reflect.Type;

/**
 * 文章是否点赞
 */
public class GetArticleBeenlikedRequest implements BaseRequest {
    public static final String REPLACE_PUB = "{pubver}";
    public  static final String REPLACE_ORGANID="{1}";

    /**
     * Built once per instance from Config.baseUrl at construction. Nothing here appends
     * parameters, so the URL ends with a bare question mark.
     */
    public String url = Config.baseUrl + "api.php/App/beenliked?";

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return null;
    }

    @Override
    public String getServiceId() {
        return null;
    }

    /**
     * Uses the same environment-to-number mapping as GetArticleListRequest.getType. For example,
     * Test yields 2 and any unlisted environment falls through to 0.
     */
    public static int getType() {
        int type = 0;
        switch (EnvironmentSwitcher.environment) {
            //开发
            case Develop:
                type = 6;
                break;
            case FEATURE1:
                type = 6;
                break;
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


}
