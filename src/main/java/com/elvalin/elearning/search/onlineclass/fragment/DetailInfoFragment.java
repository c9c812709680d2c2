/*
 * Shows the details of one online class and lets the user register for it or cancel a
 * registration. onCreateView reads the class Id from the arguments and inflates the layout once.
 * It then binds the views, requests the class detail (which setData renders) and registers a local
 * broadcast receiver. registerClass and unregisterClass call the server with a bearer token and
 * update the button and the approval notice. They also broadcast REGISTER_CLASS_STATE, so that
 * every receiver, this fragment's own included, applies the same state. The receiver is removed in
 * onDestroy.
 */
package com.elvalin.elearning.search.onlineclass.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.ServerPath;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.object.OnlineClassInfo;
import com.elvalin.elearning.common.response.DetailOnlineClassResponse;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.common.utils.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailInfoFragment extends Fragment implements View.OnClickListener{

    /**
     * Refreshed from getActivity on every onCreateView call. It is the Context used for the
     * network check, the toasts and the broadcast manager.
     */
    public Activity mActivity;
    /**
     * Cached root view. Once it is non-null, the views have been bound, the detail requested and
     * the receiver registered. Those steps therefore run once per fragment instance.
     */
    View view;
    /**
     * Class identifier read back from the arguments. It is appended as the last path segment of
     * the detail, register and unregister URLs.
     */
    public String Id;

    /**
     * Its visibility doubles as registration state. VISIBLE means registered and awaiting
     * approval, and onClick reads it to choose between registering and unregistering.
     */
    private TextView tvApproved;
    private Button btnRegisterClass;
    private LinearLayout llDateTime;
    private LinearLayout llThongTinChung;
    private TextView tvThongTinChung;
    private ImageView imvAvatar;
    private TextView tvFromDate;
    private TextView tvToDate;

    private TextView tvSoBaiGiang;
    private TextView tvSoBaiKtra;
    private TextView tvSoBaiKS;
    private TextView tvDoiTuongThamGia;
    private TextView tvYeuCauLopHoc;

    String registerType = "";

    /**
     * The Id goes into the fragment's arguments, so a fragment re-created by the system keeps it;
     * the activity is taken from the host in onCreateView.
     */
    public static DetailInfoFragment newInstance(Activity activity, String Id) {
        DetailInfoFragment fragment = new DetailInfoFragment();
        Bundle args = new Bundle();
        args.putString("Id", Id);
        fragment.setArguments(args);

        return fragment;
    }

    public DetailInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        // Precondition: the fragment was built through newInstance. Otherwise getArguments returns
        // null and this line throws.
        Id = getArguments().getString("Id");
        // When onCreateView runs again on the same instance, the cached view is returned as is.
        // This means no second detail request and no second receiver registration.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_detail_onlineclass, container, false);
            initView();
            setOnClickView();
            getDetailInfo();
            registerJoinClass();
        }

        return view;
    }

    /**
     * Must run before setOnClickView and before any network callback, because they all dereference
     * these fields.
     */
    private void initView() {
        tvApproved = (TextView) view.findViewById(R.id.tvApproved);
        btnRegisterClass = (Button) view.findViewById(R.id.btnRegisterClass);
        llDateTime = (LinearLayout) view.findViewById(R.id.llDateTime);
        tvThongTinChung = (TextView) view.findViewById(R.id.tvThongTinChung);
        llThongTinChung = (LinearLayout) view.findViewById(R.id.llThongTinChung);
        imvAvatar = (ImageView) view.findViewById(R.id.imvAvatar);
        tvFromDate = (TextView) view.findViewById(R.id.tvFromDate);
        tvToDate = (TextView) view.findViewById(R.id.tvToDate);
        tvSoBaiGiang = (TextView) view.findViewById(R.id.tvSoBaiGiang);
        tvSoBaiKtra = (TextView) view.findViewById(R.id.tvSoBaiKtra);
        tvSoBaiKS = (TextView) view.findViewById(R.id.tvSoBaiKS);
        tvDoiTuongThamGia = (TextView) view.findViewById(R.id.tvDoiTuongThamGia);
        tvYeuCauLopHoc = (TextView) view.findViewById(R.id.tvYeuCauLopHoc);
    }

    private void setOnClickView() {
        btnRegisterClass.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnRegisterClass) {
            // A visible approval notice means a registration is pending, so the button cancels it
            if(tvApproved.getVisibility() == View.GONE) {
                registerClass();
            } else {
                unregisterClass();
            }
        }
    }

    /**
     * Maps the detail response onto the views. For the class type and the register type, a
     * non-empty value that matches none of the Constants cases leaves that view's previous text
     * unchanged. A missing maxUser shows the unlimited text; any other value is shown verbatim, so
     * "30" displays as 30.
     */
    private void setData(OnlineClassInfo onlineClassInfo) {
        registerType = onlineClassInfo.getRegisterType();

        // The date row is hidden only when both formatted dates are empty. With a start date but
        // no end date, the row stays visible and tvToDate is left blank.
        if(DateTimeUtils.convertDateNotHour(onlineClassInfo.getStartDate()).equals("")
                && DateTimeUtils.convertDateNotHour(onlineClassInfo.getEndDate()).equals("")) {
            llDateTime.setVisibility(View.GONE);
        } else {
            llDateTime.setVisibility(View.VISIBLE);
        }

        tvFromDate.setText(DateTimeUtils.convertDateNotHour(onlineClassInfo.getStartDate()));
        tvToDate.setText(DateTimeUtils.convertDateNotHour(onlineClassInfo.getEndDate()));

        // tvSoBaiGiang receives the class-type label. A null or empty type shows N/A.
        if(onlineClassInfo.getClassType() == null || onlineClassInfo.getClassType().equals("")) {
            tvSoBaiGiang.setText("N/A");
        } else if(onlineClassInfo.getClassType().equals(Constants.HINHTHUC_TUHOC)) {
            tvSoBaiGiang.setText("Tự học");
        } else if(onlineClassInfo.getClassType().equals(Constants.HINHTHUC_ONLINE)) {
            tvSoBaiGiang.setText("Online");
        } else if(onlineClassInfo.getClassType().equals(Constants.HINHTHUC_OFFLINE)) {
            tvSoBaiGiang.setText("Offline");
        } else if(onlineClassInfo.getClassType().equals(Constants.HINHTHUC_KETHOP)) {
            tvSoBaiGiang.setText("Kết hợp");
        }

        // tvSoBaiKtra receives the register-type label. A null or empty type shows the
        // undetermined text.
        if(onlineClassInfo.getRegisterType() == null || onlineClassInfo.getRegisterType().equals("")) {
            tvSoBaiKtra.setText("Không xác định");
        } else if(onlineClassInfo.getRegisterType().equals(Constants.HINHTHUC_DANGKY_TUDO)) {
            tvSoBaiKtra.setText("Đăng ký tự do");
        } else if(onlineClassInfo.getRegisterType().equals(Constants.HINHTHUC_DANGKY_COKIEMDUYET)) {
            tvSoBaiKtra.setText("Đăng ký có kiểm duyệt");
        } else if(onlineClassInfo.getRegisterType().equals(Constants.HINHTHUC_DANGKY_KHONGCHODANGKY)) {
            tvSoBaiKtra.setText("Không được đăng ký");
        }

        if(onlineClassInfo.getMaxUser() == null || onlineClassInfo.getMaxUser().equals("")) {
            tvSoBaiKS.setText("Không giới hạn");
        } else {
            tvSoBaiKS.setText(onlineClassInfo.getMaxUser());
        }

        // These two views are cleared on every call rather than filled from the response.
        tvDoiTuongThamGia.setText("");
        tvYeuCauLopHoc.setText("");

        llThongTinChung.setVisibility(View.VISIBLE);

        // Any exception while rendering the description is only printed. setData then carries on,
        // so the thumbnail below is still requested.
        try {
            tvThongTinChung.setText(Html.fromHtml(onlineClassInfo.getDescription()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The image URL is SERVER_VIEW_FILE followed by the thumbnail path. default_image is shown
        // while loading and again on any load error.
        Ion.with(imvAvatar)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .load(ServerPath.SERVER_VIEW_FILE + onlineClassInfo.getThumbnail());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Without a network, this returns silently with no toast, and the views keep their layout
     * defaults. If the Application instance is null, the token stays empty and the header becomes
     * just "Bearer ".
     */
    private void getDetailInfo() {
        if(!Utils.isNetworkAvailable(mActivity))
            return;

        Application mApp = Application.getInstance();
        String token = "";
        if(mApp != null)
            token = mApp.access_token;

        // For example, Id "42" gives the GET_DETAIL_CLASS_INFO base URL followed by "/42".
        String url = Utils.getApiUrl(Webservice.GET_DETAIL_CLASS_INFO) + "/" + Id;

        Ion.with(this)
                .load(url)
                .addHeader("Authorization", "Bearer " + token)
                .as(DetailOnlineClassResponse.class)
                .setCallback(new FutureCallback<DetailOnlineClassResponse>() {
                    @Override
                    public void onCompleted(Exception e, DetailOnlineClassResponse response) {
                        // Success needs a non-null response, a status string equal to "true" and
                        // non-null data. Anything else, including a failed request, shows the
                        // error_data toast and leaves the views untouched.
                        if(response != null && response.getStatus().equals("true") && response.getData() != null) {
                            setData(response.getData());
                        } else {
                            Toast.makeText(mActivity, R.string.error_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Sends the register request for Id. The in-progress label is set only once the network check
     * has passed. Every failure branch in the callback puts the register label back, and the
     * success branch replaces it.
     */
    private void registerClass() {
        if(!Utils.isNetworkAvailable(mActivity))
            return;

        btnRegisterClass.setText("Đang đăng ký ... ");
        Application mApp = Application.getInstance();
        String token = "";
        if(mApp != null)
            token = mApp.access_token;

        String url = Utils.getApiUrl(Webservice.REGISTER_CLASS) + "/" + Id;

        Ion.with(this)
                .load(url)
                .addHeader("Authorization", "Bearer " + token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A null or empty body, as after a failed request, counts as a plain
                        // failure.
                        if (result != null && !result.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // getBoolean and getString throw JSONException when a key is
                                // missing or unconvertible. The catch below then treats the reply
                                // as a failure.
                                boolean status = jsonObject.getBoolean("status");
                                String code = jsonObject.getString("code");

                                if (status) {
                                    // When status is true but the code is anything other than
                                    // LMS_REGISTER_SUCCESS, the reply is handled as registration
                                    // not allowed.
                                    if (code != null && code.equals("LMS_REGISTER_SUCCESS")) {
                                        Toast.makeText(mActivity, "Đăng ký lớp học thành công", Toast.LENGTH_SHORT).show();

                                        boolean isApproved = false;
                                        // isApproved becomes true only when data.isApproved reads
                                        // as "true" or "1". Any other value, or a missing data
                                        // object, leaves it false, which the UI treats as awaiting
                                        // approval.
                                        if (jsonObject.has("data") && jsonObject.getJSONObject("data") != null) {
                                            String approved = jsonObject.getJSONObject("data").getString("isApproved");

                                            if (approved.equals("true") || approved.equals("1"))
                                                isApproved = true;
                                        }

                                        // Broadcasts registered=true with the approval flag, so
                                        // every REGISTER_CLASS_STATE receiver updates. This
                                        // fragment's own receiver is one of them and applies the
                                        // same state as the direct updates below.
                                        Intent intent = new Intent(Constants.REGISTER_CLASS_STATE);
                                        intent.putExtra(Constants.REGISTER_CLASS_STATE, true);
                                        intent.putExtra(Constants.APPROVED_AFTER_REGISTER, isApproved);
                                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

                                        // When approved, both the notice and the button are
                                        // hidden, so no further action is offered. When pending,
                                        // the notice is shown and the button switches to
                                        // cancelling, which onClick then routes to
                                        // unregisterClass.
                                        if(isApproved) {
                                            tvApproved.setVisibility(View.GONE);
                                            btnRegisterClass.setVisibility(View.GONE);
                                        } else {
                                            tvApproved.setVisibility(View.VISIBLE);
                                            btnRegisterClass.setVisibility(View.VISIBLE);
                                            btnRegisterClass.setText("Hủy đăng ký");
                                        }
                                    } else {
                                        btnRegisterClass.setText("Đăng ký");
                                        Toast.makeText(mActivity, "Lớp học không cho phép đăng ký", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    // When status is false, each known code gets its own toast and
                                    // anything else gets the generic failure toast. The register
                                    // label is restored in every case.
                                    if (code != null && code.equals("LMS_NOT_ALLLOW_REGISTER")) {
                                        Toast.makeText(mActivity, "Lớp học không cho phép đăng ký", Toast.LENGTH_SHORT).show();
                                    } else if (code != null && code.equals("LMS_REGISTER_ERROR_OUTOFDATE")) {
                                        Toast.makeText(mActivity, "Lớp học đã quá thời hạn đăng ký", Toast.LENGTH_SHORT).show();
                                    } else if (code != null && code.equals("LMS_REGISTER_ERROR_CLASSISFULL")) {
                                        Toast.makeText(mActivity, "Lớp học đã vượt quá số lượng thành viên đăng ký cho phép", Toast.LENGTH_SHORT).show();
                                    } else if (code != null && code.equals("LMS_REGISTER_ERROR_CLASSNOTACTIVE")) {
                                        Toast.makeText(mActivity, "Lớp học không hoạt động", Toast.LENGTH_SHORT).show();
                                    } else if (code != null && code.equals("LMS_REGISTER_ERROR_CERTIFICATES")) {
                                        Toast.makeText(mActivity, "Bạn không đủ điều kiện yêu cầu chứng chỉ đầu vào", Toast.LENGTH_SHORT).show();
                                    } else if (code != null && code.equals("LMS_REGISTER_ERROR_EXPERIENCE")) {
                                        Toast.makeText(mActivity, "Bạn không đủ điều kiện yêu cầu số năm công tác", Toast.LENGTH_SHORT).show();
                                    } else if (code != null && code.equals("LMS_REGISTER_ERROR_SPECIALIZATION")) {
                                        Toast.makeText(mActivity, "Ngành dọc của bạn không phù hợp", Toast.LENGTH_SHORT).show();
                                    } else if (code != null && code.equals("LMS_REGISTER_ERROR_CAREER")) {
                                        Toast.makeText(mActivity, "Chức danh của bạn không phù hợp", Toast.LENGTH_SHORT).show();
                                    } else if (code != null && code.equals("LMS_REGISTER_ERROR_TRANNINGSUBJECT")) {
                                        Toast.makeText(mActivity, "Ràng buộc môn không hợp lệ", Toast.LENGTH_SHORT).show();
                                    } else if (code != null && code.equals("INTERNAL_ERROR")) {
                                        Toast.makeText(mActivity, "Chức danh không hợp lệ", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mActivity, "Đăng ký lớp học thất bại", Toast.LENGTH_SHORT).show();
                                    }
                                    btnRegisterClass.setText("Đăng ký");
                                }

                            } catch (JSONException ex) {
                                btnRegisterClass.setText("Đăng ký");
                                Toast.makeText(mActivity, "Đăng ký lớp học thất bại", Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                            }

                        } else {
                            btnRegisterClass.setText("Đăng ký");
                            Toast.makeText(mActivity, "Đăng ký lớp học thất bại", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Sends the cancel request for Id. No in-progress label is shown. Only a reply with status
     * true changes the views; every failure path only toasts, so the views keep showing the
     * pending state.
     */
    private void unregisterClass() {
        if(!Utils.isNetworkAvailable(mActivity))
            return;

        Application mApp = Application.getInstance();
        String token = "";
        if(mApp != null)
            token = mApp.access_token;

        String url = Utils.getApiUrl(Webservice.UN_REGISTER_CLASS) + "/" + Id;

        Ion.with(this)
                .load(url)
                .addHeader("Authorization", "Bearer " + token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null && !result.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                boolean status = jsonObject.getBoolean("status");
                                if (status) {
                                    // Broadcasts registered=false and approved=false. Receivers
                                    // return to the unregistered state, matching the direct
                                    // updates below.
                                    Intent intent = new Intent(Constants.REGISTER_CLASS_STATE);
                                    intent.putExtra(Constants.REGISTER_CLASS_STATE, false);
                                    intent.putExtra(Constants.APPROVED_AFTER_REGISTER, false);
                                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

                                    tvApproved.setVisibility(View.GONE);
                                    btnRegisterClass.setVisibility(View.VISIBLE);
                                    btnRegisterClass.setText("Đăng ký");

                                    Toast.makeText(mActivity, "Hủy đăng ký thành công", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mActivity, "Hủy đăng ký không thành công", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException ex) {
                                Toast.makeText(mActivity, "Hủy đăng ký không thành công", Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                            }

                        } else {
                            Toast.makeText(mActivity, "Hủy đăng ký không thành công", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Mirrors register and unregister outcomes from any sender of REGISTER_CLASS_STATE. True with
     * not approved shows the pending state, true with approved hides both views, and false
     * restores the register button. Missing extras default to false, so such an intent is treated
     * as an unregistration.
     */
    private BroadcastReceiver broadcastJoinClass = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Constants.REGISTER_CLASS_STATE)) {
                boolean state = intent.getBooleanExtra(Constants.REGISTER_CLASS_STATE, false);
                boolean isApproved = intent.getBooleanExtra(Constants.APPROVED_AFTER_REGISTER, false);
                if(state) {
                    if(!isApproved) {
                        tvApproved.setVisibility(View.VISIBLE);
                        btnRegisterClass.setVisibility(View.VISIBLE);
                        btnRegisterClass.setText("Hủy đăng ký");
                    } else {
                        tvApproved.setVisibility(View.GONE);
                        btnRegisterClass.setVisibility(View.GONE);
                    }

                } else {
                    btnRegisterClass.setText("Đăng ký");
                    tvApproved.setVisibility(View.GONE);
                    btnRegisterClass.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Registration is skipped when mActivity is null. Because of the view cache, it otherwise
     * happens once per fragment instance, matching the single unregister in onDestroy.
     */
    private void registerJoinClass() {
        if(mActivity != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
            IntentFilter intentFilterJoinOnlileClass = new IntentFilter();
            intentFilterJoinOnlileClass.addAction(Constants.REGISTER_CLASS_STATE);
            localBroadcastManager.registerReceiver(broadcastJoinClass, intentFilterJoinOnlileClass);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is removed in onDestroy, not in onDestroyView. It therefore keeps updating
        // the cached views while the page's view is detached, so they are current when the view is
        // shown again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastJoinClass);
    }
}
