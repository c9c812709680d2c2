/*
 * Renders a chat list in a RecyclerView, where each Message's type picks both the layout and the
 * holder class: plain text, file transfer, speak request, and poll start or close rows.
 * onBindViewHolder dispatches on the holder's runtime class and pushes the message into that
 * holder's setters. The speak-request and transfer holders also keep the bound Message so their
 * click handlers can act on it later. Every holder shares the adapter's message list, color table,
 * context and listeners. Clicks leave through the listeners: accepting a speak request,
 * downloading a missing file, or, through the poll option rows, SetPollListener; a file already on
 * disk is opened in another app instead.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.DownloadFileListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.SetPollListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.object.Message;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.item.ItemStartPoll;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.Constant;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied: removals made by the speak-request click change the caller's
     * list too, and each change must be followed by a notify call for the view to match.
     */
    private List<Message> mMessages;
    /**
     * Palette indexed by the username hash in each holder's getUsernameColor; loaded once from the
     * username_colors array resource and must hold at least one entry, or the modulo there throws
     * ArithmeticException.
     */
    private int[] mUsernameColors;
    private DownloadFileListener mDownloadListener;
    private SetPollListener mSetPollListener;

    /**
     * Used to build poll option rows, read string resources, and resolve and launch file URIs.
     */
    private Context context;

    public MessageAdapter(Context context, List<Message> messages, DownloadFileListener mDownloadListener, SetPollListener setPollListener) {
        mMessages = messages;
        mUsernameColors = context.getResources().getIntArray(R.array.username_colors);
        this.mDownloadListener = mDownloadListener;
        this.mSetPollListener = setPollListener;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // View types: 0 text, 3 file transfer, 4 want to speak, 5 start poll, 6 close poll
        switch (viewType) {

            case Message.TYPE_MESSAGE:
                view = inflater.inflate(R.layout.chat_item_message, parent, false);
                viewHolder = new MessageViewHolder(view);
                break;
            case Message.TYPE_SENDFILE:
                view = inflater.inflate(R.layout.chat_item_receive_file, parent, false);
                viewHolder = new TransferViewHolder(view);
                break;
            case Message.TYPE_WANTSPEAK:
                view = inflater.inflate(R.layout.chat_item_want_speak, parent, false);
                viewHolder = new WantSpeakViewHolder(view);
                break;
            case Message.TYPE_STARTPOLL:
                view = inflater.inflate(R.layout.chat_item_startpoll, parent, false);
                viewHolder = new StartPollViewHolder(view);
                break;
            case Message.TYPE_CLOSEPOLL:
                view = inflater.inflate(R.layout.chat_item_startpoll, parent, false);
                viewHolder = new ClosePollViewHolder(view);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message message = mMessages.get(position);

        if (holder instanceof MessageViewHolder) {
            MessageViewHolder helper = (MessageViewHolder) holder;
            helper.setLayoutBackground(message.getIsMe());
            helper.setMessage(message.getMessage());
            helper.setUsername(message.getUsername());
        } else if (holder instanceof TransferViewHolder) {
            ((TransferViewHolder) holder).bind(message);
        } else if (holder instanceof WantSpeakViewHolder) {
            WantSpeakViewHolder h = (WantSpeakViewHolder) holder;
            h.setMessage((message.getMessage()));
            h.setUsername(message, position);
        } else if (holder instanceof StartPollViewHolder) {
            StartPollViewHolder h = (StartPollViewHolder) holder;
            h.setMessage((message.getMessage()));
            h.setUsername(message, position);
        } else if (holder instanceof ClosePollViewHolder) {
            ClosePollViewHolder h = (ClosePollViewHolder) holder;
            h.setMessage((message.getMessage()));
            h.setUsername(message, position);
        }
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The message's own type is the view type, so only messages of the same type reuse each
        // other's holders.
        return mMessages.get(position).getType();
    }

    /**
     * Plain text chat bubble that aligns and colors itself by whether the current user sent the
     * message.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private TextView mUsernameView;
        private TextView mMessageView;
        private LinearLayout llWeight;
        private LinearLayout layout_message;

        public MessageViewHolder(View itemView) {
            super(itemView);
            mUsernameView = (TextView) itemView.findViewById(R.id.username);
            mMessageView = (TextView) itemView.findViewById(R.id.message);
            llWeight = (LinearLayout) itemView.findViewById(R.id.llWeight);
            layout_message = (LinearLayout) itemView.findViewById(R.id.layout_message);
        }

        /**
         * Both branches set weight, background and text color, so a recycled holder never keeps
         * the styling of the message it showed before. Own messages give llWeight weight 1,
         * letting it absorb the spare width of its LinearLayout parent; others give it 0, so it
         * takes only its content width.
         */
        public void setLayoutBackground(boolean isUser) {
            mUsernameView.setVisibility(View.VISIBLE);
            if (isUser) {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                p.weight = 1;
                llWeight.setLayoutParams(p);
                layout_message.setBackgroundResource(R.drawable.border_text_chat_me);
                mMessageView.setTextColor(Color.WHITE);
            } else {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                p.weight = 0;
                llWeight.setLayoutParams(p);
                layout_message.setBackgroundResource(R.drawable.border_text_chat);
                mMessageView.setTextColor(Color.BLACK);
            }

        }

        public void setUsername(String username) {
            if (null == mUsernameView) return;
            // The name is shown with a trailing ": " and colored by the hash below, so the same
            // name gets the same color in every row.
            mUsernameView.setText(username + ": ");
            mUsernameView.setTextColor(getUsernameColor(username));
        }

        public void setMessage(String message) {
            if (null == mMessageView) return;
            mMessageView.setText(message);
        }

        /**
         * Computes hash = codePoint + 31 * hash (written as a shift minus hash) over each char
         * index, starting from 7 and letting int overflow wrap. Example for "ab" with 8 colors: 97
         * + 31*7 = 314, then 98 + 31*314 = 9832, and 9832 % 8 = 0, so color 0. The remainder lies
         * strictly between -length and length, so Math.abs keeps a negative hash in range; an
         * empty name gives index 7 % length.
         */
        private int getUsernameColor(String username) {
            int hash = 7;
            for (int i = 0, len = username.length(); i < len; i++) {
                hash = username.codePointAt(i) + (hash << 5) - hash;
            }
            int index = Math.abs(hash % mUsernameColors.length);
            return mUsernameColors[index];
        }
    }

    /**
     * Row asking to speak; clicking it accepts the request for the bound user and clears pending
     * speak requests from the list.
     */
    public class WantSpeakViewHolder extends RecyclerView.ViewHolder {
        private TextView mUsernameView;
        private TextView mMessageView;
        private LinearLayout llWeight;
        private LinearLayout layout_message;
        /**
         * Adapter position captured at bind time; the click handler removes the entry at this
         * index, so it relies on the list not having shifted since the last bind.
         */
        private int pos;

        public WantSpeakViewHolder(View itemView) {
            super(itemView);
            mUsernameView = (TextView) itemView.findViewById(R.id.username);
            mMessageView = (TextView) itemView.findViewById(R.id.message);
            llWeight = (LinearLayout) itemView.findViewById(R.id.llWeight);
            layout_message = (LinearLayout) itemView.findViewById(R.id.layout_message);

            layout_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the message field set by setUsername, so the holder must have been
                    // bound before a click arrives.
                    mDownloadListener.onAcceptSpeak(message.getmUserID(), message.getUsername());
                    mMessages.remove(pos);

                    // Removes every remaining speak request; decrementing i after a removal
                    // re-checks the element that shifted into slot i, so two adjacent requests are
                    // both removed.
                    for (int i = 0; i < mMessages.size(); i++) {
                        if (mMessages.get(i).getType() == Message.TYPE_WANTSPEAK)
                            mMessages.remove(i--);
                    }
                    // A full refresh is used because the removals may touch any number of
                    // positions.
                    notifyDataSetChanged();

                    for (int i = 0; i < mMessages.size(); i++) {
                        if (mMessages.get(i).getType() == Message.TYPE_WANTSPEAK)
                            mMessages.remove(i--);
                    }
                    notifyDataSetChanged();

                }
            });
        }


        /**
         * Message last bound to this row; set in setUsername and read by the click handler.
         */
        private Message message;

        public void setLayoutBackground(boolean isUser) {
            mUsernameView.setVisibility(View.VISIBLE);
            if (isUser) {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                p.weight = 1;
                llWeight.setLayoutParams(p);
                layout_message.setBackgroundResource(R.drawable.border_text_chat_me);
                mMessageView.setTextColor(Color.WHITE);
            } else {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                p.weight = 0;
                llWeight.setLayoutParams(p);
                layout_message.setBackgroundResource(R.drawable.border_text_chat);
                mMessageView.setTextColor(Color.BLACK);
            }

        }

        /**
         * Besides showing the name, stores the position and message that the click handler relies
         * on; both are assigned before the null check, so they are kept even if the username view
         * is missing.
         */
        public void setUsername(Message message, int pos) {
            this.pos = pos;
            this.message = message;
            if (null == mUsernameView) return;
            mUsernameView.setText(this.message.getUsername() + ": ");
            mUsernameView.setTextColor(getUsernameColor(this.message.getUsername()));
        }

        public void setMessage(String message) {
            if (null == mMessageView) return;
            mMessageView.setText(message);
        }

        /**
         * Same hash as MessageViewHolder.getUsernameColor, so a name keeps its color across row
         * types.
         */
        private int getUsernameColor(String username) {
            int hash = 7;
            for (int i = 0, len = username.length(); i < len; i++) {
                hash = username.codePointAt(i) + (hash << 5) - hash;
            }
            int index = Math.abs(hash % mUsernameColors.length);
            return mUsernameColors[index];
        }
    }

    /**
     * Shows an open poll: the sender's name plus one ItemStartPoll row per option parsed from the
     * message text.
     */
    public class StartPollViewHolder extends RecyclerView.ViewHolder {
        private TextView mUsernameView;

        private int pos;
        /**
         * First field of the last parsed message; empty until setMessage runs.
         */
        private String idPoll = "";
        private LinearLayout llAddStartPoll;

        public StartPollViewHolder(View itemView) {
            super(itemView);
            mUsernameView = (TextView) itemView.findViewById(R.id.username);
            llAddStartPoll = (LinearLayout) itemView.findViewById(R.id.llAddStartPoll);
        }


        private Message message;


        /**
         * Clears old option rows first, since a recycled holder would otherwise pile them up.
         * Splits on a literal pipe, escaped because split takes a regex. Example: "p7|Yes|No" sets
         * idPoll to "p7" and adds two rows, "Yes" and "No", each passed true; text with no pipe
         * yields only an id and no rows.
         */
        public void setMessage(String message) {
            // idpoll | item | item ...
            llAddStartPoll.removeAllViews();
            String[] pollParts = message.split("\\|");
            if (pollParts != null && pollParts.length > 0) {
                idPoll = pollParts[0];
                for (int i = 1; i < pollParts.length; i++) {
                    // Each option row receives the adapter's SetPollListener along with the
                    // context.
                    ItemStartPoll item = new ItemStartPoll(context, mSetPollListener);
                    item.setData(idPoll, pollParts[i], true);
                    llAddStartPoll.addView(item);
                }
            }
        }

        public void setUsername(Message message, int pos) {
            this.pos = pos;
            this.message = message;
            if (null == mUsernameView) return;
            mUsernameView.setText(this.message.getUsername() + ": ");
            mUsernameView.setTextColor(getUsernameColor(this.message.getUsername()));
        }


        private int getUsernameColor(String username) {
            int hash = 7;
            for (int i = 0, len = username.length(); i < len; i++) {
                hash = username.codePointAt(i) + (hash << 5) - hash;
            }
            int index = Math.abs(hash % mUsernameColors.length);
            return mUsernameColors[index];
        }
    }

    /**
     * Same layout, fields and parsing as StartPollViewHolder; the only difference is that each
     * option row's setData is passed false.
     */
    public class ClosePollViewHolder extends RecyclerView.ViewHolder {
        private TextView mUsernameView;
        private String idPoll = "";
        private LinearLayout llAddStartPoll;
        private int pos;

        public ClosePollViewHolder(View itemView) {
            super(itemView);
            mUsernameView = (TextView) itemView.findViewById(R.id.username);
            llAddStartPoll = (LinearLayout) itemView.findViewById(R.id.llAddStartPoll);
        }

        private Message message;


        public void setMessage(String message) {
            // idpoll | item | item ...
            llAddStartPoll.removeAllViews();
            String[] pollParts = message.split("\\|");
            if (pollParts != null && pollParts.length > 0) {
                idPoll = pollParts[0];
                for (int i = 1; i < pollParts.length; i++) {
                    ItemStartPoll item = new ItemStartPoll(context, mSetPollListener);
                    item.setData(idPoll, pollParts[i], false);

                    llAddStartPoll.addView(item);
                }
            }
        }

        public void setUsername(Message message, int pos) {
            this.pos = pos;
            this.message = message;
            if (null == mUsernameView) return;
            mUsernameView.setText(this.message.getUsername() + ": ");
            mUsernameView.setTextColor(getUsernameColor(this.message.getUsername()));
        }

        private int getUsernameColor(String username) {
            int hash = 7;
            for (int i = 0, len = username.length(); i < len; i++) {
                hash = username.codePointAt(i) + (hash << 5) - hash;
            }
            int index = Math.abs(hash % mUsernameColors.length);
            return mUsernameColors[index];
        }
    }


    /**
     * Shows a shared file and, for files sent by others, handles taps on the download area: opens
     * the local copy if it exists or asks the listener to download it.
     */
    public class TransferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvFileName;
        private TextView tvFileSize;
        private LinearLayout llWeight;
        private LinearLayout llDownload;
        private Message mMessageTransfer;


        public TransferViewHolder(View itemView) {
            super(itemView);

            tvFileName = (TextView) itemView.findViewById(R.id.tvFileName);
            tvFileSize = (TextView) itemView.findViewById(R.id.tvFileSize);
            llWeight = (LinearLayout) itemView.findViewById(R.id.llWeight);
            llDownload = (LinearLayout) itemView.findViewById(R.id.llDownload);
            llDownload.setOnClickListener(this);
        }

        /**
         * Applies the same own-or-other alignment and coloring rule as the text bubble, here to
         * the download area and both labels.
         */
        public void bind(Message message) {
            mMessageTransfer = message;
            if (message.getIsMe()) {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                p.weight = 1;
                llWeight.setLayoutParams(p);
                llDownload.setBackgroundResource(R.drawable.border_text_chat_me);
                tvFileName.setTextColor(Color.WHITE);
                tvFileSize.setTextColor(Color.WHITE);

            } else {
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                p.weight = 0;
                llWeight.setLayoutParams(p);
                llDownload.setBackgroundResource(R.drawable.border_text_chat);
                tvFileName.setTextColor(Color.BLACK);
                tvFileSize.setTextColor(Color.BLACK);
            }
            tvFileName.setText(message.getObjMetadata().getFileName());


            // The size label shows progress while downloading (a percentage of 42 shows "42%"), a
            // finished label once done, and the file size from Utils.readableFileSize otherwise.
            // Any exception here is only printed, leaving the label with whatever text it already
            // held, possibly from a previously bound message.
            try {
                if (message.getObjMetadata().getDownloadState() == Constant.DOWNLOADING) {
                    tvFileSize.setText(String.valueOf(message.getObjMetadata().getDowloadPercen()) + "%");
                } else if (message.getObjMetadata().getDownloadState() == Constant.DOWNLOADED) {
                    tvFileSize.setText(context.getResources().getString(R.string.finish_download));
                } else {
                    tvFileSize.setText(Utils.readableFileSize(message.getObjMetadata().getFileSize()));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // Taps on the user's own uploads do nothing.
            if (!mMessageTransfer.getIsMe()) {
                // Local copies live in one fixed folder under external storage, keyed only by the
                // file name from the metadata.
                String mParent = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/TriNamFiles/";
                String AbsoluteFilePath = mParent + mMessageTransfer.getObjMetadata().getFileName();
                File mFile = new File(AbsoluteFilePath);
                // Stops before opening or downloading when the name resolves outside that folder,
                // for example "../x.pdf".
                if (!isInsideFolder(new File(mParent), mFile)) {
                    return;
                }
                if (mFile.exists()) {
                    // substring(1) below drops the first character of the extension returned here
                    // before the MIME lookup; an unknown extension leaves type null.
                    String ext = com.elvalin.elearning.common.utils.Utils.getFileExt(mFile.getName());
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String type = mime.getMimeTypeFromExtension(ext.substring(1));
                    // A content URI from FileProvider is handed out rather than a raw file path;
                    // the authority must match a provider declared for the app, or getUriForFile
                    // throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(context, "com.elvalin.elearning.provider", mFile);
                    intent.setDataAndType(uri, type);
                    // NEW_TASK allows launching from a context that is not an Activity; the grant
                    // flags let the chosen app read and write the URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Open
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // When no installed app handles the type, a toast is shown instead of
                        // letting the exception escape.
                        Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // No local copy yet: the listener receives the file metadata, the sender info
                    // and the message's stored position, and carries out the download.
                    mDownloadListener.onDownloadFileListener(mMessageTransfer.getObjMetadata(),
                            mMessageTransfer.getmObjInforUser(), mMessageTransfer.getPosition());
                }
            }
        }

        /**
         * Canonical paths resolve ".." and symbolic links, and the trailing separator keeps a
         * sibling folder whose name merely starts with the same text from matching by prefix.
         * Returns false if either path cannot be resolved.
         */
        private boolean isInsideFolder(File folder, File file) {
            try {
                String base = folder.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }
    }
}
