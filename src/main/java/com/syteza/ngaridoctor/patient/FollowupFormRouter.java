/*
 * Routes a follow-up plan's attached content to the matching screen. A single form opens its
 * published web page, and a single article opens the article detail route. Image-only content does
 * nothing, and any other mix is gathered into a list that FindMoreActivity shows. Form and article
 * details come from asynchronous HTTP calls whose failures are ignored, so a failed call simply
 * opens no screen. countFilled counts the loose ids, and the three hasExtraContent overloads apply
 * one shared test to three plan types.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.GetArticleDetailRequest;
import com.syteza.ngaridoctor.http.request.GetAssessByAssessId;
import com.syteza.ngaridoctor.http.response.FollowupFormBodyResponse;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;

import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.FollowSchedule;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 随访附加内容（表单、文章、图片）的跳转处理
 */

public class FollowupFormRouter {
    /**
     * The form and article tests run before onlyImage, so a map flagged both onlyForm and
     * onlyImage opens the form. extraMap must be non-null, because every branch reads its flags.
     */
    public static void routeFollowup(final Context context, FollowModulePlan.ExtraMap extraMap, final String formId, final String articleId) {

        // A form opens directly in two cases: when the map is flagged nothing and only formId is
        // set, or when the map itself says it holds only a form.
        if ((!StringUtils.isEmpty(formId) && extraMap.nothing && StringUtils.isEmpty(articleId)) || (!extraMap.nothing && extraMap.onlyForm)) {
            GetAssessByAssessId getAssessByAssessId = new GetAssessByAssessId();
            getAssessByAssessId.formId = formId;
            // A form in the map's own list takes precedence over the formId argument.
            if(CollectionUtils.isNotEmpty(extraMap.formList)){
                getAssessByAssessId.formId = extraMap.formList.get(0).id;
            }
            JsonHttpUtil.postRequest(getAssessByAssessId, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable object) {
                    FollowupFormBodyResponse response = (FollowupFormBodyResponse)object;
                    // The publish address returned for the form is opened in the web view with an
                    // empty title.
                    String url = response.body.getPublishAddress();
                    WebViewActivity.start(context,url,"");
                }
            }, new JsonHttpUtil.FailCallback() {
                // Failures are swallowed, so nothing opens and the user gets no message.
                @Override
                public void onFail(int code, String msg) {

                }
            });
        } else if ((!StringUtils.isEmpty(articleId) && extraMap.nothing && StringUtils.isEmpty(formId)) || (!extraMap.nothing && extraMap.onlyArticle)) {
            GetArticleDetailRequest request = new GetArticleDetailRequest();
            // articleId wins. Otherwise the first listed article is used, which needs articleList
            // to be non-empty whenever onlyArticle is set.
            if(!StringUtils.isEmpty(articleId)){
                request.setParam(articleId);
            } else {
                request.setParam(extraMap.articleList.get(0).id);
            }
            request.setDoctoID(AppSession.doctorId);
            JsonHttpUtil.getRequest(request, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable object) {
                    GetArticleDetailResponse response = (GetArticleDetailResponse)object;
                    // Opens the article detail route through ARouter, passing the fetched body and
                    // BottomType.None as extras.
                    ARouter.getInstance().build("/article/articleDetaile").withSerializable("articleentry", response.body)
                            .withSerializable("bottomType", BottomType.None).navigation(context);
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int code, String msg) {

                }
            });
        } else if (extraMap.onlyImage) {
            // 仅有图片时不跳转
        } else {
            // Mixed content: each listed form and article entry is tagged with its type in place,
            // so the caller's entry objects are modified. An image reminder entry is then appended
            // when needImage is 1.
            final ArrayList<FollowModulePlan.ExtraEntity> extras = new ArrayList<>();
            if(CollectionUtils.isNotEmpty(extraMap.formList)){
                for(FollowModulePlan.ExtraEntity tmpFormEntity : extraMap.formList){
                    tmpFormEntity.mType = FollowModulePlan.ExtraType.Form;
                    extras.add(tmpFormEntity);
                }
            }
            if(CollectionUtils.isNotEmpty(extraMap.articleList)){
                for(FollowModulePlan.ExtraEntity tmpArticleEntity:extraMap.articleList){
                    tmpArticleEntity.mType = FollowModulePlan.ExtraType.Article;
                    extras.add(tmpArticleEntity);
                }
            }
            if (extraMap.needImage == 1) {
                FollowModulePlan.ExtraEntity tmpImageEntity = new FollowModulePlan.ExtraEntity();
                tmpImageEntity.mType = FollowModulePlan.ExtraType.Image;
                tmpImageEntity.title = "提醒患者上传图片";
                extras.add(tmpImageEntity);
            }
            // With the map flagged nothing but both loose ids set, both titles are fetched in
            // parallel and the screen opens only after both succeed. The two callbacks share
            // extras, and whichever finishes second sees two items and starts FindMoreActivity.
            if(extraMap.nothing && (!StringUtils.isEmpty(formId) && !StringUtils.isEmpty(articleId))) {
                //article也不为空,把article展示出来
                if (!StringUtils.isEmpty(formId)) {
                    //根据formId获得formTitle
                    GetAssessByAssessId formRequest = new GetAssessByAssessId();
                    formRequest.formId = formId;
                    JsonHttpUtil.postRequest(formRequest, new JsonHttpUtil.SuccessCallback() {
                        @Override
                        public void onSuccess(Serializable object) {
                            FollowupFormBodyResponse tmp = (FollowupFormBodyResponse) object;
                            FollowModulePlan.ExtraEntity tmpFormEntity = new FollowModulePlan.ExtraEntity();
                            tmpFormEntity.mType = FollowModulePlan.ExtraType.Form;
                            tmpFormEntity.title = tmp.body.getAssessName();
                            tmpFormEntity.id = formId;
                            // Both ids were checked non-empty above, so count is 2 in this path.
                            int count = countFilled(articleId,formId);
                            // Inserting at index 0 keeps the form first. If the article arrived
                            // earlier, [article] becomes [form, article], the size is 2, and the
                            // screen starts here.
                            extras.add(0,tmpFormEntity);
                            if(count == 2 && extras.size() == count){
                                FindMoreActivity.start(context, extras, extraMap.followupFormChanged);
                            }
                        }
                    }, new JsonHttpUtil.FailCallback() {
                        @Override
                        public void onFail(int code, String msg) {
                        }
                    });
                }
                if (!StringUtils.isEmpty(articleId)) {
                    GetArticleDetailRequest request = new GetArticleDetailRequest();
                    request.setParam(articleId);
                    request.setDoctoID(AppSession.doctorId);
                    JsonHttpUtil.getRequest(request, new JsonHttpUtil.SuccessCallback() {
                        @Override
                        public void onSuccess(Serializable object) {
                            GetArticleDetailResponse tmp = (GetArticleDetailResponse) object;
                            FollowModulePlan.ExtraEntity tmpArticleEntity = new FollowModulePlan.ExtraEntity();
                            tmpArticleEntity.mType = FollowModulePlan.ExtraType.Article;
                            tmpArticleEntity.title = ((ArticleEntry) tmp.body).title;
                            tmpArticleEntity.id = articleId;
                            // If the form arrived first, len is 1 and the article goes to index 1,
                            // giving [form, article] and starting the screen. If the article
                            // arrived first, len is 0, the list becomes [article], and the form
                            // callback starts the screen.
                            int len = extras.size();
                            int count = countFilled(articleId,formId);
                            // The article is appended only when extras holds at most one item
                            // at that moment.
                            if (count == 2 && len <= 1) {
                                extras.add(len, tmpArticleEntity);
                                if(extras.size() == count) {
                                    FindMoreActivity.start(context, extras, extraMap.followupFormChanged);
                                }
                            }

                        }
                    }, new JsonHttpUtil.FailCallback() {
                        @Override
                        public void onFail(int code, String msg) {
                        }
                    });
                }

            } else {
                // Otherwise the collected list is shown as is, with no network call.
                FindMoreActivity.start(context, extras, extraMap.followupFormChanged);
            }
        }
    }

    /**
     * Returns how many of the two ids are non-empty, from 0 to 2.
     */
    public static int countFilled(String articleId,String formId){
        int ret = 0;
        if(!StringUtils.isEmpty(articleId)){
            ret+=1;
        }
        if(!StringUtils.isEmpty(formId)){
            ret +=1;
        }
        return ret;
    }

    public static boolean hasExtraContent(FollowModulePlan followModulePlan) {
        // && binds tighter than ||, so this is true when the map isn't flagged nothing, or when it
        // is but formId or articleId is set. It is false only for a nothing map with both ids
        // empty.
        return  followModulePlan.extraMap.nothing && (!StringUtils.isEmpty(followModulePlan.formId)
               ||!StringUtils.isEmpty(followModulePlan.articleId))
                || !followModulePlan.extraMap.nothing;
    }
    /**
     * Same test as above, applied here to FollowPlan and below to FollowSchedule.
     */
    public static boolean hasExtraContent(FollowPlan followPlan) {
        return followPlan.extraMap.nothing && (!StringUtils.isEmpty(followPlan.formId)
                ||!StringUtils.isEmpty(followPlan.articleId))
                || !followPlan.extraMap.nothing;
    }
    public static boolean hasExtraContent(FollowSchedule followSchedule) {
        return followSchedule.extraMap.nothing && (!StringUtils.isEmpty(followSchedule.formId)
                ||!StringUtils.isEmpty(followSchedule.articleId))
                || !followSchedule.extraMap.nothing;
    }
}
