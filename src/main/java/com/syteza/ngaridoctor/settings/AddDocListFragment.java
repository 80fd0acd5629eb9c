/*
 * Manages a grid of photos picked for attaching as documents, ending in a "plus" tile that opens a
 * photo picker. The fragment registers on EventBus while attached. Picker results (PhotoEvent),
 * photos from PhotoMarkEvent and edited lists (PhotoMarkEditEvent) all update the shared docList.
 * After each update, refreshDocList restores the plus-tile rule, the adapter is notified, and the
 * listener receives docList. The constructor parameter must be a TransferDocListParam, because
 * init casts it to read the layout id.
 */
package com.syteza.ngaridoctor.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.sys.component.SysFragment;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.event.PhotoMarkEditEvent;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.settings.callback.ObjectCallback;
import com.syteza.ngaridoctor.settings.data.DocTransferAdapter;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.cdr.Otherdoc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddDocListFragment extends SysFragment implements DocTransferAdapter.OnDeleteListener {

	private View rootView;
	private SysGridView gridView;
	private DocTransferAdapter adapter;
	/**
	 * Photo beans in display order, followed by a plus-flag bean while there is room for more; the
	 * adapter and the listener both work on this same list object.
	 */
	private ArrayList<DocTransferBean> docList = new ArrayList<DocTransferBean>();
	private ObjectCallback listener;
	/**
	 * Size at which refreshDocList drops the entry at index three; with the plus tile counted, a
	 * list holds at most three photos plus the tile, or three photos alone.
	 */
	private int maxDocCount=4;

	public void setListener(ObjectCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void init(Object param) {
		// Throws ClassCastException if the param is not a TransferDocListParam; getLayoutResource
		// later returns this id.
		layoutId  = ((TransferDocListParam) param).getLayoutId();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered here and unregistered in onDetach, so the onEventMainThread handlers only
		// fire while the fragment is attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(	LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		initView();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public int getLayoutResource() {
		return  layoutId;
	}

	/**
	 * Limit used by the PhotoMarkEvent path and the picker's remaining count; it has the same
	 * value as maxDocCount.
	 */
	private int maxPhotoCount = 4;

	private void initView() {
		gridView = (SysGridView) findViewById(R.id.module_gv);
		DocTransferBean flagBean = new DocTransferBean();
		flagBean.plusFlag = true;
		// The plus tile is added only for an empty list, so a list kept across a recreated view
		// does not get a second tile.
		if (docList.isEmpty()) {
			docList.add(flagBean);
		}
		adapter = new DocTransferAdapter(docList, AppBootstrap.getInstance().getContext());
		adapter.setOnDeleteListener(this);
		gridView.setDividerEnabled(false);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(mNoDoubleItemClickListener);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDelete(int index) {
		// The index comes from the adapter, so it refers to a photo entry; refreshDocList then
		// re-adds the plus tile if the removal dropped the count below the limit.
		docList.remove(index);
		refreshDocList();
		adapter.notifyDataSetChanged();
		if (listener!=null){
			listener.accept(docList);
		}
	}
	public void onEventMainThread(PhotoEvent event) {
		// Picker results carry the class name passed to startMultiSelect, so results requested by
		// other screens are ignored.
		if(!event.getClassName().equals(AddDocListFragment.class.getName())){
			return;
		}
		ArrayList<String> list = event.getMultiList();
		int count=0;
		if (list!=null&&list.size()>0){
			count = list.size();
			for (int i=0;i<count;i++){
				String path = list.get(i);
				File file = new File(path);
				DocTransferBean docTransferBean = new DocTransferBean();
				docTransferBean.plusFlag = false;
				docTransferBean.picPath = path;
				Otherdoc otherdoc = new Otherdoc();
				otherdoc.setDocFormat("13");
				docTransferBean.otherDoc = otherdoc;
				// Each photo goes in just before the last entry, the plus tile, so the tile stays
				// at the end. Example: [plus] with two picks gives [p1, plus], then [p1, p2,
				// plus]. Photos beyond the limit are dropped.
				if (docList.size()<maxDocCount){
					docList.add(docList.size()-1,docTransferBean);
				}
			}
			refreshDocList();
			adapter.notifyDataSetChanged();
			if (listener!=null){
				listener.accept(docList);
			}
		}
	}

	/**
	 * Unlike PhotoEvent, this handler has no class-name filter, so every PhotoMarkEvent posted
	 * while attached adds photos here.
	 */
	public void onEventMainThread(PhotoMarkEvent event) {
		ArrayList<String> pathList = event.getPathList();
		int count=pathList.size();
		for (int i=0;i<count;i++){
			String path = pathList.get(i);
			File file = new File(path);
			DocTransferBean docTransferBean = new DocTransferBean();
			docTransferBean.plusFlag = false;
			docTransferBean.picPath = path;
			Otherdoc otherdoc = new Otherdoc();
			otherdoc.setDocFormat("13");
			// The event's doctype is written into both the name and the type as its string form.
			otherdoc.setDocName(event.getDoctype()+"");
			otherdoc.setDocType(event.getDoctype()+"");
			docTransferBean.otherDoc = otherdoc;
			if (docList.size()<maxPhotoCount){
				docList.add(docList.size()-1,docTransferBean);
			}
		}
		refreshDocList();
		adapter.notifyDataSetChanged();
		if (listener!=null){
			listener.accept(docList);
		}
	}

	private void refreshDocList() {
		int count = docList.size();
		// Example: three photos plus the tile make count 4, so i runs from 3 and removes the tile,
		// leaving three photos.
		if(count>=maxDocCount){
			for (int i=maxDocCount-1;i<count;i++){
				docList.remove(i);
			}
		}else if(count != maxPhotoCount-1){//没有达到最大病历数量且没有饭聪+号，添加
			boolean hasPlus = false;
			for (int i=0; i<count; i++) {
				if (docList.get(i).plusFlag) {
					hasPlus = true;
					break;
				}
			}

			if (!hasPlus) {
				DocTransferBean flagBean = new DocTransferBean();
				flagBean.plusFlag = true;
				docList.add(flagBean);
			}

		}
		// Rows of four tiles, each a quarter of the screen width tall. For example, 4 entries give
		// one row and 5 give two.
		float height = (((docList.size()-1)/4)+1)*DisplayUtils.getScreenWidth()/4;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) height);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DocTransferBean bean = (DocTransferBean) adapter.getItem(position);
		// A plus tile opens the source chooser. Any other tile opens the "/emr/photoedit" route
		// with its index and the whole docList, plus tile included.
		if (bean.plusFlag) {
			final String[] array = getResources().getStringArray(R.array.ngr_settings_source);
			ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(mActivity);
			builder.setTitle("请选择照片来源");
			//设置数据
			builder.setItems(array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {

					switch (position) {
						case 0:
							// Slots left, counting the plus tile as one. Example: [p1, plus]
							// leaves 4 - 2 = 2 picks. Only choices 0 and 1 start the picker.
							PhotoMultiSelectActivity.startMultiSelect(getActivity(), 1, AddDocListFragment.class.getName(), maxPhotoCount-docList.size());
							break;
						case 1:
							PhotoMultiSelectActivity.startMultiSelect(getActivity(), 2,  AddDocListFragment.class.getName(), maxPhotoCount-docList.size());
							break;
					}
				}
			});
			//设置取消按钮
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.create().show();
		} else {
			//查看大图
			com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/emr/photoedit")
					.withInt("initIndex",position)
					.withSerializable("mDocList",docList)
					.withBoolean("isFeedback",true)
					.navigation(getActivity());

		}
	}

	/**
	 * Returns the live list, not a copy, and it may end with the plus-flag bean.
	 */
	public List<DocTransferBean> getDocList() {
		return docList;
	}


	/**
	 * Carries a Doctor in addition to the base fragment parameters, which supply the layout id
	 * read in init.
	 */
	public static class TransferDocListParam extends SysFragmentParam {
		private static final long serialVersionUID = -794082040425441530L;
        private Doctor doctor;

		public void setDoctor(Doctor doctor) {
			this.doctor = doctor;
		}

		public Doctor getDoctor() {
			return doctor;
		}
	}


	/**
	 * Replaces the whole list with the edited beans from the photo editor. refreshDocList then
	 * re-adds or trims the plus tile.
	 */
	public void onEventMainThread(PhotoMarkEditEvent event) {
		//获取到传递的数据
		docList.clear();
		docList.addAll(event.getDocBeanList());
		refreshDocList();
		adapter.notifyDataSetChanged();
		if (listener!=null){
			listener.accept(docList);
		}
	}


}
