/*
 * Shows a yes-or-cancel prompt in a dimmed, full-width window and reports the pressed button to
 * the host activity. onCreate runs before onCreateView, so the style and the listener are already
 * set when the buttons are wired. Each button calls its listener method, if there is a listener,
 * and then dismisses the dialog. A touch outside closes the dialog without calling either listener
 * method.
 */
package com.zenvodor.nctb_book.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.zenvodor.nctb_book.R;

public class BackAlertDialog extends DialogFragment {

    private BackAlertListener listener;

    /**
     * The host activity implements this to learn the choice: onConfirm2 for the yes button and
     * onCancel for the cancel button.
     */
    public interface BackAlertListener {
        void onCancel();
        void onConfirm2();
    }

    public BackAlertDialog() {
    }

    public static BackAlertDialog newInstance() {
        BackAlertDialog frag = new BackAlertDialog();
        // The Bundle stays empty, so no values reach this dialog.
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.back_alert_dialog, container, false);

        Button yes = view.findViewById(R.id.yes);
        Button cancel = view.findViewById(R.id.cancel);

        // Dims what lies behind the dialog by 0.7 on the 0 to 1 scale, then gives the window full
        // width and the height of its content.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.7f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener may be null when getActivity() does not implement BackAlertListener, so the call
                // is guarded and dismiss() still runs.
                if (listener != null)
                    listener.onConfirm2();
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel();
                dismiss();
            }
        });
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.PauseDialog);

        listener = (getActivity() instanceof BackAlertListener) ?
                (BackAlertListener) getActivity() : null;
    }
}
