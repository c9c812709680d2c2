/*
 * Lists online users with an avatar and a label built from camera and screen-share state, and
 * reports taps on a row to ChooseUserListener. getView reuses recycled rows through a tagged
 * ViewHolder and rebinds the data each time. It also replaces the row's click listener, so a tap
 * reports the user at the row's current position. Avatars arrive as Base64 text, optionally
 * carrying a JPEG data-URI prefix, and are decoded during binding on the UI thread.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.ChooseUserListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.object.UserOnlineObj;

import java.util.List;

public class UserOnlineAdapter extends BaseAdapter {
    private List<UserOnlineObj> lstUserOnline;
    private LayoutInflater inflater;
    private Context mContext;
    private ChooseUserListener mChooseUserListener;

    public UserOnlineAdapter(List<UserOnlineObj> lstUserOnline, Context context, ChooseUserListener chooseUserListener) {
        this.lstUserOnline = lstUserOnline;
        this.mContext = context;
        mChooseUserListener = chooseUserListener;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.user_online_layout, parent, false);
            holder = new ViewHolder();
            holder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            holder.imvAvatar = (ImageView) view.findViewById(R.id.imvAvatar);
            holder.llUserOnline = (LinearLayout) view.findViewById(R.id.llUserOnline);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.setData(position);
        // A new listener is set on every bind because a recycled row may have shown another
        // position; the user is looked up in the list when the tap happens.
        holder.llUserOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChooseUserListener.onChooseUser(lstUserOnline.get(position));
            }
        });

        return view;
    }

    public class ViewHolder {
        TextView tvUserName;
        ImageView imvAvatar;
        LinearLayout llUserOnline;

        public void setData(final int i) {
            // A null value, the literal string "null" and an empty string all count as "no
            // avatar": decoding is skipped and the default image is shown.
            if (lstUserOnline.get(i).getAvatar() != null
                    && (!lstUserOnline.get(i).getAvatar().equals("null")
                    && lstUserOnline.get(i).getAvatar().length() > 0)) {
                String avatar = "";
                avatar = lstUserOnline.get(i).getAvatar();
                // Strips the JPEG data-URI prefix so only the Base64 payload is decoded; any other
                // prefix is left in place and goes to the decoder.
                if (avatar.contains("data:image/jpeg;base64,")) {
                    avatar = avatar.replace("data:image/jpeg;base64,", "");
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half the width and half the height, a quarter of the
                // pixels.
                options.inSampleSize = 2;
                byte[] avatarBytes = Base64.decode(avatar, Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, which leaves the
                // ImageView empty; Base64.decode throws IllegalArgumentException on malformed
                // text.
                Bitmap avatarBitmap = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length, options);
                imvAvatar.setImageBitmap(avatarBitmap);
            } else {
                imvAvatar.setImageResource(R.drawable.default_image);
            }

            // Example: nickname "user1" sharing the screen with a remote renderer shows "Camera
            // user1 ShareScreen"; without a renderer it shows "No Camera user1 ShareScreen".
            String nickName = lstUserOnline.get(i).getNickName();
            if (lstUserOnline.get(i).isShareScreen()) {
                nickName = nickName + " ShareScreen";
            }
            if (lstUserOnline.get(i).getRemoteRender() != null) {
                nickName = "Camera " + nickName;
            } else {
                nickName = "No Camera " + nickName;
            }
            tvUserName.setText(nickName);

        }

    }
}
