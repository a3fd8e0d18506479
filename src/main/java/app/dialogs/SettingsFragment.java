/*
 * Settings screen that lists four options and opens a dialog for each one; the chosen value is
 * written straight into AppPreferences. onCreateView sets up in a fixed order: views are bound
 * first, then the preferences object is created, then the list is filled and the stored resume
 * mode is read before the click handlers are attached. The list position picks the dialog: resume,
 * orientation, brightness or auto play. The brightness, auto play and orientation dialogs confirm
 * a save with a snackbar on the list, while the resume dialog only closes. Setup errors are caught
 * so the inflated view is still returned, followed by a toast.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.classes.AppPreferences;
import media.tool.saxvideoplayer.util.AppUtils;

@SuppressLint("WrongConstant")
public class SettingsFragment extends Fragment
{
  /**
   * Held as a field so the orientation click handlers, created before the dialog exists, can
   * dismiss it.
   */
  private AlertDialog dialog;
  /**
   * Held so the single-choice listener can close the dialog after a pick.
   */
  private AlertDialog resumeDialog;
  private ListView listView;
  private AppPreferences prefObj;
  private ImageView imgback;
  /**
   * Row order must match the positions handled in setListClickListener: 0 resume, 1 orientation, 2
   * brightness, 3 auto play.
   */
  private String[] settingNames = {"Resume Video", "Video Orientation",
    "Remember Brightness",
    "Auto Play Next Video"};

  /**
   * Index matches resumeChoice and the value stored by the resume dialog: 0 "resume", 1 "start", 2 "Ask".
   */
  private CharSequence[] resumeItems = { " Yes", " NO ",
    " Ask Me First" };
  /**
   * Starts at 0 ("Yes") and stays 0 when the stored mode matches none of the three strings.
   */
  private int resumeChoice;
  private String resumeMode;

  private void initUI(View view)
  {
    listView = view.findViewById(R.id.lv_setting);
    imgback = view.findViewById(R.id.img_back_settings);
  }

  /**
   * The view is used only for its context; it is the tapped list row.
   */
  private void showResumeDialog(View view) {

    try {
      AlertDialog.Builder builder =
        new AlertDialog.Builder(view.getContext());
      builder.setTitle("Resume");

      DialogInterface.OnClickListener dialogListener =
        new DialogInterface.OnClickListener() {

          @Override public void onClick(DialogInterface dialog, int pos)
          {

            // The stored strings must match those tested in applyResumeMode(), which maps them back to resumeChoice
            // when the screen is built.
            switch (pos) {
              case 0:
                prefObj.setDefault("resume");
                // Updating resumeChoice keeps the new choice checked when the dialog is reopened without
                // reloading preferences.
                resumeChoice = 0;
                break;
              case 1:
                prefObj.setDefault("start");
                resumeChoice = 1;
                break;
              case 2:
                prefObj.setDefault("Ask");
                resumeChoice = 2;
                break;
            }

            resumeDialog.dismiss();
          }
        };

      // The item at resumeChoice is shown checked; a tap saves at once and closes the dialog, with
      // no confirm button.
      builder.setSingleChoiceItems(resumeItems, resumeChoice, dialogListener);
      resumeDialog = builder.create();
      resumeDialog.show();
    } catch (Exception exception) {
      exception.printStackTrace();
      AppUtils.showToast(getActivity(), "Some Error Occurs");
    }
  }

  private void showBrightnessDialog()
  {
    try {
      if (getActivity() != null) {

        AlertDialog.Builder builder =
          new AlertDialog.Builder(getActivity());

        builder.setTitle("Remember Brightness of Video?");
        // The message shows the value as stored when the dialog opens; either button overwrites
        // it.
        builder.setMessage(prefObj
          .getRememberBright() ? "Current setting is YES"
          : "Current setting is NO");
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

          @Override public void onClick(DialogInterface dialog, int which)
          {
            prefObj.setRememberBright(true);
            showSavedMessage();
          }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

          @Override public void onClick(DialogInterface dialog, int which)
          {
            prefObj.setRememberBright(false);
            showSavedMessage();
          }
        });

        builder.create().show();
      }
    } catch (Exception exception) {
      // Errors are only printed here, with no toast, unlike the resume dialog.
      exception.printStackTrace();
    }
  }

  // Maps the stored resume mode to the checked item of the resume dialog
  private void applyResumeMode()
  {
    // Matching ignores case; an unknown value returns without touching resumeChoice.
    if (resumeMode.equalsIgnoreCase("start")) {
      resumeChoice = 1;
    } else if (resumeMode.equalsIgnoreCase("Ask")) {
      // Example: a stored "ASK" matches here too and checks item 2.
      resumeChoice = 2;
    } else if (resumeMode.equalsIgnoreCase("resume")) {
      resumeChoice = 0;
    } else
      return;
  }

  private void setListClickListener()
  {

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position,
        long arg3)
      {

        // Positions follow settingNames; any other position does nothing.
        switch (position) {
          case 0:
            showResumeDialog(arg1);
            break;
          case 1:
            showScreenOriDialog(); // Screen Orientation
            break;
          case 2:
            showBrightnessDialog();
            break;
          case 3:
            show_autoNextDialog();
            break;
        }

      }
    });

  }

  private void setBackClickListener()
  {
    imgback.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View arg0)
      {
        if (getActivity() != null) {
          getActivity().onBackPressed();
        }
      }
    });
  }

  /**
   * Needs prefObj, so it must run after initPreferences.
   */
  private void loadResumeSetting()
  {
    resumeMode = prefObj.getDefault();
    applyResumeMode();
  }

  private void initPreferences()
  {
    prefObj = new AppPreferences(getActivity());
  }

  private void loadAdapter()
  {
    // With no attached activity no adapter is set and the list stays empty.
    if (getActivity() != null) {
      ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(),
        R.layout.hdmxplayerlist_item, settingNames);
      listView.setAdapter(listAdapter);
    }

  }

  private void show_autoNextDialog()
  {
    if (getActivity() != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      builder.setTitle(R.string.auto_play);
      // The message reflects the stored flag when the dialog opens, for example R.string.cur_set_y
      // when auto play is on.
      builder.setMessage(prefObj.getNextAutoSetting() ? R.string.cur_set_y : R.string.cur_set_n);

      builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

        @Override public void onClick(DialogInterface dialog, int which)
        {
          prefObj.setNextAutoSetting(true);
          showSavedMessage();
        }
      });

      builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

        @Override public void onClick(DialogInterface dialog, int which)
        {
          prefObj.setNextAutoSetting(false);
          showSavedMessage();
        }
      });

      builder.create().show();
    }
  }

  public void showSavedMessage()
  {
    AppUtils.showSnackbar(getActivity(), listView, getString(R.string.sett_saved));
  }

  /**
   * Uses a custom layout with two tappable text rows instead of dialog buttons; each row writes
   * its own orientation string.
   */
  private void showScreenOriDialog()
  {
    if (getActivity() != null) {
      View view =
        getLayoutInflater().inflate(R.layout.hdmxplayerorientation_dialog, null);
      TextView landscape =
        view.findViewById(R.id.tv_orDialog_landscape);
      TextView currentOrientation = view.findViewById(R.id.tv_orDialog_current);
      TextView automatic =
        view.findViewById(R.id.tv_orDialog_automatic);

      automatic.setText(R.string.or_auto);
      landscape.setText(R.string.or_land);

      // Exact, case-sensitive match; any stored value other than "landscape" shows the other
      // current-orientation text.
      if ((prefObj.getScreen().equals("landscape"))) {
        currentOrientation.setText(R.string.land_ori);
      } else {
        currentOrientation.setText(R.string.land_or);
      }

      AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity());
      builder.setView(view);

      landscape.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v)
        {
          prefObj.setScreen("landscape");
          // Safe to reach the field here because clicks arrive only after dialog is assigned and
          // shown below.
          dialog.dismiss();
          AppUtils.showSnackbar(getActivity(), listView,
            getString(R.string.landscape_or_selected));
        }
      });

      automatic.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v)
        {

          prefObj.setScreen("automatic");
          dialog.dismiss();
          AppUtils.showSnackbar(getActivity(), listView,
            getString(R.string.automatic_or_selected));

        }
      });

      dialog = builder.create();
      dialog.show();
    }
  }

  /**
   * Steps run in order because each depends on the one before: listeners need the bound views, and
   * loading the resume setting needs prefObj.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState)
  {

    View view =
      inflater.inflate(R.layout.fragment_settings, container, false);

    try {
      initUI(view);
      initPreferences();
      setBackClickListener();
      loadAdapter();
      loadResumeSetting();
      setListClickListener();
    } catch (Exception exception) {
      exception.printStackTrace();
      // Setup stops at the first failing step, so later listeners may be missing while the view is
      // still returned.
      AppUtils.showToast(getActivity(), "Some Error Occurs");
    }

    return view;
  }
}
