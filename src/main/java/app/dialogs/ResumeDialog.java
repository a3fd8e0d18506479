/*
 * Shows a dialog titled with the "video_title" argument, offering start and resolution choices
 * plus a checkbox. The host Context must implement both listener interfaces, which are bound in
 * onAttach. Each tap hands the clicked View to the host. Start and resolution then close the
 * dialog, and the checkbox does not. Every dismissal ends with onDismissed("dismiss").
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import media.tool.saxvideoplayer.R;

public class ResumeDialog extends DialogFragment {

    /**
     * Both listeners hold the same host Context, cast in onAttach.
     */
    private ResumeClickListener clickListener;
    private ResumeDismissListener dismissListener;
    private String videoTitle;
    private TextView titleView;
    private TextView startView;
    private TextView resolutionView;
    private CheckBox rememberCheckBox;

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_title_resume_dialog);
        startView = view.findViewById(R.id.tv_start_resume_dialog);
        resolutionView = view.findViewById(R.id.tv_res_resume_dialog);
        rememberCheckBox = view.findViewById(R.id.cb_resume_dialog);
    }

    /**
     * The host receives the tapped View itself, so it can tell start, resolution and the checkbox
     * apart by their ids.
     */
    private void setClickListeners() {
        startView.setOnClickListener(v -> {
            clickListener.onClicked(v);
            dismiss();
        });
        resolutionView.setOnClickListener(v -> {
            clickListener.onClicked(v);
            dismiss();
        });
        // the checkbox reports its click but keeps the dialog open
        rememberCheckBox.setOnClickListener(v -> {
            clickListener.onClicked(v);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdmxplayerresume_dialog, container, false);
        bindViews(view);
        // Listeners are set before the arguments are read. Without arguments the title view keeps
        // the text from the layout.
        setClickListeners();
        if (getArguments() != null) {
            videoTitle = getArguments().getString("video_title");
            titleView.setText(videoTitle);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host implements ResumeClickListener but not ResumeDismissListener, this
            // second cast throws after clickListener has already been assigned.
            clickListener = (ResumeClickListener) context;
            dismissListener = (ResumeDismissListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement BottomSheetListener");
        }
    }

    /**
     * This runs for any dismissal, including the one triggered by start or resolution. In those
     * cases the host receives onClicked first and onDismissed after.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissListener.onDismissed("dismiss");
    }

    public interface ResumeClickListener {
        void onClicked(View view);
    }

    public interface ResumeDismissListener {
        void onDismissed(String message);
    }
}
