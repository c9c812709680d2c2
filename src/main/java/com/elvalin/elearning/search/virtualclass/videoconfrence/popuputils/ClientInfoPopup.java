/*
 * Read-only dialog that fills its fields from an ObjInforClient given at construction. openPopup
 * sizes and shows the dialog, writes the client's values into the text views and wires a close
 * button. It has no listener, so nothing flows back to the caller.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.popuputils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjInforClient;

public class ClientInfoPopup {
    private Context context;
    private Dialog dialog;
    private TextView tvNameStudent, tvUsername, tvEmail, tvNS, tvDonVi;
    private ObjInforClient objInforClient;


    public ClientInfoPopup(Context context, ObjInforClient objInforClient) {
        this.context = context;
        this.objInforClient = objInforClient;
    }

    public void openPopup() {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width;
        // The same sizing rule as the other popups: 90% of the width in portrait and 50% in
        // landscape, with height wrapping the content.
        if (displayMetrics.widthPixels < displayMetrics.heightPixels) {
            width = displayMetrics.widthPixels * 90 / 100;
        } else {
            width = displayMetrics.widthPixels * 50 / 100;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.clientinfo_popup, null);

        dialog = new Dialog(context, R.style.DialogThemeCorner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        // Cancelable, so the back key or an outside tap also closes it, in addition to tvClose.
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        tvNameStudent = (TextView) contentView.findViewById(R.id.tvNameStudent);
        tvUsername = (TextView) contentView.findViewById(R.id.tvUsername);
        tvEmail = (TextView) contentView.findViewById(R.id.tvEmail);
        tvNS = (TextView) contentView.findViewById(R.id.tvNS);
        tvDonVi = (TextView) contentView.findViewById(R.id.tvDonVi);

        tvNameStudent.setText(objInforClient.getUserName());
        tvUsername.setText(objInforClient.getUserName());
        tvEmail.setText(objInforClient.getTreeID());
        // getUserRole() must be non-null here, or equals throws. The role "m" picks one label, and
        // any other value, including an empty string, picks the other.
        if(objInforClient.getUserRole().equals("m")){
            tvNS.setText("Giảng viên");
        }else{
            tvNS.setText("Học viên");
        }
        tvDonVi.setText(objInforClient.getUserName());
        // tvClose is looked up locally, because only its click handler needs it.
        TextView tvClose = (TextView) contentView.findViewById(R.id.tvClose);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }
}
