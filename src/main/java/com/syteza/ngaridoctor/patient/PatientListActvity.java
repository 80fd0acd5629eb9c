/*
 * A base screen that lists patients in pages of 10 under a pull-to-refresh frame and lets the user
 * pick patients either to send a group message or to add labels. Subclasses supply the title,
 * group type and the two load methods. Responses are meant to come back through the public
 * callbacks: loadSuccessCallback appends a page and the count callbacks fill the header total.
 * Selection lives in the shared fields selectAll, checkedPatients and uncheckedPatients, and each
 * loaded page gets its marks from them. EventBus events from other screens add a patient, reload
 * the list, leave selection mode or store chosen labels.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.syteza.ngaridoctor.patient.data.PatientListAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ypy.eventbus.EventBus;

/**
 * Abstract base: concrete screens decide which patients are fetched (getGroupType, getTagName,
 * loadPatients, loadPatientCount) while this class owns paging, selection and the bottom actions.
 */
public abstract class PatientListActvity extends SysFragmentActivity {

	protected PatientListActvity() {

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ngr_patient_activity_allpatient);
		this.initViews();
		inflater = LayoutInflater.from(getActivity());
		EventBus.getDefault().register(this);
		refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
		refreshHandler.setRefreshEnabled(true);
		refreshHandler.setLoadMoreEnabled(true);
		refreshHandler.setPullToRefreshEnabled(true);
		hintView.showLoading();
		refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts paging. Setting adapter to null makes the success
				// callback clear patientList (offset == 0 || adapter == null), and refreshList
				// then builds a fresh adapter.
				offset = 0;
				refreshHandler.setLoadMoreEnabled(true);
				adapter = null;
				loadPatients();
			}
		});
		refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Each load-more moves the start index forward by one page of 10. The fail
				// callback and non-200 responses step it back, so offset 20 becomes 10 after a
				// failed request.
				offset += 10;
				loadPatients();
			}
		});
		patientListView = refreshHandler.getListView();
		// The header is inflated against the list but not attached, then added as list position 0;
		// the item click listener subtracts 1 from the position for that reason.
		headerView = LayoutInflater.from(this).inflate(R.layout.ngr_patient_item_headerview_num, patientListView, false);
		headerNumText=(TextView)headerView.findViewById(R.id.num);
		patientListView.addHeaderView(headerView);
		patientListView.setOnItemClickListener(itemClickListener);
		// With no adapter yet, this creates one over the still-empty patientList and attaches it
		// to the list.
		refreshList();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Does nothing before the first adapter exists.
	 */
	private void setCheckMode(boolean checkMode) {
		if (adapter != null) {
			adapter.setSelectMode(checkMode);
		}

	}

	/**
	 * Start index of the next page to request. It is public so subclass load methods and the
	 * callbacks below share one value.
	 */
	public int offset = 0;

	/**
	 * Reuses the adapter when one exists; otherwise builds and attaches a new one over
	 * patientList.
	 */
	private void refreshList() {
		if (adapter != null) {
			adapter.setPatients(patientList);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new PatientListAdapter(getActivity(), patientList, false);
			patientListView.setAdapter(adapter);
		}
	}


	private PatientListAdapter adapter = null;
    private List<Patient> patientList = new ArrayList<Patient>();

	private int totalCount = 0;
	/**
	 * When true, every patient counts as selected except those in uncheckedPatients. When false,
	 * only the patients in checkedPatients are selected.
	 */
	private boolean selectAll = false;
    private ArrayList<Patient> checkedPatients = new ArrayList<Patient>();
    private ArrayList<Patient> uncheckedPatients = new ArrayList<Patient>();
    /**
     * Decides what the bottom send button does: a group message when true, label selection when
     * false.
     */
    private boolean groupSendMode = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private View headerView;
	private LinearLayout searchLayout;
	private LinearLayout bottomNormalLayout;
	private LinearLayout bottomChangeLayout;
    private TextView groupSendText;
    private TextView addLabelText;
    private CheckBox chooseAllCheckBox;
	public HintViewFramelayout hintView;

	private LinearLayout selectLayout;
	private TextView rightText;
	private TextView totalNumText;
	private LinearLayout backLayout;

	private TextView bottomSendText;
	private TextView headerNumText;
	private TextView titleText;

	private void initViews() {
		chooseAllCheckBox = (CheckBox) findView(R.id.cb_chooseall);
		groupSendText = (TextView) findViewById(R.id.lblqunfa);
		addLabelText = (TextView) findViewById(R.id.lbladdlable);
		bottomChangeLayout = (LinearLayout) findViewById(R.id.llbottomchange);
		bottomNormalLayout = (LinearLayout) findViewById(R.id.llbottomnormal);
		bottomSendText = (TextView) findViewById(R.id.lblsendgroupmessage);
		hintView = (HintViewFramelayout) findViewById(R.id.idhintview);

		selectLayout = (LinearLayout) findViewById(R.id.llselect);
		rightText = (TextView) findViewById(R.id.lblright);
		rightText.setTextColor(this.getResources().getColor(R.color.white));
		rightText.setText(this.getResources().getString(R.string.cancel));
		rightText.setVisibility(View.GONE);

		backLayout = (LinearLayout) findViewById(R.id.llback);
		searchLayout = (LinearLayout) findViewById(R.id.llsearch);
		totalNumText = (TextView) findViewById(R.id.lbltotalnum);
		this.setClickableItems(new int[]{R.id.llback, R.id.llrigtht, R.id.llsearch, R.id.llselect,
				R.id.lblsendgroupmessage, R.id.lblqunfa, R.id.lbladdlable});
		titleText = (TextView) findViewById(R.id.lblcenter);
		titleText.setText(getHeaderTitle());


	}

	private LayoutInflater inflater;

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the header total is reloaded when the user returns from another
		// screen.
		loadPatientCount();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Enters label mode. This is ignored until an adapter exists, and pull-to-refresh stays
		// off until exitSelectMode turns it back on.
		if (id == R.id.lbladdlable) {
            if (adapter == null) {
                return;
            }

            checkedPatients.clear();

            groupSendMode = false;
            backLayout.setVisibility(View.GONE);
			rightText.setVisibility(View.VISIBLE);
			bottomNormalLayout.setVisibility(View.GONE);
			bottomChangeLayout.setVisibility(View.VISIBLE);

            setAllChecked(false);
            updateSendButton();
            setCheckMode(true);

			updateCountText();
			refreshHandler.setPullToRefreshEnabled(false);

		} else if (id == R.id.lblqunfa) {
            if (adapter == null) {
                return;
            }

            checkedPatients.clear();
            groupSendMode = true;
            refreshHandler.setPullToRefreshEnabled(false);
            selectAll = false;
			backLayout.setVisibility(View.GONE);
			rightText.setVisibility(View.VISIBLE);
			bottomNormalLayout.setVisibility(View.GONE);
			bottomChangeLayout.setVisibility(View.VISIBLE);
            setAllChecked(false);
            setCheckMode(true);
            updateCountText();

		}


		else if (id == R.id.llrigtht || id == R.id.lblright) {
			exitSelectMode();

		} else if (id == R.id.llback) {

			closePage();

		} else if (id == R.id.llsearch) {

			openSearch();


		} else if (id == R.id.llselect) {
            if (adapter == null) {
                return;
            }

            // Flips select-all. Because setAllChecked empties both lists, the new state starts
            // with no exceptions.
            selectAll = !selectAll;
			chooseAllCheckBox.setChecked(selectAll);
			setAllChecked(selectAll);
			updateSendButton();




		} else if (id == R.id.lblsendgroupmessage) {
            // The same button serves both modes, using the mode chosen when selection was entered.
            if(groupSendMode){
                sendGroupMessage();
            }else{
                openLabelSelect();
            }

		}

	}


	/**
	 * Puts the screen back into normal browsing: it clears all selection state, disables the send
	 * button, swaps the bottom bars back and asks the refresh handler to refresh. It is reached
	 * from cancel, the back key and the PatientListRefresh event.
	 */
	private void exitSelectMode() {
		backLayout.setVisibility(View.VISIBLE);
		refreshHandler.setPullToRefreshEnabled(true);
		selectAll = false;
		checkedPatients.clear();
		uncheckedPatients.clear();
		setAllChecked(false);
		setCheckMode(false);
        bottomSendText.setEnabled(false);
        bottomSendText.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));

		rightText.setVisibility(View.GONE);
		bottomNormalLayout.setVisibility(View.VISIBLE);
		bottomChangeLayout.setVisibility(View.GONE);
		refreshHandler.resetHeader();
		refreshHandler.refresh();
		chooseAllCheckBox.setChecked(false);


	}


    private void openLabelSelect() {
        // In select-all mode the event carries only the exceptions (checked is null); otherwise it
        // carries the explicit picks (unchecked is null). It always carries totalCount and the
        // labels last received from MyLabelsActivity.
        SelectPatientsEvent event = new SelectPatientsEvent(selectAll ? null : checkedPatients, selectAll ? uncheckedPatients : null, getGroupType(), getTagName(), selectAll, totalCount);
        MyLabelsActivity.startByEvent(getActivity(), event,labels);
    }

    private boolean hasSelectedPatients() {
        // Select-all counts as a selection even when there are no loaded patients to mark.
        if (selectAll) {
            return true;
        }
        return checkedPatients.size() > 0;
    }

    private void sendGroupMessage() {
        if (!hasSelectedPatients()) {
            return;
        }

        // Exactly one explicitly picked patient opens the single-message screen with the Patient
        // object. Anything else goes to the group screen, which gets ids only.
        if (!selectAll && checkedPatients.size() == 1) {
            // 单人会话
            Intent intent = new Intent(getApplicationContext(), SendSingleMessageActivity.class);
            intent.putExtra("patient", checkedPatients.get(0));
            startActivity(intent);
            return;
        }

        Intent intent = new Intent(getApplicationContext(), SendGroupMessageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("totalnum", totalCount);
        bundle.putBoolean("isshowlableall", selectAll);
        bundle.putInt("type", this.getGroupType());
        bundle.putString("tagname", this.getTagName());
        // In select-all mode checkedPatients stays empty, since setAllChecked clears it and clicks
        // then change only uncheckedPatients. So the receiver gets either exceptions or explicit
        // ids, depending on the isshowlableall flag.
        ArrayList<String> checked=new  ArrayList<String>();
        for(Patient p:this.checkedPatients){
        	checked.add(p.getMpiId());
        }
        bundle.putStringArrayList("checked", checked);
        ArrayList<String> unchecked=new  ArrayList<String>();
        for(Patient p:this.uncheckedPatients){
        	unchecked.add(p.getMpiId());
        }
        bundle.putStringArrayList("unchecked", unchecked);

        intent.putExtras(bundle);
        startActivity(intent);
    }

	private void openSearch() {
		// entry is true when the cancel text is hidden, that is, when the screen is not in
		// selection mode.
		boolean entry = rightText.getVisibility() != View.VISIBLE;
        SearchPatientActivity.startWithType(getActivity(), 0, entry, false);
	}



	private void closePage() {
		finish();

	}
	/**
	 * Subclasses can override this to send a tag name with the send and label requests; the base
	 * returns an empty string.
	 */
	public String getTagName() {
		return "";
	}

	public abstract String getHeaderTitle();

	public abstract int getGroupType();

	public abstract void loadPatients();

	public abstract void loadPatientCount();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While selecting, back only leaves selection mode and returns without calling super, so
		// the activity stays open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && rightText.getVisibility() == View.VISIBLE) {
			// 退出标签模式
			this.exitSelectMode();
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.closePage();
		}
		return super.onKeyDown(keyCode, event);
	}

	     /**
	      * Restarts paging at offset 0 and reloads both list and count. The adapter is kept, but
	      * offset 0 still makes the success callback clear the list before appending.
	      */
	     public void onEventMainThread(TagPatientActivity.RefreshData data) {
            if (null != data) {
                offset = 0;
                refreshHandler.setLoadMoreEnabled(true);
				this.loadPatients();
				this.loadPatientCount();

            }
        }

        public void onEventMainThread(PatientListRefresh refresh) {
            if (null != refresh) {
                this.exitSelectMode();
            }
        }

    private ArrayList<String> labels=new ArrayList<>();

    /**
     * Remembers the labels picked on the label screen for the next launch; a null lable keeps the
     * previous list.
     */
    public void onEventMainThread(MyLabelsActivity.MylableParam param) {
        if (null != param) {
            if (param.lable!=null) {
                this.labels=param.lable;

            }

        }
    }

    /**
     * Adds a patient chosen on another screen to the explicit selection. It is ignored in
     * select-all mode, and a patient whose mpiId is already selected only shows a toast.
     */
    public void onEventMainThread(Patient patient) {
        if (selectAll) {
            return;
        }

        for (int i = 0; i < this.checkedPatients.size(); i ++) {
            if (checkedPatients.get(i).getMpiId().equals(patient.getMpiId())) {
                ToastHelper.show("您已经选择了该患者", Toast.LENGTH_SHORT);
                return;
            }
        }

        // When the patient is already loaded, the list's own instance is marked and used, so the
        // row and checkedPatients share one object. A patient not in the list is added as it
        // arrived, without a mark.
        for (int i = 0; i < this.patientList.size(); i ++) {
            if (patientList.get(i).getMpiId().equals(patient.getMpiId())) {
                patient = patientList.get(i);
                patient.setIschecked(true);
                patientList.set(i, patient);
                break;
            }
        }

        checkedPatients.add(patient);
        adapter.notifyDataSetChanged();
        updateCountText();
        updateSendButton();
    }

    private void updateSendButton(){
        // Enabled and blue only while hasSelectedPatients is true; otherwise grey and disabled.
        if (hasSelectedPatients()) {
            bottomSendText.setTextColor(getResources().getColor(R.color.textColorBlue));
            bottomSendText.setEnabled(true);
        } else {
            bottomSendText.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            bottomSendText.setEnabled(false);
        }
    }

    private void setAllChecked(boolean checked) {
        // Both lists are emptied on every call, whichever value is passed. The adapter is notified
        // only when one exists.
        checkedPatients.clear();
        uncheckedPatients.clear();

        for (int i = 0; i < patientList.size(); i ++) {
            // Marks only patients loaded so far. Later pages get their marks in
            // loadSuccessCallback from selectAll.
            patientList.get(i).setIschecked(checked);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (checked){
            this.totalNumText.setText("全选");
            this.bottomSendText.setTextColor(getResources().getColor(R.color.textColorBlue));
		} else {
            this.totalNumText.setText("全选");
            this.totalNumText.setVisibility(View.VISIBLE);
            this.bottomSendText.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
		}
    }

    private void updateCountText(){
        // The button label follows the mode. The count text shows the number picked only for
        // explicit selection, so 3 checked patients gives "已选3人", while select-all or no picks
        // keeps "全选".
        if (groupSendMode){
            this.bottomSendText.setText("群发短信");
		}
        else{
            this.bottomSendText.setText("添加标签");
		}
        totalNumText.setText("全选");

        if (!selectAll) {
            if (!checkedPatients.isEmpty()) {
                totalNumText.setText("已选"+checkedPatients.size()+"人");
            }
        }
    }

	private PtrClassicFrameLayout refreshFrame;
	private RefreshHandler refreshHandler;
	private ListView patientListView;


    /**
     * Does nothing on failure, leaving the UI as it is.
     */
    public ResponseHandler.FailureListener silentFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int callbackId, String error) {

        }
    };

	/**
	 * On failure it hides both bottom bars and the search bar and stops the refresh indicator. A
	 * first-page failure also empties the list, and any later page steps offset back by 10.
	 */
	public ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {

        @Override
		public void processFail(int callbackId, String error) {
			bottomNormalLayout.setVisibility(View.GONE);
			bottomChangeLayout.setVisibility(View.GONE);

		
			searchLayout.setVisibility(View.GONE);
			refreshHandler.resetHeader();
			refreshHandler.refresh();
			hintView.hideLoading();
			if (offset == 0) {
				patientList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			if (offset >= 10)
				offset -= 10;
		}
	};

    public ResponseHandler.SuccessListener loadSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
		public void processSuccess(ResponseInfo<String> response) {

			refreshHandler.resetHeader();
			refreshHandler.refresh();
			hintView.hideLoading();
			// Success is detected by finding the text "code":200 in the raw response before
			// parsing. Any other response only rolls offset back.
			if (response.result.indexOf("\"code\":200") != -1) {

				if (offset == 0 || adapter == null) {
					patientList.clear();


				}
				try {
                    // The body array is read once as a JSONArray to get its length and again
                    // through Gson to get Patient objects.
                    JSONArray json = new JSONObject(response.result).getJSONArray("body");
                    List<Patient> list = JsonUtils.fromJson(json.toString(), new TypeToken<List<Patient>>() {
                    }.getType());
                    int count = json.length();
                    // An empty first page hides the bars and search bar and shows the
                    // empty-patient layout. Any page with data, or any later page, shows search
                    // again.
                    if (count == 0 && offset == 0) {
                        bottomNormalLayout.setVisibility(View.GONE);
                        bottomChangeLayout.setVisibility(View.GONE);

                        searchLayout.setVisibility(View.GONE);
                        refreshHandler.getHintViewFrame().showCustomEmpty(R.layout.ngr_patient_layout_emptypatient, null);

                    } else {
                        searchLayout.setVisibility(View.VISIBLE);
                        refreshHandler.getHintViewFrame().hideAll();
                    }

                    // A short page means the end has been reached: offset 20 with 4 results turns
                    // load-more off until a refresh turns it back on.
                    if (count < 10) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }

                    // Marks are reapplied to each new page from the selection state. With
                    // select-all on and unchecked = {A}, a page of A and B gets A unmarked and B
                    // marked.
                    if (selectAll) {
                        HashSet<String> uncheckedIds = new HashSet<String>();
                        for (Patient p : uncheckedPatients) {
                            uncheckedIds.add(p.getMpiId());
                        }

                        for (Patient patient : list) {
                            if (uncheckedIds.contains(patient.getMpiId())) { // 包含于未选中表中的，不选中
                                patient.setIschecked(false);
                            } else {
                                patient.setIschecked(true);
                            }
                        }
                    } else {
                        HashSet<String> checkedIds = new HashSet<String>();

                        for (int i = 0; i < checkedPatients.size(); i ++) {
                            checkedIds.add(checkedPatients.get(i).getMpiId());
                        }
                        for (int i = 0; i < list.size(); i ++) {
                            Patient patient = list.get(i);

                            if (checkedIds.contains(patient.getMpiId())) { // 包含于已选表中的，选中
                                patient.setIschecked(true);
                            } else {
                                patient.setIschecked(false);
                            }
                        }
                    }

                    patientList.addAll(list);
                } catch (JSONException e) {
                    // A JSON error is only printed; the list is still redrawn with whatever was
                    // already there.
                    e.printStackTrace();
                }
                refreshList();

            } else if (offset >= 10) {
                offset -= 10;
            }

        }
    };
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 第0项是头部视图
            if (position == 0) {
                return;
            }

			// Turns the ListView position into a patientList index by skipping the header at
			// position 0.
			int actualPosition = position - 1;

			// In selection mode a tap toggles the mark. Under select-all it adds or removes an
			// exception in uncheckedPatients; otherwise it adds or removes an explicit pick in
			// checkedPatients.
			if(adapter!=null&&adapter.getSelectMode()){
                if (patientList.get(actualPosition).isIschecked()) {
                    patientList.get(actualPosition).setIschecked(false);

                    if (selectAll) {
                        uncheckedPatients.add(patientList.get(actualPosition));
                    } else {
                        checkedPatients.remove(patientList.get(actualPosition));
                    }
                } else {
                    if (selectAll){
                        uncheckedPatients.remove(patientList.get(actualPosition));
                    } else {
                        checkedPatients.add(patientList.get(actualPosition));
                    }

                    patientList.get(actualPosition).setIschecked(true);
                }

                adapter.setPatients(patientList);
                adapter.notifyDataSetChanged();
                updateCountText();
                updateSendButton();

			}else{
				// Outside selection mode a tap opens the tapped patient's info screen by mpiId.
				PatientAvatarLoader.startPatientInfo(getActivity(), patientList.get(actualPosition).getMpiId(), false);
			}

		}
	};


	/**
	 * Expects body to be an integer. It stores it as totalCount, which the send and label screens
	 * receive, and shows it in the header in parentheses; other responses leave the old value.
	 */
	private void loadPatientCountCallback(ResponseInfo<String> response) {
		if (response.result.indexOf("\"code\":200") != -1) {
			try {
				JSONObject object = new JSONObject(response.result);
                totalCount = object.getInt("body");
                headerNumText.setText(getString(R.string.ngr_patient_allpatient) + "(" + totalCount + ")");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
    public ResponseHandler.SuccessListener countCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> response) {
            loadPatientCountCallback(response);
        }
    };

}
