/*
 * Publish-type picker that shows itself on construction, closes on either choice, and reports 1
 * for the picture option and 2 otherwise.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.bds.hys.app.R;

/**
 * 发布类型选择框，创建即显示：图片（1）或小视频（2）。
 */
public class SelectionDialog extends Dialog implements View.OnClickListener {
    private SelectionListener listener;

    public interface SelectionListener {
        void onPublishTypeSelected(int type);
    }

    public SelectionDialog(Context context, int style) {
        super(context, style);
        setContentView(R.layout.dialog_selection);
        findViewById(R.id.selection_picture).setOnClickListener(this);
        findViewById(R.id.selection_video).setOnClickListener(this);
        show();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            // Only the picture and video views have this listener, so any id other than
            // selection_picture means video (2).
            listener.onPublishTypeSelected(v.getId() == R.id.selection_picture ? 1 : 2);
        }
    }
}
