/*
 * Shows a bottom sheet for one list entry, with the entry's name and three options: hide, rename
 * and delete. The position and name come from the fragment arguments. The host Context is bound as
 * the listener in onAttach, which must run before any option is tapped. A tap passes an action
 * string and the stored position to the host, then closes the sheet.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.util.AppUtils;

@SuppressLint("WrongConstant")
public class MainBottomSheet extends BottomSheetDialogFragment {

    /**
     * Cast from the host in onAttach. The click lambdas call it without a null check.
     */
    private MainBottomSheetListener listener;
    /**
     * Both come from readArguments. Without an arguments bundle, position stays 0 and fileName
     * stays null.
     */
    private int position;
    private String fileName;
    private TextView titleView;
    private TextView deleteLabel;
    private ImageView deleteIcon;
    private LinearLayout hideButton;
    private LinearLayout renameButton;
    private LinearLayout deleteButton;
    private LinearLayout propertiesButton;

    private void applyDeleteStyle() {
        deleteIcon.setImageResource(R.drawable.ic_delete);
        deleteLabel.setText(R.string.delete);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hdmxplayerbottom_sheet_layout, container, false);
        hideButton = view.findViewById(R.id.lv_hide_bottom_main);
        // This only fills the position and fileName fields, but it must run before
        // titleView.setText(fileName) below or the title gets null.
        readArguments();
        renameButton = view.findViewById(R.id.lv_bottomSheet_rename);
        deleteButton = view.findViewById(R.id.lv_share_vList);
        propertiesButton = view.findViewById(R.id.lv_properties_main);
        deleteIcon = view.findViewById(R.id.img_delete_main_bottomView);
        deleteLabel = view.findViewById(R.id.tv_delete_main_bottomView);
        titleView = view.findViewById(R.id.tv_bottomScreen_name);
        // With properties hidden, the sheet offers only hide, rename and delete.
        propertiesButton.setVisibility(View.GONE);
        applyDeleteStyle();
        titleView.setText(fileName);
        hideButton.setOnClickListener(v -> {
            // Each option tells the listener first, then closes the sheet.
            listener.onOptionSelected("for_hide", position);
            dismiss();
        });
        renameButton.setOnClickListener(v -> {
            listener.onOptionSelected("rename_main", position);
            dismiss();
        });
        // the share slot acts as the delete option here
        deleteButton.setOnClickListener(v -> {
            listener.onOptionSelected("delete_main", position);
            dismiss();
        });
        return view;
    }

    /**
     * getInt yields 0 when "pos" is absent, and getString yields null when "name_file" is absent.
     * Any exception is printed and shown as a toast, and the fields keep their previous values.
     */
    private void readArguments() {
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                position = bundle.getInt("pos");
                fileName = bundle.getString("name_file");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(getContext(), "Some error occurs");
        }
    }

    /**
     * The host must implement MainBottomSheetListener. If it doesn't, the cast fails and is
     * rethrown with the context's toString prepended to the message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (MainBottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement BottomSheetListener");
        }
    }

    /**
     * The action is one of for_hide, rename_main or delete_main. The position is the "pos"
     * argument unchanged.
     */
    public interface MainBottomSheetListener {
        void onOptionSelected(String action, int position);
    }
}
