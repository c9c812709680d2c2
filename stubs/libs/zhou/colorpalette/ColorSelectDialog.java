// Stand-in for the zhou colorpalette library (ColorSelectDialog): a small colour picker, a Dialog with the
// last colour on top and a grid of swatches; tapping a swatch gives its colour to the listener and closes
// the dialog. Only the members the app calls.
package zhou.colorpalette;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorSelectDialog extends Dialog {
    public interface OnColorSelectListener {
        void onSelectFinish(int color);
    }

    private static final int[] COLORS = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
            Color.RED, Color.rgb(255, 128, 0), Color.YELLOW, Color.GREEN,
            Color.rgb(0, 128, 0), Color.CYAN, Color.BLUE, Color.MAGENTA
    };
    private static final int COLUMNS = 4;

    private final View lastColorView;
    private OnColorSelectListener listener;

    public ColorSelectDialog(Context context) {
        super(context);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        int margin = size / 8;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, margin, margin, margin);
        lastColorView = new View(context);
        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size / 2);
        lastParams.setMargins(margin, margin, margin, margin);
        root.addView(lastColorView, lastParams);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                root.addView(row);
            }
            final int color = COLORS[i];
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelectFinish(color);
                    }
                    dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }
        setContentView(root);
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    public void setLastColor(int color) {
        lastColorView.setBackgroundColor(color);
    }
}
