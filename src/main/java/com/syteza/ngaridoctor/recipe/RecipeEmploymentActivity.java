/*
 * Lets the doctor pick one of their practice locations. onCreate reads the current Employment from
 * the Intent and builds the views, then loadEmployments fetches the doctor's locations, marks the
 * one with the same department as checked and binds the list. Tapping an enabled row checks only
 * that row, posts its RecipeEmploymentModel through EventBus and closes the screen; any other tap
 * shows a toast instead.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FindEffectiveEmploymentWithDrugRequest;
import com.syteza.ngaridoctor.recipe.data.RecipeEmploymentAdapter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Employment;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeEmploymentActivity extends SysFragmentActivity {

    private RecipeEmploymentAdapter adapter;
    private ListView listView;
    /**
     * Null until the first successful reply; the item click handler checks for this before
     * indexing into it.
     */
    private List<RecipeEmploymentModel> models = null;
    private Employment employment;
    private TextView titleView;
    private LinearLayout backLayout;

    /**
     * 选择执业点activity Activity涉及的业务主要包括： 1，根据当前登陆医生获取该医生下的所有执业点。
     * 2，可以选择执业点，选择之后返回。
     */
    public static void start(Context context, Employment employment) {
        Intent intent = new Intent(context, RecipeEmploymentActivity.class);
        intent.putExtra("employment", employment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_recipe_activity_recipe_employment);
        // May be null, and in that case no row starts out checked.
        employment = (Employment) getIntent().getSerializableExtra("employment");
        initViews();
        loadEmployments();
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.llback);
        titleView = (TextView) findViewById(R.id.lblcenter);
        titleView.setText(R.string.ngr_recipe_myemploymentplace);
        listView = (ListView) findViewById(R.id.lvemployment);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
                // Only rows whose able flag is set can be chosen; a list that is empty or not yet
                // loaded also falls through to the toast.
                if (models != null && models.size() > 0 && models.get(position).able) {
                    // Clears every check first, so exactly one row is marked when the list
                    // redraws.
                    for (int i = 0; i < models.size(); i++)
                        models.get(i).check = false;
                    models.get(position).check = true;
                    adapter.notifyDataSetChanged();
                    // Subscribers to RecipeEmploymentModel receive the chosen row, and the
                    // Activity closes right after.
                    EventBus.getDefault().post(models.get(position));
                    finish();
                }else {
                    ToastHelper.show("抱歉，医院暂不支持开处方业务。",Toast.LENGTH_SHORT);
                }
            }
        });
        setClickableItems(new int[]{R.id.llback});
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadEmployments() {
        FindEffectiveEmploymentWithDrugRequest request = new FindEffectiveEmploymentWithDrugRequest(this, Integer.parseInt(AppSession.doctorId));
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper jsonMapper = Config.jsonMapper;
                try {
                    // A new list is built for each reply, so earlier check states are replaced.
                    models = new ArrayList<RecipeEmploymentModel>();
                    // A reply without "code":200 leaves the list empty and unbound, with no
                    // message.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        try {
                            JSONArray array = new JSONObject(responseInfo.result).getJSONArray("body");
                            for (int i = 0; i < array.length(); i++) {
                                // Each row is read with Jackson. An IOException here skips to the
                                // outer catch, so bindAdapter is not called and none of the rows
                                // read so far are shown.
                                RecipeEmploymentModel model = jsonMapper.readValue(array.get(i).toString(), RecipeEmploymentModel.class);
                                if (employment != null && model != null && model.emp != null) {
                                    // The current location is recognised by an equal department
                                    // alone, not by comparing the whole Employment.
                                    if (employment.getDepartment().equals(model.emp.getDepartment())) {
                                        model.check = true;
                                    }
                                }
                                if (model != null)
                                    models.add(model);
                            }
                            bindAdapter();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastHelper.show("获取执业点信息失败", Toast.LENGTH_SHORT);
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });
        request.execute();
    }

    private void bindAdapter() {
        adapter = new RecipeEmploymentAdapter(models, this);
        listView.setAdapter(adapter);
    }

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key and the back view both end in goBack, which only finishes the Activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.llback)
            goBack();
    }

    /**
     * Built by Jackson from each body row; able and check stay false when a row leaves them out,
     * and check is then set here to drive the list's selection mark.
     */
    public static class RecipeEmploymentModel implements Serializable {
        public boolean chineseMedicineAble;
        public Employment emp;
        public boolean able = false;
        public boolean check = false;
    }
}
