/*
 * Chat row that shows a consultation summary card: patient name, avatar, age and sex, description,
 * a diagnosis name and up to eight attachment thumbnails laid out over two rows of four.
 * onSetUpView parses a Detail object from the JSON parameter in the message URI. It keeps that
 * object in mDetail while its id equals the busId attribute, then fills the text views and calls
 * loadImages. loadImages places image IDs first and PDF IDs after them, and builds allDoc so that
 * each thumbnail's position tag indexes its own entry for the photo viewer.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.hintview.HintDrawable;
import com.android.sys.utils.CollectionUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.DocTag;
import com.hyphenate.easeui.ui.PhotoViewViewpagerActivity;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.cdr.Detail;

import java.util.ArrayList;
import java.util.List;

public class EaseConsultDetailChatRow extends EaseChatRow {

    private TextView tvdescription;
    private TextView tvagesex;
    private TextView tvdiagianName;
    private TextView tvpatientname;
    private ViewGroup mImagesParent1;
    private ViewGroup mImagesParent2;
    /**
     * Viewer entries rebuilt on each loadImages call, images first and then PDFs, in the same
     * order as the tag_position values set on the thumbnails.
     */
    private List<DocTag> allDoc;
    /**
     * File IDs taken from mDetail. Image IDs are turned into URLs on apiUrl, while PDF IDs are
     * passed to the viewer as plain strings.
     */
    private List<Integer> imgUrl;
    private List<Integer> pdfUrl;
    private String bussType;
    private ImageView ivPatientPhoto;
    private Detail mDetail;
    EMTextMessageBody mEMTextMessageBody;

    public EaseConsultDetailChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(
                message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_detail :
                        R.layout.ease_row_detail_send,
                this);
    }

    @Override
    protected void onFindViewById() {
        tvdescription = (TextView) findViewById(R.id.tv_description);
        tvdiagianName = (TextView) findViewById(R.id.tv_diagianName);
        tvagesex = (TextView) findViewById(R.id.tv_age_sex);
        tvpatientname = (TextView) findViewById(R.id.tv_patientname);
        mImagesParent1 = (ViewGroup) findViewById(R.id.imags_parent1);
        mImagesParent2 = (ViewGroup) findViewById(R.id.imags_parent2);
        ivPatientPhoto = (ImageView) findViewById(R.id.iv_patient_photo);
        ivPatientPhoto.setBackground(null);
    }

    /**
     * 加载病情描述图片
     */
    private void loadImages() {
        boolean imageHasData = CollectionUtils.isNotEmpty(imgUrl);
        boolean pdfHasData = CollectionUtils.isNotEmpty(pdfUrl);
        // filterImgSize and filterPdfSize are each list's size capped at 8, and imageSize is their
        // sum, which decides whether the second row is needed. Example: 10 images and 3 PDFs give
        // 8, 3 and 11.
        int filterImgSize = 0;
        int filterPdfSize = 0;
        int imageSize = 0;
        if (imageHasData) {
            final int maxCount = 8;
            if (imgUrl.size() > maxCount) {
                filterImgSize = maxCount;
            } else {
                filterImgSize = imgUrl.size();
            }

            imageSize += filterImgSize;
        }

        if (pdfHasData) {
            final int maxCount = 8;
            if (pdfUrl.size() > maxCount) {
                filterPdfSize = maxCount;
            } else {
                filterPdfSize = pdfUrl.size();
            }
            imageSize += filterPdfSize;
        }
        // With no attachments both rows are hidden and the method returns before allDoc is
        // rebuilt.
        if (!imageHasData && !pdfHasData) {
            mImagesParent1.setVisibility(View.GONE);
            mImagesParent2.setVisibility(View.GONE);
            return;
        } else {
            mImagesParent1.setVisibility(View.VISIBLE);
            // Each row holds four slots, so the second row is shown only when more than four
            // thumbnails are counted. For example, 3 images plus 2 PDFs give 5.
            if (imageSize > 4) {
                mImagesParent2.setVisibility(View.VISIBLE);
            } else {
                mImagesParent2.setVisibility(View.GONE);
            }
        }

        allDoc = new ArrayList<>();
        // One listener serves every thumbnail. It reads the clicked view's tag_position and opens
        // the viewer on that index of allDoc.
        ClickListener clickListener = new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                int index = (Integer) v.getTag(R.id.tag_position);
                PhotoViewViewpagerActivity.startActivity(getContext(), allDoc, index, false);
            }
        };
        // Images fill slots 0 to 3 of the first row and then slots 0 to 3 of the second. Each
        // ViewGroup must therefore hold at least four ImageView children.
        for (int i = 0; i < filterImgSize; i++) {
            ImageView iv = i < 4 ? (ImageView) mImagesParent1.getChildAt(i) :
                    (ImageView) mImagesParent2.getChildAt(i - 4);
            int fileid = imgUrl.get(i);
            iv.setTag(R.id.tag_position, i);
            iv.setOnClickListener(clickListener);
            iv.setVisibility(View.VISIBLE);
            // The viewer gets the RawImage-size URL, while the thumbnail below loads the smaller
            // Image size, cropped and sized to 160 by 160 pixels, with the male patient drawable
            // on error.
            allDoc.add(new DocTag(0, Config.apiUrl + fileid + SysImageSizeConfig.RawImage.toString()));

            Glide.with(AppBootstrap.getInstance().getContext())
                    .load(Config.apiUrl + Integer.toString(fileid) + SysImageSizeConfig.Image.toString())
                    .centerCrop()
                    .override(160, 160)
                    .error(R.drawable.ease_patient_male).into(iv);
        }

        // PDFs only fill what the images leave of the eight slots, so with eight images no PDF is
        // shown. Example: 3 images and 2 PDFs give fileCount 5 and filterCount 2. The PDFs then
        // take index 3 in the first row and, for i = 1, child 4 - (5 - 1) = 0 of the second row.
        if (filterImgSize < 8) {
            int fileCount = 8 - filterImgSize;
            int filterCount = fileCount < filterPdfSize ? fileCount : filterPdfSize;
            for (int i = 0; i < filterCount; i++) {
                int index = filterImgSize + i;
                ImageView iv = index < 4 ? (ImageView) mImagesParent1.getChildAt(index) :
                        (ImageView) mImagesParent2.getChildAt(4 - (fileCount - i));
                iv.setVisibility(View.VISIBLE);
                // index equals allDoc's size before the add below, so the tag points at the DocTag
                // added for this slot.
                iv.setTag(R.id.tag_position, index);
                int pdfId = pdfUrl.get(i);
                // PDF entries are type 1 and carry only the ID. The slot shows the fixed ease_pdf
                // icon instead of a preview.
                allDoc.add(new DocTag(1, "" + pdfId));
                iv.setImageResource(R.drawable.ease_pdf);
                iv.setOnClickListener(clickListener);
            }
        }

    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        // The body is cast to a text body, and its text is used only for logging when parsing
        // fails.
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();
        String id = message.getStringAttribute("busId","");
        // The JSON is parsed again only when nothing is cached or the cached Detail's id, as a
        // string, differs from the busId attribute, which is empty when absent.
        if (mDetail == null || !(mDetail.getId() + "").equals(id)) {
            Uri uri = MessageTxtImageUtils.getUri(this.message);
            mDetail = JsonParse.getInstance().getObjectFromJson(
                    MessageTxtImageUtils.getJsonParam(uri), Detail.class);
            String jsonParam = MessageTxtImageUtils.getJsonParam(uri);
            Log.i(TAG, "onSetUpView: busId = "+id);
        }
        // If the JSON did not parse, the raw text is logged and the views are cleared.
        if (mDetail == null) {
            LogUtils.e(mEMTextMessageBody.getMessage());
            tvpatientname.setText("");
            tvagesex.setText("");
            tvdescription.setText("");
            tvdiagianName.setText("");
            ivPatientPhoto.setImageDrawable(null);
            mImagesParent1.setVisibility(View.GONE);
            mImagesParent2.setVisibility(View.GONE);
            return;
        }
        // loadImages reads these two fields, so they must be assigned before it runs.
        imgUrl = mDetail.getImgUrl();
        pdfUrl = mDetail.getPdfUrl();
        loadImages();

        tvpatientname.setText(mDetail.getName());

        String desc = mDetail.getDesc();
        int color = Color.parseColor("#222222");
        int consultationColor = Color.parseColor("#969696");

        // The row's context must be a SysFragmentActivity, which supplies the rounded-corner
        // transformation for the avatar. Any other context makes this cast throw
        // ClassCastException.
        SysFragmentActivity activity = (SysFragmentActivity) context;
        com.android.sys.component.hintview.RoundedCornerTransformation transformation = activity.getGlideRoundTransforms();

        // The placeholder shows the first character of the name. An empty or missing name gets
        // no placeholder.
        String patientName = mDetail.getName();
        HintDrawable hintDrawable = TextUtils.isEmpty(patientName) ? null
                : HintDrawable.rounded(patientName.substring(0, 1));
        // The avatar URL is apiUrl plus patPhoto plus the DoctorAvatar size suffix, and all cached
        // forms are kept on disk.
        Glide.with(AppBootstrap.getInstance().getContext())
                .load(Config.apiUrl + mDetail.patPhoto + SysImageSizeConfig.DoctorAvatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(transformation)
                .placeholder(hintDrawable)
                .into(ivPatientPhoto);

        tvdiagianName.setText(mDetail.getDiagianName());

        // busType defaults to 2 when absent, so a message without it hides the diagnosis-name
        // block. Only values other than 2, 3 and 7 show it.
        bussType = message.getStringAttribute("busType", "2");
        if (bussType.equals("2") || bussType.equals("7") || bussType.equals("3")) {
            findViewById(R.id.diagianName_layout).setVisibility(GONE);
        } else {
            findViewById(R.id.diagianName_layout).setVisibility(VISIBLE);
        }

        // A null description becomes a single space rather than null.
        if (desc == null) {
            desc = " ";
        }
        tvdescription.setText(desc);

        // Sex code 1 appends 男 and code 2 appends 女, while anything else leaves only the age. For
        // example, age 30 with code 2 shows 30岁 女.
        String mpiId = mDetail.getSex();
        if (!TextUtils.isEmpty(mpiId) && "1".equals(mpiId)) {
            tvagesex.setText(mDetail.getAge() + "岁 " + "男");
        } else if (!TextUtils.isEmpty(mpiId) && "2".equals(mpiId)) {
            tvagesex.setText(mDetail.getAge() + "岁 " + "女");
        } else {
            tvagesex.setText(mDetail.getAge() + "岁");
        }

    }

    @Override
    protected void onBubbleClick() {

    }

}
