package com.elvalin.elearning.common.library.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

//Kế thừa từ ListView mình xử lý onMeasure
//Bản chất ở đây khi khởi ListView. Android sẽ yêu cầu ListView đó thay đổi kích thước ở đây ta cấu hình nó
//mở rộng kích thước đó ra cho nó k scroll được.
public class CustomListView extends ListView {

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top 2 bits. Shifting right by 2 gives 536870911, which
        // fits the size bits. With AT_MOST, the ListView measures all rows and takes their full
        // height, so it never scrolls itself.
        int heightMeasureSpecCustom = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpecCustom);
    }
}
