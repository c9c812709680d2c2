/*
 * Edits an existing discussion topic of a class. onCreate reads the topic and class ids, then
 * starts two independent requests: one for the class's topic categories, which fill the spinner,
 * and one for the topic detail. Each callback sets its own finish flag, and only the one that
 * finishes second calls setData, so the form is filled once both have answered in either order.
 * Saving posts the edited fields together with the loaded topic's dates, parent and child entries.
 * A successful post returns RESULT_OK through onBackPressed.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.object.CateTopicInfo;
import com.elvalin.elearning.common.object.TopicInfo;
import com.elvalin.elearning.common.response.CateTopicResponse;
import com.elvalin.elearning.common.response.DetailTopicResponse;
import com.elvalin.elearning.common.response.Response;
import com.elvalin.elearning.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class EditDiscussActivity extends AppCompatActivity implements View.OnClickListener {
	private ImageView imvBack;
	private Spinner spDanhMuc;
	private EditText edTieuDe;
	private EditText edNoiDung;
	private Button btnSave;
	/**
	 * Topic to edit, taken from the extras. A missing key makes getString return null, which
	 * replaces the empty default and then goes into both the detail URL and the saved id.
	 */
	public String strTopicId = "";
	/**
	 * Category sent as itemId on save. setData and every spinner selection write it, and whichever
	 * runs last wins.
	 */
	private String strCateId = "";
	private String strClassId = "";
	/**
	 * Backs the spinner: spinner position i is listCate.get(i), because the adapter's titles are
	 * built from this list in the same order.
	 */
	private List<CateTopicInfo> listCate = new ArrayList<>();
	
	/**
	 * Loaded topic detail. It stays null until the detail request returns data, and editTopic
	 * refuses to save while it is null.
	 */
	private TopicInfo mTopicInfo = null;
	
	/**
	 * Completion flags for the two loading requests. Each is set in its callback even when the
	 * request failed, so setData runs once both have answered.
	 */
	private boolean isFinishCategory = false;
	private boolean isFinishDetail = false;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_topic);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strTopicId = bundle.getString("strTopicId");
			strClassId = bundle.getString("strClassId");
		}
		
		initView();
		setOnClickView();
		
		// If either request returns early because the device is offline, its flag never becomes
		// true and setData never runs.
		getListCategory();
		
		getDetailTopic();
	}
	
	private void initView() {
		imvBack = (ImageView) findViewById(R.id.imvBack);
		spDanhMuc = (Spinner) findViewById(R.id.spDanhMuc);
		edTieuDe = (EditText) findViewById(R.id.edTieuDe);
		edNoiDung = (EditText) findViewById(R.id.edNoiDung);
		btnSave = (Button) findViewById(R.id.btnSave);
	}
	
	private void setOnClickView() {
		imvBack.setOnClickListener(this);
		
		btnSave.setOnClickListener(this);
		
		spDanhMuc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The index matches listCate because the adapter holds the same entries in the
				// same order; this overwrites any category setData stored.
				strCateId = listCate.get(position).getId();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imvBack:
				onBackPressed();
				break;
			case R.id.btnSave:
				editTopic();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// RESULT_OK is returned both after a successful save and after a plain back press.
		setResult(RESULT_OK, new Intent());
		super.onBackPressed();
	}
	
	private void getListCategory() {
		// Offline, this returns silently without setting isFinishCategory, which keeps setData
		// from running.
		if (!Utils.isNetworkAvailable(this)) {
			return;
		}
		
		Application instance = Application.getInstance();
		
		StringBuilder dataURL = new StringBuilder();
		// For example, strClassId "abc" gives ?classId=abc&parentId= followed by the fixed
		// parentId constant.
		dataURL.append("?classId=").append(strClassId);
		dataURL.append("&parentId=").append("00000000-0000-0000-0000-000000000000");
		
		Ion.with(EditDiscussActivity.this).load(Utils.getApiUrl(Webservice.CATE_TOPIC) + dataURL)
			.addHeader("Authorization", "Bearer " + instance.access_token)
			.as(CateTopicResponse.class)
			.setCallback(new FutureCallback<CateTopicResponse>() {
				@Override
				public void onCompleted(Exception e, CateTopicResponse response) {
					// Set before the response is checked, so a failed request still lets setData
					// run with whatever detail arrived.
					isFinishCategory = true;
					
					if (response != null) {
						// An empty or missing list leaves listCate and the spinner unchanged, so
						// setData then finds no category to select.
						if (response.getData() != null && response.getData().size() > 0) {
							listCate.clear();
							
							// General discussion entry, listed before the class categories
							CateTopicInfo otherCate = new CateTopicInfo();
							otherCate.setId("00000000-0000-0000-0000-000000000000");
							otherCate.setTitle("Thảo luận chung");
							listCate.add(otherCate);
							
							listCate.addAll(response.getData());
							
							String[] itemCate = new String[listCate.size()];
							for (int i = 0; i < listCate.size(); i++) {
								itemCate[i] = listCate.get(i).getTitle();
							}
							
							ArrayAdapter<String> dataAdapter = new ArrayAdapter(EditDiscussActivity.this, R.layout.item_spinner_no_border_left, itemCate);
							dataAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
							
							spDanhMuc.setAdapter(dataAdapter);
						}
					}
					
					// Runs setData only if the detail callback has already finished; otherwise
					// that callback will run it.
					if (isFinishCategory && isFinishDetail) {
						setData();
					}
				}
			});
		
	}
	
	private void getDetailTopic() {
		if (!Utils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
			return;
		}
		
		Application instance = Application.getInstance();
		// A GET on the same endpoint that editTopic later POSTs to, with the topic id appended as
		// a path segment.
		Ion.with(this).load(Utils.getApiUrl(Webservice.ADD_TOPIC) + "/" + strTopicId)
			.addHeader("Authorization", "Bearer " + instance.access_token)
			.as(DetailTopicResponse.class)
			.setCallback(new FutureCallback<DetailTopicResponse>() {
				@Override
				public void onCompleted(Exception e, DetailTopicResponse response) {
					isFinishDetail = true;
					
					if (response != null) {
						if (response.getData() != null) {
							mTopicInfo = response.getData();
						}
					}
					
					if (isFinishCategory && isFinishDetail) {
						setData();
					}
				}
			});
	}
	
	/**
	 * Fills the form from mTopicInfo and selects the spinner entry whose id equals the topic's
	 * itemId; with no match the spinner keeps its current position. Any exception, such as a null
	 * itemId in the comparison, is printed, and the fields set before it stay filled.
	 */
	private void setData() {
		try {
			if (mTopicInfo != null) {
				edTieuDe.setText(mTopicInfo.getTitle());
				// Kept when no category list arrived, so saving leaves the topic's category as it is.
				strCateId = mTopicInfo.getItemId();
				// The stored HTML is shown as styled text. On save, unchanged text sends the stored
				// HTML back; edited text goes as plain text, without the markup.
				edNoiDung.setText(Html.fromHtml(mTopicInfo.getContent()));
				
				for (int i = 0; i < listCate.size(); i++) {
					if (mTopicInfo.getItemId().equals(listCate.get(i).getId())) {
						spDanhMuc.setSelection(i);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the whole topic, with its child entries copied unchanged from mTopicInfo. Until the
	 * detail has loaded it only shows the failure message. Offline, it returns with no message.
	 */
	private void editTopic() {
		if (!Utils.isNetworkAvailable(this)) {
			return;
		}
		// Without the loaded detail there are no dates or child entries to send back.
		if (mTopicInfo == null) {
			Toast.makeText(this, "Thêm thảo luận không thành công", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String strTitle = edTieuDe.getText().toString();
		String strContent = edNoiDung.getText().toString();
		
		// Only exact empty strings are rejected, so a title made only of spaces passes.
		if (strContent.equals("") || strTitle.equals("")) {
			Toast.makeText(this, "Bạn phải nhập tiêu đề, nội dung của bài thảo luận.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		Application instance = Application.getInstance();
		
		JsonObject paramMap = new JsonObject();
		paramMap.addProperty("classId", strClassId);
		paramMap.addProperty("itemId", strCateId);
		paramMap.addProperty("title", strTitle);
		paramMap.addProperty("username", instance.currentUser.getUserName());
		paramMap.addProperty("content", strContent.equals(Html.fromHtml(mTopicInfo.getContent()).toString()) ? mTopicInfo.getContent() : strContent);
		paramMap.addProperty("id", strTopicId);
		paramMap.addProperty("createdDate", mTopicInfo.getCreatedDate());
		paramMap.addProperty("parentId", mTopicInfo.getParentId());
		// Status is always sent as "1", whatever value the loaded topic had.
		paramMap.addProperty("status", "1");
		paramMap.addProperty("updatedDate", mTopicInfo.getUpdatedDate());
		
		// Each child is rebuilt field by field from the loaded detail, so this screen sends the
		// children back exactly as they were loaded.
		JsonArray childs = new JsonArray();
		for (int i = 0; i < mTopicInfo.getChilds().size(); i++) {
			JsonObject child = new JsonObject();
			child.addProperty("cate", mTopicInfo.getChilds().get(i).getCate());
			child.addProperty("classId", mTopicInfo.getChilds().get(i).getClassId());
			child.addProperty("content", mTopicInfo.getChilds().get(i).getContent());
			child.addProperty("createdDate", mTopicInfo.getChilds().get(i).getCreatedDate());
			child.addProperty("id", mTopicInfo.getChilds().get(i).getId());
			child.addProperty("itemId", mTopicInfo.getChilds().get(i).getItemId());
			child.addProperty("parentId", mTopicInfo.getChilds().get(i).getParentId());
			child.addProperty("status", mTopicInfo.getChilds().get(i).getStatus());
			child.addProperty("title", mTopicInfo.getChilds().get(i).getTitle());
			child.addProperty("updatedDate", mTopicInfo.getChilds().get(i).getUpdatedDate());
			child.addProperty("username", mTopicInfo.getChilds().get(i).getUsername());
			
			childs.add(child);
		}
		paramMap.add("childs", childs);
		
		Ion.with(EditDiscussActivity.this).load("POST", Utils.getApiUrl(Webservice.ADD_TOPIC))
			.addHeader("Authorization", "Bearer " + instance.access_token)
			.setJsonObjectBody(paramMap)
			.as(Response.class)
			.setCallback(new FutureCallback<Response>() {
				@Override
				public void onCompleted(Exception e, Response response) {
					if (response != null) {
						if (response.getStatus() != null) {
							// Only the exact string "true" counts as success. Any other value, a
							// missing status or a failed request shows the failure message and
							// keeps the screen open.
							if (response.getStatus().equals("true")) {
								Toast.makeText(EditDiscussActivity.this, "Thêm thảo luận thành công", Toast.LENGTH_SHORT).show();
								
								// Leaves through onBackPressed so the caller receives RESULT_OK.
								onBackPressed();
							} else {
								Toast.makeText(EditDiscussActivity.this, "Thêm thảo luận không thành công", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(EditDiscussActivity.this, "Thêm thảo luận không thành công", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(EditDiscussActivity.this, "Thêm thảo luận không thành công", Toast.LENGTH_SHORT).show();
					}
				}
			});
	}
}
