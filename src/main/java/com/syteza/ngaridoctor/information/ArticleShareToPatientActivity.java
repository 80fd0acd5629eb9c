/*
 * Lets the user pick patients to receive an article, listing them page by page in one of four
 * categories: all, signed, not labeled, or a custom label. Every category's server response is
 * appended to adapterParams, which backs the pinned-section list. Selection is kept in two maps.
 * While allSelected is false, the selection is exactly selectedPatients; while it is true, the
 * selection is every patient except those in unselectedPatients. onCreate must read the intent and
 * build the refresh handler and adapter before the first loadPage. Page responses go through
 * currentOnly, so pages from before a category switch or refresh are dropped.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.CountNotAddLabelPatientAction;
import com.syteza.ngaridoctor.action.FindPatientsByLabelForFollowTask;
import com.syteza.ngaridoctor.action.FindSignedPatientsForFollowTask;
import com.syteza.ngaridoctor.action.FollowPatientListRequest;
import com.syteza.ngaridoctor.action.GetAllPatientNum;
import com.syteza.ngaridoctor.action.GetPatientNumByLabel;
import com.syteza.ngaridoctor.action.NotLabeledPatientRequest;
import com.syteza.ngaridoctor.action.RelationLabelRequest;
import com.syteza.ngaridoctor.action.SignPatientNumRequest;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.doctortag.DoctorTagStore;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.http.response_legency.FindAllConcernedPatientResponse;
import com.syteza.ngaridoctor.http.response_legency.FindNotAddLabelPatientResponse;
import com.syteza.ngaridoctor.http.response_legency.FindSignPatientByDoctorIdWithPageResponse;
import com.syteza.ngaridoctor.information.adapter.ArticleShareToPatientAdapter;
import com.syteza.ngaridoctor.popup.SelectPopup;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Labels;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发文章给患者
 */
public class ArticleShareToPatientActivity extends SysFragmentActivity {

	/**
	 * the start offset position
	 * <br>标记起始偏移位置
	 */
	public int pageOffset = 0;

	/**
	 * Set by resetPaging. The first accepted page response then clears adapterParams before
	 * appending, so old rows stay on screen until new data arrives.
	 */
	boolean needReload;
	/**
	 * Bumped by every resetPaging. currentOnly compares against it to discard responses to
	 * requests sent before the bump.
	 */
	private int loadGeneration;
	private ImageView selectAllIcon;
	private TextView titleText;
	private ImageView titleSpinner;
	private PinnedSectionListView listView;
	private RefreshHandler refreshHandler;
	private PtrClassicFrameLayout refreshFrame;
	private ArticleShareToPatientAdapter adapter;
	private SelectPopup categoryPopup;
	/**
	 * Blocks a second load-more while one is pending. updateEmptyState clears it after each
	 * response or failure.
	 */
	private boolean loadingMore;
	/**
	 * Tracks whether the category popup is open, so the arrow icons can be flipped. The popup's
	 * dismiss listener resets it to false.
	 */
	private boolean popupShowing;
	private TextView selectCountText;
	/**
	 * Position in labelNames highlighted in the popup. Positions 0 to 2 are the fixed categories;
	 * higher positions are custom labels.
	 */
	private int selectedTabIndex;
	/**
	 * Shown as the title. For type 3 it is the label name sent to the count request, and it
	 * reaches the label page request through titleText.
	 */
	private String currentTypeText;
	private LinearLayout bottomLayout;
	private TextView saveText;
	/**
	 * Chooses which selection map is authoritative: unselectedPatients when true, selectedPatients
	 * when false.
	 */
	private boolean allSelected = false;
	/**
	 * Label name and count pairs filled by labelsCallback.
	 */
	private ArrayList<Labels> labelsList = new ArrayList<>();

	/**
	 * Popup entries. initTitleBar adds the three fixed categories first, in type order, and
	 * labelsCallback appends the custom labels after them.
	 */
	private ArrayList<String> labelNames = new ArrayList<>();
	private int type = 0; //0:全部 1:已签 2:未标签 3:标签
	/**
	 * the count of all data
	 * <br>搜索数据总数量
	 */
	private int totalCount = 0;
	/**
	 * the data adapter params
	 * <br>数据适配器参数
	 */
	private ArrayList<ArticleShareToPatientAdapter.AdapterParam> adapterParams = new ArrayList<>();
	/**
	 * Patients picked one by one, keyed by mpiId, in the order they were added.
	 */
	public LinkedHashMap<String, Patient> selectedPatients = new LinkedHashMap<>();
	/**
	 * unselected list
	 * <br>已选全选的情况下的未选数据
	 */
	public HashMap<String, Patient> unselectedPatients = new HashMap<>();
	/**
	 * Stores the category's patient count from the integer "body" field. It only acts when the raw
	 * text contains a code 200 marker. updateSelectAllUi uses the count to disable saving when
	 * every patient is unselected.
	 */
	private ResponseHandler.SuccessListener totalCountCallback = new ResponseHandler.SuccessListener() {
		@Override
		public void processSuccess(ResponseInfo<String> info) {
			if (info.result.indexOf("\"code\":200") != -1) {
				try {
					JSONObject obj = new JSONObject(info.result);
					LogUtils.e(info.result);
					totalCount = obj.getInt("body");
					updateSelectAllUi();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Used for count and label requests, so a failure there leaves totalCount and the label list
	 * unchanged.
	 */
	private ResponseHandler.FailureListener noopFailCallback = new ResponseHandler.FailureListener() {
		@Override
		public void processFail(int requestTag, String msg) {
		}
	};
	/**
	 * Passed to the all-patients request: 1 for the first page, 2 afterwards.
	 */
	int pageState = 1;
	/**
	 * Undoes the 10 that loadPage added, so the next type 0 load asks for the same offset again.
	 * For example, a failed first page moves pageOffset from 10 back to 0.
	 */
	private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
		@Override
		public void processFail(int requestTag, String msg) {
			updateEmptyState();
			bottomLayout.setVisibility(View.GONE);
			pageOffset = pageOffset - 10;
		}
	};
	/**
	 * Handles type 0 pages, whose body has a "scancode" list and an "other" list. Rows with a null
	 * patient are section headers.
	 */
	private ResponseHandler.SuccessListener scanCodePageCallback = new ResponseHandler.SuccessListener() {
		@Override
		public void processSuccess(ResponseInfo<String> info) {
			ObjectMapper mapper = Config.jsonMapper;
			try {
				if (info.result.indexOf("\"code\":200") != -1) {
					mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
					FindAllConcernedPatientResponse.FindAllConcernedPatientBody ret = mapper.readValue(info.result, FindAllConcernedPatientResponse.class).getBody();
					// Clears the old rows on the first response after a reset, even when both
					// lists turn out empty.
					if (needReload) {
						adapterParams.clear();
						needReload = false;
					}
					if (ret.scancode != null) {
						int size = ret.scancode.size();
						// The "scancode" header is added only while no rows exist yet, which means
						// only on the first page.
						if (type == 0 && size > 0 && adapterParams.size() == 0) {
							adapterParams.add(new ArticleShareToPatientAdapter.AdapterParam(null, "scancode", false, false));
						}
						for (int i = 0; i < size; i++) {
							adapterParams.add(new ArticleShareToPatientAdapter.AdapterParam(ret.scancode.get(i), "scancode", false, false));
						}
					}
					// For any type other than 0, the callback returns here without touching the
					// "other" list, the empty state or the adapter.
					if (type != 0) {
						return;
					}
					if (CollectionUtils.isNotEmpty(ret.other)) {
						// On the first page, the offset is replaced by the number of "other" rows
						// returned. For example, loadPage has already raised pageOffset to 10; a
						// first page with 7 rows sets it to 7, and the next load then asks
						// pageState 2 at offset 7.
						if (pageState == 1) {
							pageState = 2;
							pageOffset = ret.other.size();
						}
						int size = ret.other.size();
						// The "other" header is added whenever this response carries rows in both
						// lists.
						if (type == 0 && size > 0 && ret.scancode != null && ret.scancode.size() > 0) {
							adapterParams.add(new ArticleShareToPatientAdapter.AdapterParam(null, "other", false, false));

						}
						for (int i = 0; i < size; i++) {
							adapterParams.add(new ArticleShareToPatientAdapter.AdapterParam(ret.other.get(i), "other", false, false));
						}
					}
					// Load-more is turned off only when both lists come back null or empty.
					if (!CollectionUtils.isNotEmpty(ret.other) && !CollectionUtils.isNotEmpty(ret.scancode)) {
						refreshHandler.setLoadMoreEnabled(false);
					} else {
						refreshHandler.setLoadMoreEnabled(true);
					}
				}
				// Also runs for responses without code 200, so the loading hint is always ended.
				updateEmptyState();
				syncSelectionState();
				adapter.notifyDataSetChanged();
			} catch (JsonParseException e) {
				e.printStackTrace();
				updateEmptyState();
			} catch (JsonMappingException e) {
				e.printStackTrace();
				updateEmptyState();
			} catch (IOException e) {
				e.printStackTrace();
				updateEmptyState();
			}
		}
	};
	/**
	 * Handles type 1 pages, where the body is a plain list of patients with no section tag. Old
	 * rows are cleared only when the new body is non-empty, so an empty reload keeps the previous
	 * rows.
	 */
	private ResponseHandler.SuccessListener signedPageCallback = new ResponseHandler.SuccessListener() {
		@Override
		public void processSuccess(ResponseInfo<String> info) {
			ObjectMapper mapper = Config.jsonMapper;
			try {
				if (info.result.indexOf("\"code\":200") != -1) {
					mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
					FindSignPatientByDoctorIdWithPageResponse ret = mapper.readValue(info.result, FindSignPatientByDoctorIdWithPageResponse.class);
					if (ret.getBody() != null && ret.getBody().size() > 0) {
						if (needReload) {
							adapterParams.clear();
							needReload = false;
						}
						for (int i = 0; i < ret.getBody().size(); i++) {
							adapterParams.add(new ArticleShareToPatientAdapter.AdapterParam(ret.getBody().get(i), null, false, false));
						}
					}
					if (ret.getBody() == null || ret.getBody().size() == 0) {
						refreshHandler.setLoadMoreEnabled(false);
					} else {
						refreshHandler.setLoadMoreEnabled(true);
					}
				}
				updateEmptyState();
				syncSelectionState();
			} catch (JsonParseException e) {
				e.printStackTrace();
				updateEmptyState();
			} catch (JsonMappingException e) {
				e.printStackTrace();
				updateEmptyState();
			} catch (IOException e) {
				e.printStackTrace();
				updateEmptyState();
			}
		}
	};
	/**
	 * Handles type 2 pages. It follows the same clear-append-toggle pattern as the signed list.
	 */
	private ResponseHandler.SuccessListener notAddLabelPageCallback = new ResponseHandler.SuccessListener() {
		@Override
		public void processSuccess(ResponseInfo<String> info) {
			ObjectMapper mapper = Config.jsonMapper;
			try {
				if (info.result.indexOf("\"code\":200") != -1) {
					mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
					FindNotAddLabelPatientResponse ret = mapper.readValue(info.result, FindNotAddLabelPatientResponse.class);
					if (ret.getBody() != null && ret.getBody().size() > 0) {
						if (ret.getBody() != null && ret.getBody().size() > 0) {
							if (needReload) {
								adapterParams.clear();
								needReload = false;
							}
							for (int i = 0; i < ret.getBody().size(); i++) {
								adapterParams.add(new ArticleShareToPatientAdapter.AdapterParam(ret.getBody().get(i), null, false, false));
							}
						}
					}
					if (CollectionUtils.isNotEmpty(ret.getBody())) {
						refreshHandler.setLoadMoreEnabled(true);
					} else {
						refreshHandler.setLoadMoreEnabled(false);
					}
				}
				updateEmptyState();
				syncSelectionState();
			} catch (JsonParseException e) {
				e.printStackTrace();
				updateEmptyState();
			} catch (JsonMappingException e) {
				e.printStackTrace();
				updateEmptyState();
			} catch (IOException e) {
				e.printStackTrace();
				updateEmptyState();
			}
		}
	};
	/**
	 * The body is an array of [name, count] pairs. It is saved raw to DoctorTagStore and appended
	 * to labelsList and labelNames. Afterwards, selectedTabIndex is pointed at the current
	 * category so the popup highlights it.
	 */
	private ResponseHandler.SuccessListener labelsCallback = new ResponseHandler.SuccessListener() {
		@Override
		public void processSuccess(ResponseInfo<String> info) {
			if (info.result.indexOf("\"code\":200") != -1) {
				try {
					JSONObject responseBody = new JSONObject(info.result);
					JSONArray tmpArr = responseBody.getJSONArray("body");
					new DoctorTagStore(getApplicationContext()).setDoctorTag(tmpArr.toString());
					for (int i = 0; i < tmpArr.length(); i++) {
						Labels labels = new Labels();
						JSONArray array = tmpArr.getJSONArray(i);
						String labelName = array.getString(0);
						int labelCount = array.getInt(1);
						labels.setLabelsName(labelName);
						labels.setLabelsCount(labelCount);
						labelsList.add(labels);
						labelNames.add(array.getString(0));
					}
					// For a label category, the tab is the label's position in labelNames. For
					// example, with [all, signed, unlabeled, "A", "B"] and currentTypeText "B",
					// the index is 4.
					if (type == 3 && !StringUtils.isEmpty(currentTypeText) && selectedTabIndex == 0) {
						for (String label : labelNames) {
							if (label.equals(currentTypeText)) {
								selectedTabIndex = labelNames.indexOf(label);
								break;
							}
						}
					}
					// The fixed categories sit at positions 0 to 2, matching type numbers, so type
					// itself serves as the index.
					if (type < 3 && selectedTabIndex == 0) {
						selectedTabIndex = type;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Handles type 3 (custom label) pages. It parses the same response class as the not-labeled
	 * list.
	 */
	private ResponseHandler.SuccessListener followUpPageCallback = new ResponseHandler.SuccessListener() {
		@Override
		public void processSuccess(ResponseInfo<String> info) {
			ObjectMapper mapper = Config.jsonMapper;
			try {
				if (info.result.indexOf("\"code\":200") != -1) {
					mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
					FindNotAddLabelPatientResponse ret = mapper.readValue(info.result, FindNotAddLabelPatientResponse.class);
					if (ret.getBody() != null && ret.getBody().size() > 0) {
						if (ret.getBody() != null && ret.getBody().size() > 0) {
							if (needReload) {
								adapterParams.clear();
								needReload = false;
							}
							for (int i = 0; i < ret.getBody().size(); i++) {
								adapterParams.add(new ArticleShareToPatientAdapter.AdapterParam(ret.getBody().get(i), null, false, false));
							}
						}
					}
					if (CollectionUtils.isNotEmpty(ret.getBody())) {
						refreshHandler.setLoadMoreEnabled(true);
					} else {
						refreshHandler.setLoadMoreEnabled(false);
					}
				}
				updateEmptyState();
				syncSelectionState();
			} catch (JsonParseException e) {
				e.printStackTrace();
				updateEmptyState();
			} catch (JsonMappingException e) {
				e.printStackTrace();
				updateEmptyState();
			} catch (IOException e) {
				e.printStackTrace();
				updateEmptyState();
			}
		}
	};

	/**
	 * Packs the earlier selection state into the intent, so reopening the screen restores which
	 * patients were picked or excluded.
	 */
	public static void start(Context context, ArrayList<Patient> patients, ArrayList<Patient> unSelectedPatients, boolean allSelect, int type, String currentTypeText) {
		Intent intent = new Intent(context, ArticleShareToPatientActivity.class);
		intent.putExtra("existPatients", patients);
		intent.putExtra("unSelectedPatients", unSelectedPatients);
		intent.putExtra("existIsAllSelect", allSelect);
		intent.putExtra("type", type);
		intent.putExtra("currentTypeText", currentTypeText);
		context.startActivity(intent);
	}

	/**
	 * readIntent must come first because initTitleBar reads type and currentTypeText. initRefresh
	 * creates refreshHandler and the adapter, which loadPage and its callbacks use. EventBus
	 * registration enables onEventMainThread(Patient).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ngr_article_activity_articleshare_topatient);
		readIntent();
		initTitleBar();
		initRefresh();
		loadPage(0, true);
		initBottomBar();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops EventBus from delivering Patient events to this finished screen.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * refresh list data
	 * <br> 重置分页数据
	 */
	private void resetPaging() {
		//needReload set true :not clear selected data
		needReload = true;
		// Any request still in flight now carries an older generation, so currentOnly will drop
		// its response.
		loadGeneration++;
		//start page
		pageOffset = 0;
		// Makes the next type 0 request ask for the first page again.
		pageState = 1;
		//load more disabled
		refreshHandler.setLoadMoreEnabled(false);
	}

	/**
	 * Missing list extras become empty maps through toLinkedHashMap and toHashMap. A missing flag
	 * or type falls back to false and 0.
	 */
	@SuppressWarnings("unchecked")
	private void readIntent() {
		Intent intent = getIntent();
		selectedPatients = toLinkedHashMap((ArrayList<Patient>) intent.getSerializableExtra("existPatients"));
		unselectedPatients = toHashMap((ArrayList<Patient>) intent.getSerializableExtra("unSelectedPatients"));
		allSelected = intent.getBooleanExtra("existIsAllSelect", false);
		type = intent.getIntExtra("type", 0);
		currentTypeText = intent.getStringExtra("currentTypeText");
		Log.i("mSelectedPatients1", selectedPatients.size() + "");
	}

	/**
	 * Keys by mpiId, so duplicate ids collapse to the last patient. A null or empty list gives a
	 * new empty map.
	 */
	HashMap<String, Patient> toHashMap(ArrayList<Patient> patients) {
		if (CollectionUtils.isNotEmpty(patients)) {
			HashMap<String, Patient> map = new HashMap<String, Patient>();
			for (Patient p : patients) {
				map.put(p.getMpiId(), p);
			}
			return map;
		} else {
			return new HashMap<String, Patient>();
		}
	}

	/**
	 * to LinkedHashMap 保持顺序
	 * <br>the calling order equals the initial order
	 */
	LinkedHashMap<String, Patient> toLinkedHashMap(ArrayList<Patient> patients) {
		// Returns a LinkedHashMap so the selection keeps its original order when it is turned back
		// into a list for saving.
		if (CollectionUtils.isNotEmpty(patients)) {
			LinkedHashMap<String, Patient> map = new LinkedHashMap<String, Patient>();
			for (Patient p : patients) {
				map.put(p.getMpiId(), p);
			}
			return map;
		} else {
			return new LinkedHashMap<String, Patient>();
		}
	}

	/**
	 * Returns the values in map iteration order, or an empty list for a null or empty map.
	 */
	ArrayList<Patient> toPatientList(Map<String, Patient> patients) {
		if (patients != null && patients.isEmpty() == false) {
			ArrayList<Patient> list = new ArrayList<>();
			for (Map.Entry<String, Patient> entry : patients.entrySet()) {
				list.add(entry.getValue());
			}
			return list;
		} else {
			return new ArrayList<Patient>();
		}
	}

	/**
	 * 获取对应患者数据的总数
	 */
	private void requestByType() {
		// Each category has its own count request, and all of them report to totalCountCallback.
		// Only the label count also sends pageOffset and the label name.
		if (type == 0) {
			GetAllPatientNum getAllPatientNum = new GetAllPatientNum(this, Integer.parseInt(AppSession.doctorId), 0);
			getAllPatientNum.setFailureListener(noopFailCallback);
			getAllPatientNum.setSuccessListener(totalCountCallback);
			getAllPatientNum.request();
		} else if (type == 1) {
			SignPatientNumRequest signNumRequest = new SignPatientNumRequest(this, Integer.parseInt(AppSession.doctorId), 0);
			signNumRequest.setFailureListener(noopFailCallback);
			signNumRequest.setSuccessListener(totalCountCallback);
			signNumRequest.fetchSignPatientNum();
		} else if (type == 2) {
			CountNotAddLabelPatientAction notAddLabelPatientAction = new CountNotAddLabelPatientAction(this, Integer.parseInt(AppSession.doctorId), 0);
			notAddLabelPatientAction.setFailureListener(noopFailCallback);
			notAddLabelPatientAction.setSuccessListener(totalCountCallback);
			notAddLabelPatientAction.execute();
		} else if (type == 3) {
			GetPatientNumByLabel patientNumByLabel = new GetPatientNumByLabel(this, Integer.parseInt(AppSession.doctorId), pageOffset, currentTypeText);
			patientNumByLabel.setFailureListener(noopFailCallback);
			patientNumByLabel.setSuccessListener(totalCountCallback);
			patientNumByLabel.request();
		}
	}

	/**
	 * Three states: all selected; some selected, showing the count; none selected, where save is
	 * disabled. For example, with allSelected true, totalCount 5 and 5 unselected patients, save
	 * turns grey and unclickable.
	 */
	private void updateSelectAllUi() {
		if (allSelected) {
			selectCountText.setText("全选");
			selectAllIcon.setImageResource(R.drawable.ngr_article_xuanzhong);
			saveText.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
			saveText.setClickable(true);
			if (totalCount > 0 && unselectedPatients.size() == totalCount) {
				saveText.setClickable(false);
				saveText.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
			}
		} else {
			if (selectedPatients.size() > 0) {
				selectCountText.setText(getString(R.string.ngr_article_information_select, selectedPatients.size()));
				selectAllIcon.setImageResource(R.drawable.ngr_article_weixuan2);
				saveText.setClickable(true);
				saveText.setTextColor(getResources().getColor(R.color.textColorBlue));
			} else {
				selectCountText.setText("全选");
				selectAllIcon.setImageResource(R.drawable.ngr_article_weixuan2);
				saveText.setTextColor(getResources().getColor(R.color.ngr_colorPrimary));
				saveText.setClickable(false);
			}
		}
	}

	/**
	 * Type 0 ignores the offset argument and pages with pageOffset and pageState. The other types
	 * use the offset passed in. The title is set first because the label request reads it back.
	 */
	private void loadPage(int offset, boolean showLoading) {
		titleText.setText(currentTypeText);
		switch (type) {
			case 0:
				loadScanCodePage(pageState, pageOffset, showLoading);
				break;
			case 1:
				loadSignedPatients(offset, showLoading);
				break;
			case 2:
				loadFollowUpPatients(offset, showLoading);
				break;
			case 3:
				loadLabelPatients(offset, showLoading);
				break;
			default:
				break;
		}
		//while incremental data
		pageOffset = pageOffset + 10;
	}

	/**
	 * Picks the default title for fixed types; type 3 keeps the label name from the intent. The
	 * three fixed labelNames entries must stay in type order, because popup positions 0 to 2 map
	 * directly to types.
	 */
	private void initTitleBar() {
		titleText = (TextView) findViewById(R.id.title);
		titleSpinner = (ImageView) findViewById(R.id.title_spinner);
		if (type == 0) {
			currentTypeText = getString(R.string.ngr_article_allpatient);
		} else if (type == 1) {
			currentTypeText = getString(R.string.ngr_article_signpatient);
		} else if (type == 2) {
			currentTypeText = getString(R.string.ngr_article_followup_weibiaoqianhuanzhe);
		} else if (type == 3) {
			currentTypeText = currentTypeText;
		}
		String allPatient = getText(R.string.ngr_article_allpatient).toString();
		labelNames.add(allPatient);
		String haveSignPatient = getText(R.string.ngr_article_signpatient).toString();
		labelNames.add(haveSignPatient);
		String haveNoTag = getText(R.string.ngr_article_followup_weibiaoqianhuanzhe).toString();
		labelNames.add(haveNoTag);
		setClickableItems(new int[]{R.id.left, R.id.action_createPop, R.id.title_spinner, R.id.llsearch, R.id.select_count});
		requestLabels();
	}

	/**
	 * The count request is sent before the bottom views are bound. updateSelectAllUi then needs
	 * those views to draw the initial selection state.
	 */
	private void initBottomBar() {
		requestByType();
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		selectCountText = (TextView) findViewById(R.id.select_count);
		saveText = (TextView) findViewById(R.id.save);
		selectAllIcon = (ImageView) findViewById(R.id.selectall);
		updateSelectAllUi();
		setClickableItems(new int[]{R.id.save, R.id.selectall, R.id.select_count});
	}

	/**
	 * Runs after every page response or failure. It hides the bottom bar and shows the hint when
	 * there are no rows, ends any refresh, and releases loadingMore.
	 */
	private void updateEmptyState() {
		if (adapterParams.size() == 0) {
			bottomLayout.setVisibility(View.GONE);
			refreshHandler.getHintViewFrame().showHint(0, null, null, null);
		} else {
			refreshHandler.getHintViewFrame().hide();
			bottomLayout.setVisibility(View.VISIBLE);
		}
		refreshHandler.refresh();
		refreshHandler.resetHeader();
		loadingMore = false;
	}

	/**
	 * Pull-to-refresh clears the rows and reloads from the start, but keeps both selection maps.
	 * Load-more uses the current row count, section headers included, as the next offset.
	 */
	private void initRefresh() {
		refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.PinnedSectionListView);
		//header
		refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
			@Override
			public void onRefresh() {
				adapterParams.clear();
				resetPaging();
				adapter.notifyDataSetChanged();
				refreshHandler.setLoadMoreEnabled(true);
				loadPage(0, false);
			}
		});
		refreshHandler.setAutoRefresh(false);
		refreshHandler.setLoadMoreEnabled(true);
		refreshHandler.setRefreshEnabled(true);
		//listview
		listView = refreshHandler.getPinnedSectionListView();
		//footer ,load more
		refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Ignores repeated footer triggers until updateEmptyState clears the flag.
				if (loadingMore)
					return;
				loadingMore = true;
				int offset = adapterParams.size();
				loadPage(offset, false);
			}
		});
		// Must run after listView is obtained from refreshHandler.
		initAdapter();
	}

	private void initAdapter() {
		// Two row layouts: a section title and a patient row.
		int[] layoutItems = {R.layout.ngr_article_item_pinner_title, R.layout.ngr_article_item_article_shareto_patient};
		adapter = new ArticleShareToPatientAdapter(adapterParams, layoutItems, this);
		listView.setAdapter(adapter);
	}

	/**
	 * Back finishes at once when selectedPatients is empty and otherwise asks for confirmation
	 * first. Search, popup, save and select-all are handled in the branches below.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left) {
			//if no data selected,just finish,else popup a confirm dialog
			if (selectedPatients.size() == 0) {
				super.finish();
			} else {
				ConfirmDialog.show(this, getString(R.string.ngr_article_followup_tuichuttishi), new DialogClickListener() {
					@Override
					public void onConfirm() {
						finish();
					}
				});
			}

		} else if (v.getId() == R.id.llsearch) {
			/**
			 * 选择搜索类型是搜索自定标签里面的患者时，传递的搜索类型为4
			 */
			if(type!=3){
				// For the fixed categories, the search screen receives the type number unchanged.
				ARouter.getInstance().build("/patient/searchpatient").withSerializable("type", Integer.valueOf(type)).withSerializable("isGoPatientInfo", Boolean.valueOf(false)).withSerializable("needFollow", Boolean.valueOf(true)).navigation(getActivity());
			}else{
				// For a label category, the search screen gets type 4 plus the label name.
				ARouter.getInstance().build("/patient/searchpatient").withSerializable("type", Integer.valueOf(4)).withSerializable("isGoPatientInfo", Boolean.valueOf(false)).withSerializable("currentTypeText", (Serializable) currentTypeText).withSerializable("needFollow", Boolean.valueOf(true)).navigation(getActivity());

			}

		} else if (v.getId() == R.id.action_createPop) {
			// The first click opens; the next toggles the state back. Only the opening click swaps
			// the title's arrow to point up.
			popupShowing = !popupShowing;
			if (popupShowing) {
				titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ngr_article_arrow_up_white, 0);
			}
			titleSpinner.setImageResource(popupShowing ? R.drawable.popup_indicator_up : R.drawable.popup_indicator);
			showCategoryPopup();
		} else if (v.getId() == R.id.title_spinner) {
			popupShowing = !popupShowing;
			titleSpinner.setImageResource(popupShowing ? R.drawable.popup_indicator_up : R.drawable.popup_indicator);
			showCategoryPopup();
		} else if (v.getId() == R.id.save) {
			Log.i("mSelectedPatients3", selectedPatients.size() + "");
			EventBus.getDefault().post(new ShareToPatientsEvent(toPatientList(selectedPatients), toPatientList(unselectedPatients), type, currentTypeText, allSelected, totalCount));
			finish();
		} else if (v.getId() == R.id.selectall
				|| v.getId() == R.id.select_count) {
			// Only acts when rows are loaded. Both maps are emptied in either direction, because
			// the new mode starts with no exceptions.
			if (adapter != null && CollectionUtils.isNotEmpty(adapterParams)) {
				allSelected = !allSelected;
				selectAllIcon.setImageResource(allSelected ? R.drawable.ngr_article_xuanzhong : R.drawable.ngr_article_weixuan2);
				int size = adapterParams.size();
				selectedPatients.clear();
				// Marks every loaded patient as selected. Header rows have a null patient and are
				// skipped.
				if (allSelected) {
					for (int i = 0; i < size; ++i) {
						Patient p = adapterParams.get(i).patient;
						if (p != null) {
							adapterParams.get(i).patient.isSelectedByUser = true;
						}
					}
					//all selected should clear selected and unselected.
					unselectedPatients.clear();
					selectedPatients.clear();
				} else {
					// Clears the flag on every loaded patient.
					for (int j = 0; j < adapterParams.size(); j++) {
						Patient p = adapterParams.get(j).patient;
						if (p != null) {
							adapterParams.get(j).patient.isSelectedByUser = false;
						}
					}
					//all unselected should clear selected and unselected.
					unselectedPatients.clear();
					selectedPatients.clear();
				}
				updateSelectAllUi();
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds a new popup on each open. Positions 0 to 2 switch to the fixed types, and any higher
	 * position switches to that custom label. Every choice resets paging and selection, then loads
	 * from offset 0.
	 */
	private void showCategoryPopup() {
		categoryPopup = new SelectPopup(this);
		categoryPopup.show(titleText, labelNames, new SelectPopup.OnSelectListener() {
			@Override
			public void onItemSelected(int position, String text) {
				selectedTabIndex = position;
				titleSpinner.setImageResource(popupShowing ? R.drawable.popup_indicator_up : R.drawable.popup_indicator);
				switch (position) {
					case 0:
						type = 0;
						currentTypeText = getString(R.string.ngr_article_allpatient);
						resetAndReload();
						loadPage(0, true);
						break;
					case 1:
						type = 1;
						currentTypeText = getString(R.string.ngr_article_signpatient);
						resetAndReload();
						loadPage(0, true);
						break;
					case 2:
						type = 2;
						currentTypeText = getString(R.string.ngr_article_followup_weibiaoqianhuanzhe);
						resetAndReload();
						loadPage(0, true);
						break;
					default:
						// Positions of 3 or more are custom labels appended by labelsCallback.
						currentTypeText = labelNames.get(position);
						type = 3;
						currentTypeText = labelNames.get(position);
						resetAndReload();
						loadPage(0, true);
						break;
				}
			}
		}, selectedTabIndex);

		// Restores both down arrows and the closed state however the popup is closed.
		categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				titleSpinner.setImageResource(R.drawable.popup_indicator);
				titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.ngr_article_arrow_down_white, 0);
				popupShowing = false;
			}
		});
	}

	/**
	 * reset the page and request the data count when switching the query type
	 * <br>切换查询类型时重置页面并加载查询数据数量
	 */
	private void resetAndReload() {
		// resetPaging bumps the generation before the count request is sent. The selection is
		// cleared because picks from one category do not carry over to another.
		resetPaging();
		requestByType();
		adapterParams.clear();
		selectedPatients.clear();
		unselectedPatients.clear();
		allSelected = false;
		adapter.notifyDataSetChanged();
		updateSelectAllUi();
	}

	/**
	 * Receives a Patient posted on EventBus and adds it to the explicit selection. It is ignored
	 * while everything is selected. A patient already picked only triggers a toast.
	 */
	public void onEventMainThread(Patient patient) {
		if (allSelected) {//皆已选择了，唯独排除部分未选中的
			return;
		}
		if (!selectedPatients.isEmpty() && selectedPatients.get(patient.getMpiId()) != null) {
			ToastHelper.showResource(R.string.ngr_article_followup_yijingtianjiahuanzhe, Config.shortTimeout);
			return;
		}
		selectedPatients.put(patient.getMpiId(), patient);
		refreshSelectedPatients();
		syncSelectionState();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Captures loadGeneration when a request is sent and passes the response on only if no reset
	 * happened since. For example, a request sent at generation 2 is dropped once a category
	 * switch raises the generation to 3.
	 */
	private ResponseHandler.SuccessListener currentOnly(final ResponseHandler.SuccessListener listener) {
		final int generation = loadGeneration;
		return new ResponseHandler.SuccessListener() {
			@Override
			public void processSuccess(ResponseInfo<String> info) {
				if (generation == loadGeneration) {
					listener.processSuccess(info);
				}
			}
		};
	}

	/**
	 * Asks for 10 rows per page, using the page state and offset given.
	 */
	private void loadScanCodePage(int pageState, int pageNo, boolean showLoading) {
		FollowPatientListRequest request = new FollowPatientListRequest(this, Integer.parseInt(AppSession.doctorId), pageState, pageNo, 10);
		request.setFailureListener(failCallback);
		request.setSuccessListener(currentOnly(scanCodePageCallback));
		request.sendRequest();
		if (showLoading) {
			refreshHandler.getHintViewFrame().showLoading();
		}
	}

	private void loadSignedPatients(int pageNo, boolean showLoading) {
		FindSignedPatientsForFollowTask request = new FindSignedPatientsForFollowTask(this, Integer.parseInt(AppSession.doctorId), pageNo);
		request.setFailureListener(failCallback);
		request.setSuccessListener(currentOnly(signedPageCallback));
		request.sendRequest();
		if (showLoading) {
			refreshHandler.getHintViewFrame().showLoading();
		}
	}

	private void loadFollowUpPatients(int pageNo, boolean showLoading) {
		NotLabeledPatientRequest request = new NotLabeledPatientRequest(this, Integer.parseInt(AppSession.doctorId), pageNo, 10);
		request.setFailureListener(failCallback);
		request.setSuccessListener(currentOnly(notAddLabelPageCallback));
		request.sendRequest();
		if (showLoading) {
			refreshHandler.getHintViewFrame().showLoading();
		}
	}

	/**
	 * In all-selected mode, rebuilds unselectedPatients from the loaded rows whose flag is off.
	 * Exclusions for patients not among the loaded rows are lost when the map is cleared.
	 */
	public void refreshSelectedPatients() {
		if (allSelected) {
			unselectedPatients.clear();
			for (ArticleShareToPatientAdapter.AdapterParam param : adapterParams) {
				if(param.patient!=null ){
					if (!param.patient.isSelectedByUser)
						unselectedPatients.put(param.patient.getMpiId(), param.patient);
				}
			}
		}
		updateSelectAllUi();
	}

	/**
	 * Fetches the doctor's custom labels for the category popup. Failures are ignored.
	 */
	private void requestLabels() {
		RelationLabelRequest request = new RelationLabelRequest(this, AppSession.doctorId);
		request.setFailureListener(noopFailCallback);
		request.setSuccessListener(labelsCallback);
		request.fetchRelationLabels();
	}

	/**
	 * The label name comes from titleText, which loadPage has just set to currentTypeText.
	 */
	private void loadLabelPatients(int pageNo, boolean showLoading) {
		FindPatientsByLabelForFollowTask request = new FindPatientsByLabelForFollowTask(this, Integer.parseInt(AppSession.doctorId), titleText.getText().toString(), pageNo);
		request.setFailureListener(failCallback);
		request.setSuccessListener(currentOnly(followUpPageCallback));
		request.sendRequest();
		if (showLoading) {
			refreshHandler.getHintViewFrame().showLoading();
		}
	}

	/**
	 * Copies the selection maps onto each loaded patient's isSelectedByUser flag, skipping header
	 * rows. It then redraws, which is why the list callbacks that don't notify the adapter
	 * themselves rely on it.
	 */
	private void syncSelectionState() {
		// In all-selected mode, a patient is selected unless its mpiId is in unselectedPatients.
		if (allSelected) {
			//谁不在未选列表中谁是选中的
			int size = adapterParams.size();
			for (int i = 0; i < size; i++) {
				Patient patient = adapterParams.get(i).patient;
				if (patient != null) {
					String mpiId = adapterParams.get(i).patient.getMpiId();
					if (unselectedPatients.get(mpiId) != null) {
						patient.isSelectedByUser = false;
					} else {
						patient.isSelectedByUser = true;
					}
				}
			}
		} else {
			// Otherwise, a patient is selected only if its mpiId is in selectedPatients.
			int size = adapterParams.size();
			for (int i = 0; i < size; i++) {
				Patient patient = adapterParams.get(i).patient;
				if (patient != null) {
					String mpiId = adapterParams.get(i).patient.getMpiId();
					if (selectedPatients.get(mpiId) != null) {
						patient.isSelectedByUser = true;
					} else {
						patient.isSelectedByUser = false;
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
}
