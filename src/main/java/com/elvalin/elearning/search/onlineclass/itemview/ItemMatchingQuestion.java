/*
 * One row of a matching exercise: it shows a question's content and an empty slot that accepts a
 * dragged answer tile. When a tile is dropped on the empty slot, the tile view is moved from its
 * current parent into the slot. The listener is then told the question's id and the tile's tag as
 * the answer id. The dragged view is read from the drag's local state, so a drag must start with
 * the tile itself as local state and the answer id as its tag, as ItemMatchingAnswer does.
 */
package com.elvalin.elearning.search.onlineclass.itemview;

import android.content.Context;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.listener.OnMatchingListener;
import com.elvalin.elearning.common.object.AnswerInfo;

public class ItemMatchingQuestion extends RelativeLayout {

    private Context mContext;
    private TextView tvTitle;
    private RelativeLayout rlAddAnswer;
    private View viewRoot;

    /**
     * Set only by setData. The drop handler reads its id, so setData must have received non-null
     * data before a tile is dropped here.
     */
    AnswerInfo mData;
    private OnMatchingListener onMatchingListener;


    public ItemMatchingQuestion(Context context, OnMatchingListener matchingListener) {
        super(context);
        mContext = context;
        onMatchingListener = matchingListener;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewRoot = inflater.inflate(R.layout.item_matching_question, this);
        tvTitle = (TextView)viewRoot.findViewById(R.id.tvTitle);
        rlAddAnswer = (RelativeLayout) viewRoot.findViewById(R.id.rlAddAnswer);

        // Only the slot listens for drags, so a drop anywhere else on the row has no effect.
        rlAddAnswer.setOnDragListener(new MyDragListener());

    }

    public void setData(AnswerInfo data){
        mData = data;
        // Null data leaves the previous title text in place.
        if(mData!=null){
            tvTitle.setText(mData.getContent());
        }
    }



    class MyDragListener implements OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {

            // Every event returns true, including ACTION_DRAG_STARTED, which falls to default.
            // Without that the slot would not receive the later events of the drag, the drop among
            // them.
            int action = event.getAction();
            switch (action) {

                case DragEvent.ACTION_DRAG_ENTERED:
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    // Dropped, reassign View to ViewGroup. A row holds one answer; a row that holds
                    // one already leaves the tile where it was.
                    if (v == findViewById(R.id.rlAddAnswer) && ((ViewGroup) v).getChildCount() == 0) {
                        View draggedView = (View) event.getLocalState();
                        // The tile is detached first because a view that already has a parent
                        // cannot be added to another ViewGroup.
                        ViewGroup owner = (ViewGroup) draggedView.getParent();
                        owner.removeView(draggedView);
                        RelativeLayout container = (RelativeLayout) v;
                        container.addView(draggedView);
                        draggedView.setVisibility(View.VISIBLE);

                        // The tile's tag holds the answer id, set when the tile was created.
                        String idAns = draggedView.getTag().toString();

                        if (onMatchingListener != null) {
                            // The question id comes first and the answer id second, matching the
                            // listener's argument order.
                            onMatchingListener.onMatchingListener(mData.getId(), idAns);
                        }


                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                default:
                    break;
            }
            return true;
        }
    }
}
