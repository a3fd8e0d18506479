/*
 * Shows a bottom sheet with one of two option sets, picked by the "FROM" argument. "private" shows
 * unlock, delete and properties. "video_list" shows hide, properties, rename and share.
 * onCreateView finds both containers, then readArguments calls the matching setup method, which
 * toggles visibility, binds the buttons and wires the clicks. Each tap reports an action string
 * and the stored position to the host bound in onAttach, then dismisses the sheet.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;

import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.util.AppUtils;

@SuppressLint("WrongConstant")
public class VideoBottomSheet extends BottomSheetDialogFragment {

    private VideoBottomSheetListener listener;
    private String videoName;
    /**
     * Defaults to 0 when the bundle has no "click_position".
     */
    private int clickPosition;
    private TextView titleView;
    LinearLayout privateOptionsLayout;
    LinearLayout videoOptionsLayout;
    LinearLayout propertiesButton;
    LinearLayout hideButton;

    LinearLayout renameButton;
    LinearLayout shareButton;
    LinearLayout deletePrivateButton;
    LinearLayout unlockButton;
    LinearLayout propertiesPrivateButton;

    // "FROM" selects which option set is shown
    private void readArguments(View view) {
        // The literal is the receiver of equalsIgnoreCase, so a missing "FROM" is simply no match.
        // Any other value runs neither setup: no button gets a listener, and both containers keep
        // their visibility from the layout.
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                clickPosition = bundle.getInt("click_position", 0);
                videoName = bundle.getString("name");
                if ("private".equalsIgnoreCase(bundle.getString("FROM"))) {
                    setupPrivate(view);
                } else if ("video_list".equalsIgnoreCase(bundle.getString("FROM"))) {
                    setupVideoList(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(getContext(), "some error occurs");
        }
    }

    /**
     * Both containers must be found before readArguments runs, because each setup method sets
     * their visibility first.
     */
    private void bindPrivateViews(View view) {
        privateOptionsLayout = view.findViewById(R.id.lv_bottomSheet_vListPrivate);
        videoOptionsLayout = view.findViewById(R.id.lv_bottomSheet_vList);
    }

    /**
     * The title shows only the last path segment, so "/sdcard/Movies/a.mp4" displays as "a.mp4". A
     * null name makes new File throw, and readArguments catches it and shows a toast.
     */
    private void setupVideoList(View view) {
        privateOptionsLayout.setVisibility(View.GONE);
        videoOptionsLayout.setVisibility(View.VISIBLE);
        hideButton = view.findViewById(R.id.lv_hide_bottom_main);
        renameButton = view.findViewById(R.id.lv_bottomSheet_rename);
        shareButton = view.findViewById(R.id.lv_share_vList);
        propertiesButton = view.findViewById(R.id.lv_properties_main);
        titleView = view.findViewById(R.id.tv_bottomScreen_name);
        titleView.setText(new File(videoName).getName());
        hideButton.setOnClickListener(v -> {
            listener.onOptionSelected("hide", clickPosition);
            dismiss();
        });
        propertiesButton.setOnClickListener(v -> {
            listener.onOptionSelected("properties", clickPosition);
            dismiss();
        });
        renameButton.setOnClickListener(v -> {
            listener.onOptionSelected("rename_video_list", clickPosition);
            dismiss();
        });
        shareButton.setOnClickListener(v -> {
            listener.onOptionSelected("share_video", clickPosition);
            dismiss();
        });
    }

    /**
     * Unlike setupVideoList, this shows the name exactly as passed, without trimming it to a file
     * name.
     */
    private void setupPrivate(View view) {
        privateOptionsLayout.setVisibility(View.VISIBLE);
        videoOptionsLayout.setVisibility(View.GONE);
        propertiesPrivateButton = view.findViewById(R.id.lv_propertiesPrivate);
        unlockButton = view.findViewById(R.id.lv_unLockPrivate);
        deletePrivateButton = view.findViewById(R.id.lv_deletePrivate);
        titleView = view.findViewById(R.id.tv_bottomScreen_name);
        titleView.setText(videoName);
        unlockButton.setOnClickListener(v -> {
            listener.onOptionSelected("unlock_private", clickPosition);
            dismiss();
        });
        deletePrivateButton.setOnClickListener(v -> {
            listener.onOptionSelected("delete_private", clickPosition);
            dismiss();
        });
        propertiesPrivateButton.setOnClickListener(v -> {
            listener.onOptionSelected("properties_private", clickPosition);
            dismiss();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdmxplayerbottom_sheet_layout, container, false);
        // This must come before readArguments. Otherwise setVisibility would hit null fields, and
        // the resulting exception would end up as the error toast.
        bindPrivateViews(view);
        readArguments(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement VideoBottomSheetListener, or the cast fails and is rethrown.
            listener = (VideoBottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement BottomSheetListener");
        }
    }

    /**
     * The action is one of hide, properties, rename_video_list, share_video, unlock_private,
     * delete_private or properties_private.
     */
    public interface VideoBottomSheetListener {
        void onOptionSelected(String action, int position);
    }
}
