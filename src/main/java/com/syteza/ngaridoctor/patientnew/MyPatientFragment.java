/*
 * Shows the signed-in doctor's QR code and the doctor's patient label groups, and offers search,
 * add-label and share actions. onCreateView inflates the layout and prepares ShareHelper.
 * onActivityCreated then binds the views, creates bitmapUtils and requests the QR code, whose
 * callback fills qrCodeView and qrBitmap. onStart reloads the label groups and fills the
 * RecyclerView. The share button loads the doctor's avatar into shareBitmap for the share popup,
 * and a long press on the QR image offers to save qrBitmap to a file.
 */
package com.syteza.ngaridoctor.patientnew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.circleImageView.CircleImageView;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler.SuccessListener;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.ShareHelper;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.QrCodeUrlsRequest;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.SearchPatientActivity;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.publicmodule.qrcode.QrResponse;
import com.syteza.ngaridoctor.publicmodule.qrcode.SharePopupWindow;
import com.syteza.ngaridoctor.qrcode.SaveQrPopup;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.mpi.LabelGroup;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the inherited mRootView being assigned in onCreateView before initViews reads views
 * from it.
 */
public class MyPatientFragment extends SysFragment {

    private RecyclerView recyclerView;

    private TextView titleView;

    private LinearLayout emptyLabelLayout;

    private TextView           failHintView;
    /**
     * Taken from AppSession.doctor in onCreateView; its id, name, photo and gender feed the QR
     * request, the saved file name, the avatar lookup and the share texts.
     */
    private Doctor             doctor;
    private LinearLayout       searchLayout,addLabelLayout;
    private TextView           shareView;
    private ImageView          qrCodeView;
    /**
     * Both popups are created anew on every click or long press, and their listeners dismiss the
     * current instance before acting.
     */
    private SharePopupWindow   shareDialog;
    private SaveQrPopup        qrSaveDialog;
    private String             doctorAvatarUrl;
    private ShareHelper        shareHelper;
    /**
     * Reset to null and refilled by loadDoctorAvatar on each share click; when the doctor has a
     * photo it is assigned only once Glide delivers the bitmap, so until then it holds null.
     */
    private Bitmap             shareBitmap;
    private List<GetLoginUserInfoResponse.Groups> groups = new ArrayList<>();
    /**
     * Set only when the QR image finishes loading and cleared in onDetach; the save handler
     * reports failure while it is null.
     */
    private Bitmap             qrBitmap;
    /**
     * Created in onActivityCreated before loadQrCode runs, because qrCallback uses it to display
     * the image.
     */
    private BitmapUtils        bitmapUtils;
    /**
     * Receives the raw response text; anything without the substring "\"code\":200" is ignored
     * without feedback, and parse failures are only printed.
     */
    private SuccessListener qrCallback      = new SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                if (response.result.indexOf("\"code\":200") != -1) {
                    // The date pattern is set on the shared Config.jsonMapper, so it stays in
                    // effect for every later reader of that mapper.
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    QrResponse qrResponse = mapper.readValue(response.result, QrResponse.class);
                    // A non-zero aliQr is appended to Config.apiUrl to form the image address;
                    // zero leaves the view unchanged and the failure hint hidden.
                    if (qrResponse.body.aliQr != 0) {
                        bitmapUtils.configDefaultLoadingImage(R.drawable.qrcode_group_default);
                        bitmapUtils.display(qrCodeView, Config.apiUrl + qrResponse.body.aliQr, new BitmapLoadCallBack<ImageView>() {
                            @Override
                            public void onLoadFailed(ImageView container, String uri, Drawable bitmap) {
                                qrCodeView.setImageResource(R.drawable.qrcode_group_default);
                                failHintView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                                        BitmapLoadFrom from) {
                                qrCodeView.setImageBitmap(bitmap);
                                // Kept so the long-press save can write exactly the bitmap that is
                                // on screen.
                                qrBitmap = bitmap;
                                failHintView.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Reacts only to the save_qrcode button; writing the file runs on a new thread, and each toast
     * is posted back with runOnUiThread because toasts must be shown from the main thread.
     */
    private ClickListener      saveQrClickListener  = new ClickListener() {

        @Override
        public void onClickInternal(View v) {
            if (v.getId() == R.id.save_qrcode) {
                    qrSaveDialog.dismiss();
                    // The activity is captured before the thread starts so the worker thread never
                    // calls getActivity itself.
                    final Activity activity = getActivity();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            if (qrBitmap == null) {
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        ToastHelper.show(activity.getText(R.string.dc_get_qrcode_failed), Config.shortTimeout);
                                    }
                                });
                                return;
                            }
                            try {
                                // The path is the cache directory plus the doctor's name plus
                                // ".png", e.g. a doctor named Li gives <cacheDir2>/Li.png; a false
                                // return is turned into an IOException so the same catch shows the
                                // failure toast.
                                if (!SystemUtils.saveBitmap(AppBootstrap.getInstance().getCacheDir2() + File.separator + doctor.getName() + ".png", qrBitmap))
                                    throw new IOException("QR code not saved");
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        ToastHelper.show(activity.getText(R.string.save_sucess) + "！", Config.shortTimeout);
                                    }
                                });

                                // Asks the media scanner to index the new file so it shows up in
                                // the gallery; the path is rebuilt in the same way as above.
                                activity.sendBroadcast(
                                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(AppBootstrap.getInstance()
                                                .getCacheDir2()
                                                + File.separator + doctor.getName() + ".png"))));// 扫描相册
                            } catch (Exception e) {
                                e.printStackTrace();
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        ToastHelper.show(activity.getText(R.string.save_fail), Config.shortTimeout);
                                    }
                                });
                            }
                        }
                    }).start();
            }
        }

    };
    /**
     * Dismisses the popup and builds the link and texts from the doctor id and getEditionCode,
     * e.g. doctor id 42 in the Develop environment ends with "doctorID=42&edition=0".
     */
    private ClickListener      shareClickListener  = new ClickListener() {

        @Override
        public void onClickInternal(View v) {
            shareDialog.dismiss();
            String qrCodeUrl = "http://www.doctor-share.example/html5/20160623/doctor.php?doctorID=" + doctor.getDoctorId() + "&edition=" + getEditionCode();
            String sharedTitle = getString(R.string.weixin_share_to_patient_title);
            String sharedDesc = getString(R.string.weixin_share_to_patient_desc, doctor.getName());
            String sms = getString(R.string.share_to_patient, doctor.getName()) + "doctorID=" + doctor.getDoctorId() + "&edition=" + getEditionCode();
            int id = v.getId();
            // The SMS branch sends only the text; the two Weixin branches share link, title,
            // avatar and description and differ only in the final flag; any other id just closes
            // the popup.
            if (id == R.id.sms) {
                shareHelper.shareBySms(null, sms);
            } else if (id == R.id.weixin) {
                shareHelper.shareToWeixin(qrCodeUrl, sharedTitle, shareBitmap, sharedDesc, false);
            } else if (id == R.id.pengyouquan) {
                shareHelper.shareToWeixin(qrCodeUrl, sharedTitle, shareBitmap, sharedDesc, true);
            }
        }
    };

    @Override
    protected void init(Object data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout and prepares sharing; views are looked up later in
        // onActivityCreated through initViews.
        mRootView = inflater.inflate(R.layout.ngr_patient_fragment_mypatient, container, false);
        doctor = AppSession.doctor;
        shareHelper = new ShareHelper(getActivity());
        // The three channel flags are set before init() runs, matching the three buttons that
        // shareClickListener handles.
        shareHelper.smsEnabled = true;
        shareHelper.weixinEnabled = true;
        shareHelper.timelineEnabled = true;
        shareHelper.init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must come first because the QR callback writes to qrCodeView and failHintView,
        // and bitmapUtils must exist before loadQrCode issues the request.
        initViews();
        bitmapUtils = ImageUtils.createBitmapUtils(getContext());
        loadQrCode(doctor.getDoctorId());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventStatistics.recordEvent(getActivity(), "NRD_Patient_MyPatientPV");
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared, qrBitmap is filled again only when loadQrCode runs from onActivityCreated
        // and the image loads.
        qrBitmap = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running in onStart rather than once means label groups added on another screen appear
        // when the user comes back.
        loadLabelGroups();
    }


    /**
     * A null id skips the request, leaving the QR view with whatever the layout shows.
     */
    private void loadQrCode(Integer doctorId) {
        if (doctorId == null) {
            return;
        }
        QrCodeUrlsRequest request = new QrCodeUrlsRequest(getActivity(), doctorId);
        request.setSuccessListener(qrCallback);
        request.execute();
    }

    private void loadLabelGroups() {
        // Requests the groups for AppSession.doctor.doctorId;
        // bindUntilEvent(FragmentEvent.DESTROY) ends the stream when the fragment is destroyed, so
        // results no longer reach the views after that.
        ApiClient.getInstance().create(PatientExtraHttpApi.class).getLabelGroup(AppSession.doctor.doctorId).compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new RxObserver<LabelGroup>() {
            @Override
            public void onNext(@NonNull LabelGroup result) {
                handleGroup(result);
            }

            // Errors are swallowed, so the list or empty layout keeps its previous state.
            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            void handleGroup(LabelGroup result) {
                // The choice rests on labelCount from the server rather than on the size of
                // result.list.
                if (result.labelCount == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLabelLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLabelLayout.setVisibility(View.GONE);
                    showLabelGroup(result);
                }
            }
        });

    }

    /**
     * Rebuilt on every showLabelGroup call, so each reload replaces the previous adapter rather
     * than updating it.
     */
    BaseRecyclerViewAdapter<LabelGroup.LableInfo> labelAdapter;

    private void showLabelGroup(LabelGroup result) {
        // The title shows the total from the response, e.g. labelCount 5 gives "全部标签组 (5)".
        titleView.setText("全部标签组 (" + result.labelCount + ")");
        // A single-entry list of item types that bindDataToView returns for every row.
        final ArrayList<Integer> itemTypes = new ArrayList<>();
        itemTypes.add(R.id.list_item_patient);
        labelAdapter = new BaseRecyclerViewAdapter<LabelGroup.LableInfo>(result.list, R.layout.ngr_patient_item_lablehome) {
            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH holder, int position, LabelGroup.LableInfo data) {
                TextView mTvTagname = (TextView) holder.findView(R.id.tv_tagname);
                TextView mTvTagfirst = (TextView) holder.findView(R.id.tv_tagfirst);
                TextView mTvNum = (TextView) holder.findView(R.id.tv_num);
                mTvNum.setText("共" + data.num + "人");
                mTvTagname.setText(data.labelName);
                // Type 2 rows show only the alternative round background with no letter; all other
                // rows show the first character of the label name, e.g. "高血压" gives "高".
                if (data.type == 2) {
                    mTvTagfirst.setBackgroundResource(R.drawable.ngr_patient_yuanjiao1);
                } else {
                    mTvTagfirst.setText(data.labelName.substring(0, 1));
                    mTvTagfirst.setBackgroundResource(R.drawable.ngr_patient_yuanjiao);
                }
                LinearLayout mLlHead = (LinearLayout) holder.findView(R.id.ll_head);
                // Rows are recycled, so the old avatars are removed first; without this the
                // avatars of earlier bindings would pile up in the same row.
                mLlHead.removeAllViews();
                for (int i = 0; i < data.photo.size(); i++) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_patient_item_taghomeimg, null);
                    CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.photo);
                    // A photo entry of 0 shows the default patient drawable; otherwise the value
                    // is appended to Config.apiUrl together with the DoctorAvatar size suffix.
                    if (data.photo.get(i) == 0) {
                        circleImageView.setBackgroundResource(R.drawable.ngr_patient_patient_small);
                    } else {
                        // A separate BitmapUtils with the application context is built for each
                        // avatar so the default and failure images are set per load.
                        BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
                        bitmapUtils.configDefaultLoadingImage(R.drawable.ngr_patient_patient_small);
                        bitmapUtils.configDefaultLoadFailedImage(R.drawable.ngr_patient_patient_small);
                        bitmapUtils.display(circleImageView, Config.apiUrl + data.photo.get(i) + SysImageSizeConfig.DoctorAvatar);
                    }
                    mLlHead.addView(view);
                }

                return itemTypes;
            }
        };
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(labelAdapter);
        labelAdapter.notifyDataSetChanged();
        // Tapping a row opens PatientListNewActivity with that group's type and label name.
        labelAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<LabelGroup.LableInfo>() {
            @Override
            public void onItemClick(View view, int position, LabelGroup.LableInfo data) {
                // open label detail list
                PatientListNewActivity.start(getActivity(), data.type, data.labelName);
            }
        });


    }

    private void initViews() {
        titleView = (TextView) mRootView.findViewById(R.id.tv_titlepatient);
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerview);
        emptyLabelLayout = (LinearLayout) mRootView.findViewById(R.id.ll_emptylable);
        shareView = (TextView) mRootView.findViewById(R.id.tv_share);
        qrCodeView = (ImageView) mRootView.findViewById(R.id.qrcode);
        failHintView = (TextView) mRootView.findViewById(R.id.tv_fail_hint);
        // The divider decoration is added once here; showLabelGroup runs on every start, and
        // adding it there would stack dividers.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        searchLayout = (LinearLayout) mRootView.findViewById(R.id.llsearch);
        addLabelLayout = (LinearLayout) mRootView.findViewById(R.id.ll_add_lable);
        // Logs the add-label event and opens PatientNewTagActivity.
        addLabelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventStatistics.recordEvent(getActivity(), "NRD_Patient_MyPatientAddLabel");
                Intent searchIntent = new Intent(getActivity(), PatientNewTagActivity.class);
                MyPatientFragment.this.startActivity(searchIntent);
            }
        });
        // Logs the search event and opens SearchPatientActivity.
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventStatistics.recordEvent(getActivity(), "NRD_Patient_SearchMyPatient");
                SearchPatientActivity.start(getActivity());
            }
        });
        // Starts loading the avatar before showing the popup so shareBitmap has time to fill
        // before a Weixin option is tapped.
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDoctorAvatar();
                shareDialog = new SharePopupWindow(getActivity(), shareClickListener);
                shareDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                shareDialog.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        // Posted so it runs after layout when the width is known; the minimum height is set to the
        // width to keep the QR area square, e.g. width 600 px gives minimum height 600.
        qrCodeView.post(new Runnable() {
            @Override
            public void run() {
                int width = qrCodeView.getWidth();
                qrCodeView.setMinimumHeight(width);
            }
        });
        // Returns false, so the long press is not consumed and other handlers can still see it.
        qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                qrSaveDialog = new SaveQrPopup(getActivity(), saveQrClickListener);
                qrSaveDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                qrSaveDialog.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return false;
            }
        });
    }

    /**
     * With no photo the bitmap is decoded from a local drawable, male when gender is "1" and
     * female otherwise; with a photo Glide loads the remote image, showing the male drawable as
     * placeholder and on error.
     */
    private void loadDoctorAvatar() {
        this.shareBitmap = null;
        // The address is built before the empty check but is only used in the Glide branch.
        doctorAvatarUrl = Config.apiUrl + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar;
        if (StringUtils.isEmpty(doctor.getPhoto())) {
            if ("1".equals(doctor.getGender())) {
                shareBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.doctor_male);
            } else {
                shareBitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.doctor_female);
            }
        } else {
            Glide.with(getActivity()).load(doctorAvatarUrl).asBitmap().error(getActivity().getResources().getDrawable(R.drawable.doctor_male)).placeholder(getActivity().getResources().getDrawable(R.drawable.doctor_male)).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {
                    setBitmap(bitmap, animation);
                }

                // Stores the delivered bitmap as the image that shareClickListener passes to the
                // Weixin share calls.
                protected void setBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    shareBitmap = bitmap;
                }
            });
        }
    }

    // Edition code appended to share links, derived from the current build environment.
    public static String getEditionCode() {
        // Release and Nnzhys map to "1", Develop to "0", Operate to "3", and Test or any other
        // environment to "2".
        String editionCode;
        switch (EnvironmentSwitcher.environment) {

            case Release:
            case Nnzhys:
                editionCode = "1";
                break;
            case Develop:
                editionCode = "0";
                break;
            case Operate:
                editionCode = "3";
                break;
            case Test:
            default:
                editionCode = "2";
                break;
        }
        return editionCode;
    }
}
