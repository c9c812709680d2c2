/*
 * Binds a list of ObjInforClient entries to list rows that show an avatar, a name, a tvGV badge
 * and a presenter marker. Tapping a row's imvMore icon opens a popup of actions for that client.
 * Each action except info calls ChooseClientListener with an integer code, the client and its
 * position. The camera and audio actions also flip the client's flag and refresh the list. The
 * isMatter flag, set from outside through setMatter, decides which actions the popup offers.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.popuputils.ClientInfoPopup;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.ChooseClientListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjInforClient;

import java.util.List;

public class ClientAdapter extends BaseAdapter {
    /**
     * The list is stored as given, not copied. getCount, getItem, ViewHolder.setData and the popup
     * handlers all index into it by position, so changes the owner makes show up after
     * notifyDataSetChanged.
     */
    private List<ObjInforClient> lstUserOnline;
    private Context mContext;
    private LayoutInflater inflater;
    private ChooseClientListener mChooseUserListener;
    /**
     * Starts false, so until setMatter(true) is called the popup hides the camera, audio,
     * ChiDinhPhatBieu and kickout rows.
     */
    private boolean isMatter = false;


    public ClientAdapter(List<ObjInforClient> lstUserOnline, Context mContext, ChooseClientListener chooseUser) {
        this.lstUserOnline = lstUserOnline;
        this.mContext = mContext;
        this.mChooseUserListener = chooseUser;
        // Built once from the constructor's context and reused by getView for every new row.
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return lstUserOnline.size();
    }

    @Override
    public Object getItem(int position) {
        return lstUserOnline.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so no item has its own id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // child views are cached in a ViewHolder stored as the tag. A recycled row gets its holder
        // back from the tag instead of running findViewById again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_online_layout, parent, false);
            holder = new ViewHolder();

            holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.tvGV = (TextView) convertView.findViewById(R.id.tvGV);

            holder.imvMore = (ImageView) convertView.findViewById(R.id.imvMore);
            holder.imvAvatar = (ImageView) convertView.findViewById(R.id.imvAvatar);
            holder.llUserOnline = (LinearLayout) convertView.findViewById(R.id.llUserOnline);
            holder.llStopViewCam = (LinearLayout) convertView.findViewById(R.id.llStopViewCam);
            holder.imvDangPhatBieu = (ImageView) convertView.findViewById(R.id.imvDangPhatBieu);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding runs for new and recycled rows alike, so values left over from a recycled row
        // are overwritten.
        holder.setData(position);

        final ViewHolder finalHolder = holder;
        // The click listener is replaced on every bind, so a recycled row's button uses the
        // current position rather than the one it was first made for.
        holder.imvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The client is looked up in the list by position at click time, and the popup is
                // anchored to this row's imvMore.
                openPopupControlClient(finalHolder.imvMore, lstUserOnline.get(position), position);
            }
        });
        return convertView;
    }

    /**
     * Builds a new PopupWindow on each call, shows or hides its rows from isMatter and the
     * client's flags, and sets the camera and audio icons. Each row sends its own code or opens
     * the info popup, and every handler dismisses the popup afterwards.
     */
    private void openPopupControlClient(View view, final ObjInforClient objInforClient, final int position) {
        final PopupWindow popupWindow = new PopupWindow(mContext);
        LayoutInflater layoutInflater
                = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.layout_popup_controlclient, null);

        final LinearLayout layoutCamera = (LinearLayout) popupView.findViewById(R.id.llCamera);
        final LinearLayout layoutAudio = (LinearLayout) popupView.findViewById(R.id.llAudio);
        final LinearLayout layoutChiDinhPhatBieu = (LinearLayout) popupView.findViewById(R.id.llChiDinhPhatBieu);
        final LinearLayout layoutKickout = (LinearLayout) popupView.findViewById(R.id.llKickout);
        final LinearLayout layoutInfo = (LinearLayout) popupView.findViewById(R.id.llInfo);
        final LinearLayout layoutPlayStreaming = (LinearLayout) popupView.findViewById(R.id.llPlayStreaming);

        final ImageButton btnCamera = (ImageButton) popupView.findViewById(R.id.imvCamera);
        final ImageButton btnAudio = (ImageButton) popupView.findViewById(R.id.imvAudio);

        final ImageView imvChiDinhPhatBieu = (ImageView) popupView.findViewById(R.id.imvChiDinhPhatBieu);
        final TextView tvBoChiDinhPhatBieu = (TextView) popupView.findViewById(R.id.tvBoChiDinhPhatBieu);

        // Example: with isMatter true and a non-presenter client, only ChiDinhPhatBieu and kickout
        // are shown from this group. With isMatter false, all four rows are hidden whatever the
        // client is. llInfo is never changed here, so it keeps the visibility set in its layout.
        if (isMatter()) {
            layoutChiDinhPhatBieu.setVisibility(View.VISIBLE);
            layoutKickout.setVisibility(View.VISIBLE);
            if (objInforClient.isPresenter()) {
                layoutCamera.setVisibility(View.VISIBLE);
                layoutAudio.setVisibility(View.VISIBLE);
            } else {
                layoutCamera.setVisibility(View.GONE);
                layoutAudio.setVisibility(View.GONE);
            }
        } else {
            layoutCamera.setVisibility(View.GONE);
            layoutAudio.setVisibility(View.GONE);
            layoutChiDinhPhatBieu.setVisibility(View.GONE);
            layoutKickout.setVisibility(View.GONE);
        }
        // The play-streaming row depends only on isPresenter, not on isMatter.
        if (objInforClient.isPresenter()) {
            layoutPlayStreaming.setVisibility(View.VISIBLE);
        } else {
            layoutPlayStreaming.setVisibility(View.GONE);
        }
        // The icons show the flags as they are when the popup opens; they are not updated while
        // the popup stays open.
        if (objInforClient.isToongleCamera()) {
            btnCamera.setImageResource(R.drawable.camera_on);
        } else {
            btnCamera.setImageResource(R.drawable.ic_videocam_off);
        }

        if (objInforClient.isToongleAudio()) {
            btnAudio.setImageResource(R.drawable.audio_on);
        } else btnAudio.setImageResource(R.drawable.audio_off);

        //Toogle Camera user
        layoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is the inverse of the flag on the client captured when the popup
                // opened. The listener receives code 6 and the list's current item at this
                // position. notifyDataSetChanged then rebinds the rows.
                lstUserOnline.get(position).setToongleCamera(!objInforClient.isToongleCamera());
                mChooseUserListener.onChooseUser(6, lstUserOnline.get(position), position);
                notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        //Toogle Mike user
        layoutAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lstUserOnline.get(position).setToongleAudio(!objInforClient.isToongleAudio());
                // Same flip as the camera row, but for the audio flag, with code 5. The captured
                // client is passed rather than a fresh lookup in the list.
                mChooseUserListener.onChooseUser(5, objInforClient, position);
                notifyDataSetChanged();

                popupWindow.dismiss();
            }
        });
        layoutChiDinhPhatBieu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 4 changes no local state and does not refresh the list.
                mChooseUserListener.onChooseUser(4, objInforClient, position);
                popupWindow.dismiss();
            }
        });
        layoutKickout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 3, also with no local state change and no refresh.
                mChooseUserListener.onChooseUser(3, objInforClient, position);
                popupWindow.dismiss();
            }
        });
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info row opens a separate ClientInfoPopup for this client and does not call
                // the listener.
                ClientInfoPopup clientInfoPopup = new ClientInfoPopup(mContext, objInforClient);
                clientInfoPopup.openPopup();
                popupWindow.dismiss();
            }
        });
        layoutPlayStreaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 7 is sent. This row is reachable only for presenters.
                mChooseUserListener.onChooseUser(7, objInforClient, position);
                popupWindow.dismiss();
            }
        });

        // A focusable PopupWindow takes focus, so it receives key and touch input while it is
        // shown.
        popupWindow.setFocusable(true);

        // Set content view
        popupWindow.setContentView(popupView);
        // Shows the popup just below the anchor, which is the row's imvMore.
        popupWindow.showAsDropDown(view);

    }

    /**
     * Read each time a popup opens, so a change made through setMatter applies from the next popup
     * onward.
     */
    public boolean isMatter() {
        return isMatter;
    }

    public void setMatter(boolean matter) {
        isMatter = matter;
    }

    /**
     * An inner, non-static class, so setData reads the adapter's lstUserOnline directly.
     */
    public class ViewHolder {
        ImageView imvAvatar;
        TextView tvUserName, tvGV;
        ImageView imvDangPhatBieu, imvMore;
        LinearLayout llUserOnline, llStopViewCam;

        /**
         * An avatar is decoded only when it is non-null, not the literal text "null", and not
         * empty. Otherwise the image view shows the default image.
         */
        public void setData(final int position) {
            if (lstUserOnline.get(position).getUserAvata() != null
                    && !lstUserOnline.get(position).getUserAvata().equals("null")
                    && lstUserOnline.get(position).getUserAvata().length() > 0) {
                String userImage = lstUserOnline.get(position).getUserAvata();

                // Only the JPEG data-URI prefix is removed, leaving the base64 payload for
                // Base64.decode. Any other prefix is left in place.
                if (userImage.contains("data:image/jpeg;base64,")) {
                    userImage = userImage.replace("data:image/jpeg;base64,", "");
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 decodes at half the width and height. For example, a 400x400
                // image becomes 200x200, a quarter of the pixels.
                options.inSampleSize = 2;
                byte[] decodedString = Base64.decode(userImage, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
                imvAvatar.setImageBitmap(decodedByte);
            } else {
                imvAvatar.setImageResource(R.drawable.default_image);
            }
            String clientName = lstUserOnline.get(position).getUserName();
            String typeUser = lstUserOnline.get(position).getUserRole();

            // Only a role equal to exactly "m" shows the tvGV badge. Any other value hides it,
            // which also clears the badge on recycled rows.
            if (typeUser.equals("m")) {
                tvGV.setVisibility(View.VISIBLE);
            } else {
                tvGV.setVisibility(View.GONE);
            }
            tvUserName.setText(clientName);
            // The imvDangPhatBieu marker follows isPresenter on every bind.
            if (lstUserOnline.get(position).isPresenter()) {
                imvDangPhatBieu.setVisibility(View.VISIBLE);
            } else {
                imvDangPhatBieu.setVisibility(View.GONE);
            }
        }
    }
}
