package com.elvalin.elearning.search.onlineclass.itemview;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.listener.OnUnMatchingListener;
import com.elvalin.elearning.common.object.AnswerInfo;

/**
 * A draggable answer tile. Its rlAnswer area accepts drops that bring an answer back to this slot.
 */
public class ItemMatchingAnswer extends RelativeLayout{

    private Context mContext;
    private TextView tvTitle;
    private RelativeLayout rlAnswer;
    private View viewRoot;

    private AnswerInfo mData;

    private OnUnMatchingListener onUnMatchingListener;


    public ItemMatchingAnswer(Context context, int pos, AnswerInfo data, OnUnMatchingListener unMatchingListener) {
        super(context);
        mContext = context;
        onUnMatchingListener = unMatchingListener;
        this.mData = data;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewRoot = inflater.inflate(R.layout.item_matching_answer, this);
        tvTitle = (TextView)viewRoot.findViewById(R.id.tvTitle);
        rlAnswer = (RelativeLayout) viewRoot.findViewById(R.id.rlAnswer);

        // The empty tag keeps the drag code's getTag() calls working when there is no data. With
        // data, the tag holds the answer id.
        tvTitle.setTag("");
        if(data!=null){
            tvTitle.setText(data.getContent());
            // ItemMatchingQuestion reads this tag on drop as the id of the matched answer.
            tvTitle.setTag(data.getId());
            // The answer itself, for the slot the tile is dropped on.
            tvTitle.setTag(R.id.rlAnswer, data);
        }

        // Touching the title starts a drag of the title view itself.
        tvTitle.setOnTouchListener(new MyDropListener());
        rlAnswer.setOnDragListener(new MyDragListener());
    }


    /**
     * Returning true for every event keeps this view registered for the rest of the drag,
     * including the drop.
     */
    private final class MyDragListener implements OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {

            int action = event.getAction();
            switch (action) {

                case DragEvent.ACTION_DRAG_ENTERED:
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    // Dropped, reassign View to ViewGroup. A slot takes one tile; an occupied one
                    // leaves the tile where it was.
                    if (v == findViewById(R.id.rlAnswer) && ((ViewGroup) v).getChildCount() == 0) {
                        // The local state is the view handed to startDrag in MyDropListener.
                        View draggedView = (View) event.getLocalState();
                        ViewGroup owner = (ViewGroup) draggedView.getParent();
                        // A view must leave its old parent before addView, which otherwise throws
                        // IllegalStateException.
                        owner.removeView(draggedView);
                        RelativeLayout container = (RelativeLayout) v;
                        container.addView(draggedView);
                        draggedView.setVisibility(View.VISIBLE);

                        if (onUnMatchingListener != null) {
                            // The listener receives the dropped tile's answer.
                            onUnMatchingListener.onUnMatchingListener((AnswerInfo) draggedView.getTag(R.id.rlAnswer));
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

    // Starts a drag of the touched view.
    private final class MyDropListener implements OnTouchListener {
        /**
         * The tag must be a CharSequence for the cast to succeed. The "" default covers tiles
         * without data.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Create a new ClipData.Item from the view's tag
            ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());
            // The drag carries the tag as plain text.
            String[] clipDescription = { ClipDescription.MIMETYPE_TEXT_PLAIN };

            // Create a new ClipData using the tag as a label, the plain text
            // MIME type, and the already-created item
            ClipData dragData = new ClipData(v.getTag().toString(),
                    clipDescription, item);

            // Instantiates the drag shadow builder.
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);

            // Starts the drag

            v.startDrag(dragData, // the data to be dragged
                    myShadow, // the drag shadow builder
                    v, // the dragged view, passed as local state
                    0 // no flags
            );
            // The source view stays visible while its shadow is dragged.
            v.setVisibility(View.VISIBLE);

            return true;
        }
    }
}
