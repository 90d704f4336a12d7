package com.zenvodor.nctb_book.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.e.a.c;

import com.zenvodor.nctb_book.R;

/**
 * Confirmation dialog with two buttons: confirm reports onConfirm2, cancel reports onCancel.
 */
public class BackAlertDialog extends c {

    private BackAlertListener listener;

    public interface BackAlertListener {
        void onCancel();
        void onConfirm2();
    }

    public BackAlertDialog() {
    }

    public static BackAlertDialog newInstance() {
        BackAlertDialog frag = new BackAlertDialog();
        Bundle args = new Bundle();
        frag.g(args);
        return frag;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.back_alert_dialog, container, false);

        Button yes = view.findViewById(R.id.yes);
        Button cancel = view.findViewById(R.id.cancel);

        // Dims the background to 70% and makes the dialog full width with content height; skipped
        // when there is no window.
        Window window = b().getWindow();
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
                // listener may be null when m() does not implement BackAlertListener, so the call
                // is guarded and a() still runs.
                if (listener != null)
                    listener.onConfirm2();
                a();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel();
                a();
            }
        });
        // Tapping outside closes the dialog without calling either listener method.
        b().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        a(0, R.style.PauseDialog);

        listener = (m() instanceof BackAlertListener) ?
                (BackAlertListener) m() : null;
    }
}
