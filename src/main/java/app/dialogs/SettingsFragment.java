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
  private AlertDialog dialog;
  private AlertDialog resumeDialog;
  private ListView listView;
  private AppPreferences prefObj;
  private ImageView imgback;
  /**
   * Row order must match the positions handled in click_list: 0 resume, 1 orientation, 2
   * brightness, 3 auto play.
   */
  private String[] arr_str = {"Resume Video", "Video Orientation",
    "Remember Brightness",
    "Auto Play Next Video"};

  /**
   * Index matches it_c and the value stored by the resume dialog: 0 "resume", 1 "start", 2 "Ask".
   */
  private CharSequence[] items_ry = { " Yes", " NO ",
    " Ask Me First" };
  /**
   * Checked item of the resume dialog; stays 0 when the stored mode matches none of the three
   * values.
   */
  private int it_c;
  private String res;

  private void initUI(View view)
  {
    listView = (ListView) view.findViewById(R.id.lv_setting);
    imgback = (ImageView) view.findViewById(R.id.img_back_settings);
  }

  private void AnimateDialogue(View view) {

    try {
      AlertDialog.Builder builder =
        new AlertDialog.Builder(view.getContext());
      builder.setTitle("Resume");

      DialogInterface.OnClickListener dialogListener =
        new DialogInterface.OnClickListener() {

          @Override public void onClick(DialogInterface dialog, int pos)
          {

            // The stored strings must match those tested in res(), which maps them back to it_c
            // when the screen is built.
            switch (pos) {
              case 0:
                prefObj.setDefault("resume");
                // Updating it_c keeps the new choice checked when the dialog is reopened without
                // reloading preferences.
                it_c = 0;
                break;
              case 1:
                prefObj.setDefault("start");
                it_c = 1;
                break;
              case 2:
                prefObj.setDefault("Ask");
                it_c = 2;
                break;
            }

            // resumeDialog is assigned before show(), so it is set by the time any item can be
            // clicked.
            resumeDialog.dismiss();
          }
        };

      builder.setSingleChoiceItems(items_ry, it_c, dialogListener);
      resumeDialog = builder.create();
      resumeDialog.show();
    } catch (Exception exception) {
      exception.printStackTrace();
      AppUtils.showToast(getActivity(), "Some Error Occurs");
    }
  }

  private void handle_dlog()
  {
    try {
      // Skipped silently when the fragment is detached, since the builder needs a context.
      if (getActivity() != null) {

        AlertDialog.Builder builder =
          new AlertDialog.Builder(getActivity());

        builder.setTitle("Remember Brightness of Video?");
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
      exception.printStackTrace();
    }
  }

  // Maps the stored resume mode to the checked item of the resume dialog
  private void res()
  {
    // Matching ignores case; an unknown value returns without touching it_c.
    if (res.equalsIgnoreCase("start")) {
      it_c = 1;
    } else if (res.equalsIgnoreCase("Ask")) {
      it_c = 2;
    } else if (res.equalsIgnoreCase("resume")) {
      it_c = 0;
    } else
      return;
  }

  private void click_list()
  {

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position,
        long arg3)
      {

        switch (position) {
          case 0:
            // The clicked row's context builds the dialog.
            AnimateDialogue(arg1);
            break;
          case 1:
            showScreenOriDialog(); // Screen Orientation
            break;
          case 2:
            handle_dlog();
            break;
          case 3:
            show_autoNextDialog();
            break;
        }

      }
    });

  }

  private void click_IM()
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

  private void loadResumeSetting()
  {
    res = prefObj.getDefault();
    res();
  }

  private void Initialize_pref()
  {
    prefObj = new AppPreferences(getActivity());
  }

  private void load_adp()
  {
    if (getActivity() != null) {
      ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(),
        R.layout.hdmxplayerlist_item, arr_str);
      listView.setAdapter(listAdapter);
    }

  }

  private void show_autoNextDialog()
  {
    if (getActivity() != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      builder.setTitle(R.string.auto_play);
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

  private void showScreenOriDialog()
  {
    if (getActivity() != null) {
      View view =
        getLayoutInflater().inflate(R.layout.hdmxplayerorientation_dialog, null);
      TextView landscape =
        (TextView) view.findViewById(R.id.tv_orDialog_landscape);
      TextView cur_or = (TextView) view.findViewById(R.id.tv_orDialog_current);
      TextView automatic =
        (TextView) view.findViewById(R.id.tv_orDialog_automatic);

      automatic.setText(R.string.or_auto);
      landscape.setText(R.string.or_land);

      // Any value other than "landscape", including "automatic", shows the second text.
      if ((prefObj.getScreen().equals("landscape"))) {
        cur_or.setText(R.string.land_ori);
      } else {
        cur_or.setText(R.string.land_or);
      }

      AlertDialog.Builder builder =
        new AlertDialog.Builder(getActivity());
      builder.setView(view);

      landscape.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v)
        {
          prefObj.setScreen("landscape");
          // The listeners read the dialog field at click time, after it is assigned below.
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

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState)
  {

    View view =
      inflater.inflate(R.layout.fragment_settings, container, false);

    // Order matters: views are found before listeners and adapter use them, and prefObj is created
    // before the resume setting is read. An exception skips the remaining steps, but the view is
    // still returned.
    try {
      initUI(view);
      Initialize_pref();
      click_IM();
      load_adp();
      loadResumeSetting();
      click_list();
    } catch (Exception exception) {
      exception.printStackTrace();
      AppUtils.showToast(getActivity(), "Some Error Occurs");
    }

    return view;
  }
}
