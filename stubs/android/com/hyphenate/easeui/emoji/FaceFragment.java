/*
 * Stands in for the EaseUI emoji panel (com.hyphenate.easeui.emoji.FaceFragment), which no registry serves:
 * a row of a few emoji; a tap inserts that emoji into the activity's focused text box at the cursor.
 */
package com.hyphenate.easeui.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FaceFragment extends Fragment {
    private static final String[] FACES = {"😀", "😂", "😍", "👍", "🙏", "🌹"};

    public static FaceFragment Instance() {
        return new FaceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(getActivity());
        for (final String face : FACES) {
            TextView view = new TextView(getActivity());
            view.setText(face);
            view.setTextSize(24);
            view.setPadding(20, 20, 20, 20);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View focus = getActivity().getWindow().getDecorView().findFocus();
                    if (focus instanceof EditText) {
                        EditText edit = (EditText) focus;
                        int start = Math.max(0, Math.min(edit.getSelectionStart(), edit.getSelectionEnd()));
                        edit.getText().replace(start, Math.max(start, edit.getSelectionEnd()), face);
                    }
                }
            });
            row.addView(view);
        }
        return row;
    }
}
