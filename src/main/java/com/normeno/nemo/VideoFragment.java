/*
 * Shows a call's video screen. It renders remote video in a SimpleVideoView, shows shared content
 * in an image view, and offers buttons to switch camera, toggle the microphone, hang up, minimize
 * and toggle a doctor invitation. As a CallListener it receives layout and content updates and
 * saves the layout list in NemoSessionInfo.videoInfos, so that onResume can reapply it. A host
 * registers a CallActionListener through setCallListener. When one is registered, the invite
 * button is shown and takes part in the show/hide toggle, and hang-up and the invite toggle report
 * back through it. Rendering starts in onStart and pauses or resumes as the fragment is hidden or
 * shown.
 */
package com.normeno.nemo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener;

import com.valvirex.sdk.otf.NemoSDK;
import com.valvirex.sdk.otf.NemoSDKListener;
import com.valvirex.sdk.otf.VideoInfo;
import com.android.sys.utils.SystemUtils;
import com.android.sys.utils.ViewUtils2;
import com.syteza.ngaridoctor.utils.CameraUtils;
import com.normeno.R;
import com.normeno.nemo.module.CallListener;

import java.util.List;

public class VideoFragment extends Fragment
		implements SimpleVideoView.OnFullScreenViewClickListener, CallListener {

	private static final String TAG = "VideoFragment";

	/**
	 * true maps to camera index 1 and false to index 0 in switchCamera.
	 */
	private boolean frontCamera = true;

	/**
	 * Flipped on each tap of the mic button and passed to enableMic as its first argument.
	 */
	private boolean micMuted = false;

	/**
	 * Flipped by each tap on the full-screen video; it decides whether the call buttons are shown
	 * or hidden.
	 */
	private boolean controlsVisible = true;

	/**
	 * Last index passed to NemoSDK.switchCamera.
	 */
	private int cameraIndex = 1;

	private SimpleVideoView remoteVideoView;
	private ImageView sharedContentView;
	private TextView switchCameraView;
	private TextView micMuteView;
	private TextView dropCallView;
	private TextView minimizeView;
	private TextView inviteDocView;
	/**
	 * Flipped by the invite button. When true, the invite UI was requested and the alternate icon
	 * is shown.
	 */
	private boolean inviteDocOn;

	private CallActionListener callListener;

	/**
	 * Implemented by the host activity; this fragment calls endCall and showInviteDoc.
	 */
	public interface CallActionListener {
		void endCall();

		void showInviteDoc(Activity activity);

        PopupWindow getPopup();

    }

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setCallListener must be called before this point for the invite button to become
		// visible; otherwise the visibility set in the layout is left as is.
		if(callListener!=null){

			inviteDocView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ngr_video_call_fragment_layout, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//remote video view
		remoteVideoView = (SimpleVideoView) view.findViewById(R.id.remote_video_view);
		// Taps on the video view arrive in onFullScreenViewClick, which toggles the call buttons.
		remoteVideoView.setOnFullScreenViewClickListener(this);
		//SharedContentView
		sharedContentView = (ImageView)view.findViewById(R.id.shared_content);
		//switch camera
		switchCameraView = (TextView) view.findViewById(R.id.switch_camera);
		switchCameraView.setOnClickListener(new BGAOnNoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				switchCamera();
			}
		});
		//switch mic
		micMuteView = (TextView) view.findViewById(R.id.switch_mic_mute);
		micMuteView.setOnClickListener(new BGAOnNoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				micMuted = !micMuted;
				// The icon below follows micMuted: the mute-on icon while it is true, the mute-off
				// icon otherwise.
				NemoSDK.getInstance().enableMic(micMuted, false);
				if (micMuted) {
					Drawable top = ViewUtils2.getDrawableCompat(R.drawable.icon_mute_on);
					top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
					micMuteView.setCompoundDrawables(null, top, null, null);
				} else {
					Drawable top = ViewUtils2.getDrawableCompat(R.drawable.icon_mute_off);
					top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
					micMuteView.setCompoundDrawables(null, top, null, null);
				}
			}
		});
		//hang off
		dropCallView = (TextView) view.findViewById(R.id.drop_call);
		dropCallView.setOnClickListener(new BGAOnNoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The SDK call is hung up first; the host is told afterwards so it can close its
				// own UI.
				NemoSDK.getInstance().hangup();
				if (callListener != null) {
					callListener.endCall();
				}
			}
		});
		//minimize
		minimizeView = (TextView) view.findViewById(R.id.minimize);
		minimizeView.setOnClickListener(new BGAOnNoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Moves the activity's task to the back without finishing the activity.
				getActivity().moveTaskToBack(true);
			}
		});
		//切换 邀请 挂断
		inviteDocView = (TextView) view.findViewById(R.id.switch_invite_doc);
		inviteDocView.setOnClickListener(new BGAOnNoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Turning it on swaps the icon and opens the host's invite UI. Turning it off
				// restores the icon and calls endCall.
				inviteDocOn = !inviteDocOn;
				if (inviteDocOn) {
					Drawable top = ViewUtils2.getDrawableCompat(R.drawable.icon_invite_doc_w);
					top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
					inviteDocView.setCompoundDrawables(null, top, null, null);
					callListener.showInviteDoc(getActivity());
				} else {
					Drawable top = ViewUtils2.getDrawableCompat(R.drawable.icon_invite_doc_b);
					top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
					inviteDocView.setCompoundDrawables(null, top, null, null);
					callListener.endCall();
				}
			}
		});

		// INVISIBLE rather than GONE, so the button keeps its place in the layout.
		if(CameraUtils.hasFrontCameraOnly()){
			switchCameraView.setVisibility(View.INVISIBLE);
		}

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Flips inviteDocOn and always shows the off icon. Example: after a tap has set inviteDocOn to
	 * true, calling this sets it back to false and matches the icon.
	 */
	public void resetInviteDoc() {
		inviteDocOn = !inviteDocOn;
		Drawable top = ViewUtils2.getDrawableCompat(R.drawable.icon_invite_doc_b);
		top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
		inviteDocView.setCompoundDrawables(null, top, null, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the last layout received, which may have arrived while the fragment was not
		// resumed.
		if (NemoSessionInfo.videoInfos != null) {
			remoteVideoView.setLayoutInfos(NemoSessionInfo.videoInfos);
		}
	}

	@Override
	public void onContentStateChanged(NemoSDKListener.ContentState contentState) {
		if(NemoSDKListener.ContentState.ON_START == contentState){
			sharedContentView.setVisibility(View.VISIBLE);
		}else{
			sharedContentView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		remoteVideoView.startRender();
		super.onStart();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hidden-state changes that come before onViewCreated has found the view are ignored.
		if (remoteVideoView == null) {
			return;
		}
		if (!hidden) {
			remoteVideoView.startRender();
			return;
		}
		remoteVideoView.pauseRender();
	}

	@Override
	public void onVideoDataSourceChange(List<VideoInfo> videoInfos) {
		// Saved statically for onResume. An empty list is applied too, and a render is also
		// requested in that case.
		NemoSessionInfo.videoInfos = videoInfos;
		if (videoInfos.size() > 0) {
			remoteVideoView.setLayoutInfos(videoInfos);
		} else {
			remoteVideoView.setLayoutInfos(videoInfos);
			remoteVideoView.requestRender();
		}
	}


	/**
	 * Stops rendering for the host; only onStart or an unhide starts it again.
	 */
	public void stopVideo() {
		remoteVideoView.stopRender();
	}

	@Override
	public void onNewContentReceive(Bitmap bitmap) {
		sharedContentView.setImageBitmap(bitmap);
	}

	@Override
	public void onFullScreenViewClick() {

		controlsVisible = !controlsVisible;

		// The invite button is shown only when a host listener exists. The switch camera button is
		// made invisible again on devices with only a front camera.
		if (controlsVisible) {
            if (callListener != null) {
                SystemUtils.showViews(dropCallView, switchCameraView, micMuteView, minimizeView, inviteDocView);
            } else {
                SystemUtils.showViews(dropCallView, switchCameraView, micMuteView, minimizeView);
            }
            if (CameraUtils.hasFrontCameraOnly()) {
                switchCameraView.setVisibility(View.INVISIBLE);
            }
		} else {
			// Hides all five buttons, whether or not a listener is set.
			SystemUtils.hideViews(dropCallView, switchCameraView, micMuteView, minimizeView, inviteDocView);
		}
	}

	public void setCallListener(CallActionListener callListener) {
		this.callListener = callListener;
	}


	/**
	 * 切换摄像头
	 */
	private void switchCamera() {
		// Example: the camera starts at the front (true), so the first tap sets it to false and
		// sends index 0, and a second tap sends 1.
		frontCamera = !frontCamera;
		int cameraIndex = frontCamera ? 1 : 0;
		this.cameraIndex = cameraIndex;
		NemoSDK.getInstance().switchCamera(cameraIndex);
	}

}
