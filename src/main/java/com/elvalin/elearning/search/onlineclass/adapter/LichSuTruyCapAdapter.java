/*
 * Lists access-history log entries in a RecyclerView. add and addAll ignore null input, and clear
 * empties the list. Each row is inflated by onCreateViewHolder and filled by ClassViewHolder.bind,
 * which formats the log time and builds a label from the JSON log data. getItemViewType returns
 * the position itself, so every row is its own view type and holders are only reused for the same
 * position.
 */
package com.elvalin.elearning.search.onlineclass.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.object.LogInfo;
import com.elvalin.elearning.common.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LichSuTruyCapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mActivity;
    private List<LogInfo> items;

    public LichSuTruyCapAdapter(Context activity) {
        mActivity = activity;
        items = new ArrayList<LogInfo>();
    }

    public void add(LogInfo item) {
        if (item != null) {
            items.add(item);
        }
    }

    public void addAll(List<LogInfo> items) {
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void clear() {
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast to ClassViewHolder holds because onCreateViewHolder only ever creates that
        // type.
        LogInfo logInfo = items.get(position);
        ((ClassViewHolder)holder).bind(logInfo);

    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder ignores viewType, so all these types inflate the same item_log
        // layout. Only the recycling pools differ per position.
        return position;
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDate;
        private LogInfo data;
        public final View view;
        public ClassViewHolder(View view) {
            super(view);
            this.view = view;
            tvTitle = (TextView) this.view.findViewById(R.id.tvTitle);
            tvDate = (TextView) this.view.findViewById(R.id.tvDate);
        }

        public void bind(LogInfo data){
            this.data = data;
            tvDate.setText(DateTimeUtils.convertDateToString(this.data.getLogTime()));
            String logData = data.getLogData();
            String action = "";
            String title = "";
            // "Action" is read before "Title". If logData is not valid JSON or lacks a key, the
            // stack trace is printed and the values stay as far as they were read. For example, a
            // missing "Title" leaves title empty, while a missing "Action" leaves both empty.
            try {
                JSONObject jsonObject = new JSONObject(logData);
                action = jsonObject.getString("Action");
                title = jsonObject.getString("Title");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only END_VIEW and BEGIN_VIEW are swapped for fixed labels that end in a space so the
            // title can follow. Any other action text is shown as read, directly followed by the
            // title with no separator.
            if(action.equals("END_VIEW")){
                action = "Thoát học phần ";
            }else if(action.equals("BEGIN_VIEW")){
                action = "Vào xem nội dung học phần ";
            }

            tvTitle.setText(action + title);
        }
    }
}
