/*
 * Shows an image that travels as a text message whose body starts with "img:", and uploads the
 * picture itself before sending. A new outgoing row has the body "img:" and no uploadState;
 * onSetUpView then calls upload, which posts the compressed local file and reports through
 * UploadCallback. The callback is kept in UploadCallbackHashMap by message id, so a row rebuilt
 * for the same message reattaches to it and keeps showing progress. On success the placeholder is
 * removed from the conversation and a new "img:<fileId>" message is sent; on failure uploadState
 * becomes serverFail and the status view offers a resend.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.compress.image.ImageCompressor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.adapter.EaseMessageAdapter;
import com.hyphenate.easeui.controller.UploadCallbackHashMap;
import com.hyphenate.easeui.model.DocTag;
import com.hyphenate.easeui.model.FileMetaRecord;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.ui.PhotoViewViewpagerActivity;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直接发送图片
 */
public class EaseChatRowTextImage extends EaseChatRow {

    protected ImageView imageView;

    protected ImageView iv_userhead;
    /**
     * Set while this row starts or watches an upload; the callback clears it when the upload ends.
     */
    public UploadCallback mUploadCallback;


    /**
     * 160 dp converted to pixels; Glide's override bounds every thumbnail to this square, so large
     * photos are decoded small.
     */
    int mImageMaxSize = DisplayUtils.dpToPx(160.0F);


    public EaseChatRowTextImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // Received and sent images use different layouts.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_picture : R.layout.ease_row_sent_picture,
                this);
    }

    @Override
    protected void onFindViewById() {
        percentageView = (TextView) findViewById(R.id.percentage);
        // The percentage starts at 98%; received rows hide it in onSetUpView, and sent rows
        // overwrite it from the upload or from the message status.
        updateProgress(98);
        imageView = (ImageView) findViewById(R.id.image);
        iv_userhead = (ImageView) findViewById(R.id.iv_userhead);
    }

    @Override
    protected void onUpdateView() {
        // Redraws every row through the adapter, not just this one.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    protected void onSetUpView() {
        EMTextMessageBody body = (EMTextMessageBody) message.getBody();
        LogUtils.e("id" + message.getMsgId() + " 内容" + body.getMessage());
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            progressBar.setVisibility(View.GONE);
            percentageView.setVisibility(View.GONE);
            // The default image is set first, so a reused view does not keep the previous picture
            // while Glide loads or when the URL is empty.
            imageView.setImageResource(R.drawable.ease_default_image);
            String fullImageUrl = MessageTxtImageUtils.getFullImageUrl(body);
            LogUtils.e(fullImageUrl);
            if (!TextUtils.isEmpty(fullImageUrl)) {
                Glide.with(context.getApplicationContext())
                        .load(fullImageUrl + SysImageSizeConfig.ChatImage)
                        .override(mImageMaxSize, mImageMaxSize)
                        .placeholder(R.drawable.ease_default_image)
                        .error(R.drawable.ease_default_image)
                        .into(imageView);
            }
            // Received rows stop here; the resend click, the upload and the status handling below
            // apply only to sent messages.
            return;
        } else {
            String localPath = MessageTxtImageUtils.getImagePath(message);
            File localFile = new File(localPath);
            // The local file is preferred while it still exists; otherwise the uploaded copy is
            // fetched from the server without disk caching.
            if (!TextUtils.isEmpty(localPath) && localFile.exists()) {
                Glide.with(context.getApplicationContext())
                        .load(new File(localPath))
                        .override(mImageMaxSize, mImageMaxSize)
                        .placeholder(R.drawable.ease_default_image)
                        .error(R.drawable.ease_default_image)
                        .into(imageView);
            } else {
                Glide.with(context.getApplicationContext())
                        .load(MessageTxtImageUtils.getFullImageUrl(body) + SysImageSizeConfig.ChatImage)
                        .override(mImageMaxSize, mImageMaxSize)
                        .placeholder(R.drawable.ease_default_image)
                        .error(R.drawable.ease_default_image)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
            }
        }
        // Attaches the resend listener on a later pass of the view's message queue, after setup
        // has finished.
        post(new Runnable() {
            @Override
            public void run() {
                setStatusClick();
            }
        });

        final String uploadState = message.getStringAttribute("uploadState", "");
        // The body "img:" with no uploadState means the picture was never uploaded, so the row
        // starts the upload itself; any state, even "start", means an upload was begun before.
        if (body.getMessage().equals("img:") && TextUtils.isEmpty(uploadState)) {
            mUploadCallback = upload(message, this, (EaseMessageAdapter) getAdapter());
        } else {
            // A callback still registered under this message id means an upload is running, so the
            // row reattaches to it; otherwise the status is drawn from the message and its
            // uploadState.
            mUploadCallback = UploadCallbackHashMap.getInstance().get(message.getMsgId());
            LogUtils.e(mUploadCallback + message.status().toString() + "  " + body.getMessage());
            if (mUploadCallback != null) {
                mUploadCallback.onAttachedToWindow(this, (EaseMessageAdapter) getAdapter());
            } else {
                handleImageTextMessage();
            }
        }
    }

    @Override
    protected void onBubbleClick() {
        final String uploadState = message.getStringAttribute("uploadState", "");
        EaseMessageAdapter easeMessageAdapter = ((EaseMessageAdapter) adapter);
        EMMessage[] messages = easeMessageAdapter.getMesages();
        // Index of the tapped image among image messages only; it stays 0 if the tapped message is
        // not found.
        int current = 0;
        ArrayList<DocTag> tags = new ArrayList<>();
        if (messages != null && messages.length > 0) {
            for (int i = 0; i < messages.length; i++) {
                // This local variable shadows the field; the field is reached as this.message
                // below.
                EMMessage message = messages[i];
                if (message.getType() == EMMessage.Type.TXT) {
                    EMTextMessageBody body = (EMTextMessageBody) message.getBody();
                    boolean image = MessageTxtImageUtils.isImage(body);
                    if (image) {
                        String content = body.getMessage();
                        // For example, "img:abc" splits into two parts, so the remote raw image is
                        // used; "img:" splits into one part because String.split drops trailing
                        // empty strings, so the local path is used.
                        String split[] = content.split(":");
                        String url = "";
                        if (split.length == 2 && StringUtils.isValid(split[1])) {
                            url = MessageTxtImageUtils.getFullImageUrl(body) + SysImageSizeConfig.RawImage.toString();
                        } else {
                            url = MessageTxtImageUtils.getImagePath(message);
                        }

                        tags.add(new DocTag(0, url));
                        // This matches only if the adapter holds the very same message object as
                        // this row.
                        if (message == this.message) {
                            current = tags.size() - 1;
                        }
                    }
                }
            }
        }
        // Nothing opens when no image messages were found.
        if (CollectionUtils.isNotEmpty(tags)) {
            PhotoViewViewpagerActivity.startActivity(getContext(), tags, current, true);
        }
    }

    /**
     * Values outside 0..100 are ignored; showing a percentage also hides the failure icon.
     */
    public void updateProgress(int progress) {
        if (progress >= 0 && progress <= 100) {
            if (percentageView != null) {
                percentageView.setVisibility(View.VISIBLE);
                percentageView.setText(progress + "%");
            }
            if (statusView != null) {
                statusView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the failure icon, which setStatusClick turns into a resend button.
     */
    public void onFail() {
        progressBar.setVisibility(View.INVISIBLE);
        if (percentageView != null) {
            percentageView.setVisibility(View.INVISIBLE);
        }
        if (statusView != null) {
            statusView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Upload listener that can outlive the row. The row and the adapter are held weakly, and
     * onAttachedToWindow swaps in a rebuilt row. progress keeps the last percentage shown, so a
     * row that reattaches starts from the same value.
     */
    public static class UploadCallback extends RequestCallBack<String> {

        public EMMessage mEMMessage;
        WeakReference<EaseChatRowTextImage> weakReference;
        WeakReference<EaseMessageAdapter> mAdapter;
        ChatFragment.ChatFragmentHelper mHelper;
        EMConversation mEMConversation;
        String toChatUsername;
        long progress;

        public UploadCallback(EMMessage emMessage, EaseChatRowTextImage easeChatRowTextImage, EaseMessageAdapter adapter) {
            weakReference = new WeakReference<>(easeChatRowTextImage);
            mEMMessage = emMessage;
            mAdapter = new WeakReference<>(adapter);
            mHelper = adapter.chatFragmentHelper;
            toChatUsername = adapter.getToChatUsername();
            // Gets the conversation with the chat partner, creating it if needed, using the type
            // EaseCommonUtils returns for 2.
            mEMConversation = EMClient.getInstance().chatManager().getConversation(adapter.getToChatUsername(), EaseCommonUtils.getConversationType(2), true);
            // Registering here lets a row rebuilt for the same message id find this callback.
            UploadCallbackHashMap.getInstance().put(mEMMessage.getMsgId(), this);
            // Saves the message in the conversation; upload has already set its uploadState to
            // "start".
            mEMConversation.updateMessage(mEMMessage);
        }

        public void onAttachedToWindow(EaseChatRowTextImage easeChatRowTextImage, EaseMessageAdapter adapter) {
            // Replaces the weak references with the new row and adapter, then shows the progress
            // reached so far.
            weakReference = new WeakReference<>(easeChatRowTextImage);
            mAdapter = new WeakReference<>(adapter);
            mHelper = adapter.chatFragmentHelper;
            easeChatRowTextImage.updateProgress((int) progress);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            mEMMessage.setAttribute("uploadState", "uploading");
            // For example, total 2000 and current 1500 give 75; current 1990 gives 99, which is
            // stored as 98, so the bar stops at 98 until the sent message replaces this one.
            long percent = 100 * current / total;
            LogUtils.e(current + "curent" + percent + "%");
            progress = percent < 98 ? percent : 98;
            if (weakReference != null && weakReference.get() != null) {
                weakReference.get().updateProgress((int) progress);
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Removed from the map first, so no rebuilt row reattaches to a finished upload.
            UploadCallbackHashMap.getInstance().remove(mEMMessage.getMsgId());

            try {
                // The response is read as JSON whose record field holds the file metadata.
                JSONObject jsonObject = new JSONObject(responseInfo.result);
                String fileMetaRecord = jsonObject.optString("record");
                FileMetaRecord record = JsonParse.getInstance().
                        getObjectFromJson(fileMetaRecord, FileMetaRecord.class);
                // The placeholder "img:" message is removed and replaced by a new message that
                // carries the server file id and keeps the original send time and localUrl
                // attribute.
                mEMConversation.removeMessage(mEMMessage.getMsgId());
                EMMessage emMessage = EMMessage.createTxtSendMessage("img:" + record.fileId, toChatUsername);
                emMessage.setChatType(mEMMessage.getChatType());
                emMessage.setAttribute("localUrl",mEMMessage.getStringAttribute("localUrl",""));
                mHelper.onSetMessageAttributes(emMessage);
                emMessage.setMsgTime(mEMMessage.getMsgTime());
                // uploadSucc makes resendMessage send again without uploading again.
                emMessage.setAttribute("uploadState", "uploadSucc");
                emMessage.setAttribute("avatar", AppSession.doctor.photo);
                EMClient.getInstance().chatManager().sendMessage(emMessage);
                LogUtils.e("image: " + record.fileId);
                if (mAdapter != null && mAdapter.get() != null) {
                    mAdapter.get().refreshSelectLast();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mEMMessage.setAttribute("uploadState", "serverFail");
                mEMConversation.updateMessage(mEMMessage);
                if (weakReference != null && weakReference.get() != null) {
                    weakReference.get().onFail();
                }
            }
            // References are dropped after either outcome, so the finished callback holds nothing
            // further.
            mHelper = null;
            if (mAdapter != null) mAdapter.clear();
            if (weakReference != null && weakReference.get() != null) {
                weakReference.get().mUploadCallback = null;
                weakReference.clear();
            }
        }

        @Override
        public void onFailure(HttpException e, String msg) {
            // On a network failure the message is marked serverFail and saved, the callback is
            // unregistered, and the row, if it still exists, shows the failure icon.
            LogUtils.e(e.getMessage() + "  msg  " + msg + " code " + e.getExceptionCode());
            mEMMessage.setAttribute("uploadState", "serverFail");
            mEMConversation.updateMessage(mEMMessage);
            UploadCallbackHashMap.getInstance().remove(mEMMessage.getMsgId());
            if (weakReference != null && weakReference.get() != null) {
                weakReference.get().onFail();
                weakReference.get().mUploadCallback = null;
            }
            if (mAdapter != null) mAdapter.clear();
            mHelper = null;
        }
    }

    /**
     * Starts an upload for emMessage and returns the callback that tracks it; the file is
     * compressed before it is added as the multipart file part.
     */
    private UploadCallback upload(EMMessage emMessage, EaseChatRowTextImage easeChatRowTextImage, EaseMessageAdapter adapter) {
        easeChatRowTextImage.updateProgress(0);
        emMessage.setAttribute("uploadState", "start");
        UploadCallback uploadCallback = new UploadCallback(emMessage, easeChatRowTextImage, adapter);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("catalog", "other-doc");
        requestParams.addBodyParameter("mode", "31");
        requestParams.addBodyParameter("file",
                ImageCompressor.getInstance(context.getApplicationContext()).compress(new File(MessageTxtImageUtils.getImagePath(emMessage))));

        // Timeout of 180,000 ms, that is three minutes.
        HttpUtils httpUtils = new HttpUtils(1000 * 180);
        requestParams.addHeader("charset", "UTF-8");

        // The session token authenticates the POST to Config.apiUrl.
        requestParams.addHeader("X-Access-Token", AppSession.accessToken);
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.apiUrl, requestParams, uploadCallback);
        return uploadCallback;
    }

    /**
     * For sent messages it draws the status from the chat SDK and then lets uploadState override
     * it; for received single-chat messages it sends a read receipt.
     */
    protected void handleImageTextMessage() {
        if (message.direct() == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            // CREATE, INPROGRESS and any other unlisted status show a fixed 99%; SUCCESS hides all
            // indicators; FAIL shows the failure icon.
            switch (message.status()) {
                case CREATE:
                case INPROGRESS:
                    // message is in the process of being sent, show the percentage
                    if (percentageView != null) {
                        percentageView.setVisibility(View.VISIBLE);
                        percentageView.setText("99%");
                    }
                    if (statusView != null) {
                        statusView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case SUCCESS: // message delivered successfully
                    progressBar.setVisibility(View.INVISIBLE);
                    if (percentageView != null) {
                        percentageView.setVisibility(View.INVISIBLE);
                    }
                    if (statusView != null) {
                        statusView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case FAIL: // message failed to deliver
                    progressBar.setVisibility(View.INVISIBLE);
                    if (percentageView != null) {
                        percentageView.setVisibility(View.INVISIBLE);
                    }
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    if (percentageView != null) {
                        percentageView.setVisibility(View.VISIBLE);
                        percentageView.setText("99%");
                    }
                    if (statusView != null) {
                        statusView.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
            // serverFail, or a body that is still "img:" with no file id, means the upload never
            // finished, so the failure icon is shown whatever the SDK status says.
            String uploadState = message.getStringAttribute("uploadState", "");
            if (uploadState.equals("serverFail")) {
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null) {
                    percentageView.setVisibility(View.INVISIBLE);
                }
                if (statusView != null) {
                    statusView.setVisibility(View.VISIBLE);
                }
            } else if (((EMTextMessageBody) message.getBody()).getMessage().equals("img:")) {
                progressBar.setVisibility(View.INVISIBLE);
                if (percentageView != null) {
                    percentageView.setVisibility(View.INVISIBLE);
                }
                if (statusView != null) {
                    statusView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A read receipt is sent only for messages not yet acked and only in one-to-one chats;
            // an SDK error is only logged.
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setStatusClick() {
        if (statusView != null) {
            statusView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    createDialog();
                }
            });
        }
    }

    private void createDialog() {
        // Resends only when the user confirms the dialog.
        new EaseAlertDialog(getContext(), R.string.resend, R.string.confirm_resend, null, new EaseAlertDialog.AlertDialogUser() {
            @Override
            public void onResult(boolean confirmed, Bundle bundle) {
                if (!confirmed) {
                    return;
                }
                resendMessage();
            }
        }, true).show();
    }

    private void resendMessage() {
        // Any state except uploadSucc needs the picture uploaded again; after a successful upload
        // only the chat message is sent again.
        final String uploadState = message.getStringAttribute("uploadState", "");
        if (!uploadState.equals("uploadSucc")) {
            mUploadCallback = upload(message, this, (EaseMessageAdapter) getAdapter());
        } else {
            message.setStatus(EMMessage.Status.FAIL);
            EMClient.getInstance().chatManager().sendMessage(message);
            if (adapter instanceof EaseMessageAdapter) {
                ((EaseMessageAdapter) adapter).refresh();
            }
        }
    }


    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Reuses the bitmap of a BitmapDrawable; any other drawable is drawn into a new bitmap of its
     * intrinsic size, which must be positive because Bitmap.createBitmap rejects zero or negative
     * sizes.
     */
    public static Bitmap drawableToBitamp(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        System.out.println("Drawable转Bitmap");

        // Non-opaque drawables need ARGB_8888 to keep alpha; opaque ones use RGB_565, at two bytes
        // per pixel instead of four.
        Bitmap bitmap = Bitmap.createBitmap(w, h,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);

        // setBounds must come before draw, or the drawable paints into its old or empty bounds.
        drawable.setBounds(0, 0, w, h);

        drawable.draw(canvas);

        return bitmap;

    }
}
