/*
 * Builds a download prompt for one book and reports the answer, together with the book id, to the
 * host activity. newInstance packs the id and three button flags into the fragment arguments.
 * onCreate, which runs before onCreateView, reads them back and finds the listener. onCreateView
 * then dims the window, makes it full width and wires the yes and cancel buttons, each of which
 * calls the listener if there is one and then dismisses the dialog.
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

/**
 * Dialog asking whether to download one book; both buttons pass the stored bookId to the listener,
 * if any, and close it.
 */
public class DownloadNowDialog extends DialogFragment {

    private boolean showNoButton;
    private boolean showYesButton;
    private boolean showNeutralButton;
    /**
     * Read from the arguments in onCreate and passed unchanged to whichever listener method a
     * button triggers.
     */
    private String bookId;

    private DownloadNowListener listener;

    /**
     * The host activity implements this: onDownloadNow runs for the yes button and
     * onCancelDownload for the cancel button.
     */
    public interface DownloadNowListener {
        void onDownloadNow(String bookId);
        void onCancelDownload(String bookId);
    }

    public DownloadNowDialog() {
    }

    /**
     * The keys written here must match the ones read back in onCreate(Bundle); a missing key reads back
     * as null for book_id and false for the flags.
     */
    public static DownloadNowDialog newInstance(String bookId, boolean showYesButton, boolean showNeutralButton, boolean showNoButton) {
        DownloadNowDialog frag = new DownloadNowDialog();
        Bundle args = new Bundle();
        args.putString("book_id", bookId);
        args.putBoolean("YES_BUTTON", showYesButton);
        args.putBoolean("NEUTRAL_BUTTON", showNeutralButton);
        args.putBoolean("NO_BUTTON", showNoButton);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_now_dialog, container, false);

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
                if (listener != null)
                    listener.onDownloadNow(bookId);
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancelDownload(bookId);
                dismiss();
            }
        });
        // A touch outside closes the dialog without calling either listener method, so the
        // activity hears nothing in that case.
        getDialog().setCanceledOnTouchOutside(true);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.PauseDialog);
        // Requires arguments to be set, as newInstance does; getArguments() returns null otherwise
        // and this line would throw.
        bookId = getArguments().getString("book_id");

        showYesButton = getArguments().getBoolean("YES_BUTTON");
        showNoButton = getArguments().getBoolean("NO_BUTTON");
        showNeutralButton = getArguments().getBoolean("NEUTRAL_BUTTON");


        // listener is set only when getActivity() implements DownloadNowListener, otherwise null.
        listener = (getActivity() instanceof DownloadNowListener) ?
                (DownloadNowListener) getActivity() : null;
    }
}
