/*
 * Gates the private folder behind a PIN held in AppPreferences, where the string "null" marks an
 * unset value. On each launch updatePinHint reads the stored PIN and the pending confirm PIN and
 * picks one of three modes: set, confirm or enter. In set mode the first entry is saved as the
 * pending confirm PIN and the screen restarts into confirm mode. A matching second entry becomes
 * the stored PIN and clears the pending value, and a matching PIN in enter mode opens
 * HDMXPlayerPrivateList with any ad list that came in the extras.
 */
package media.tool.saxvideoplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import models.AdItem;
import media.tool.saxvideoplayer.R;
import media.tool.saxvideoplayer.classes.AppPreferences;
import media.tool.saxvideoplayer.customview.HDMXPlayerLockEditText;
import media.tool.saxvideoplayer.util.AppUtils;

public class HDMXPlayerPrivateFolder extends AppCompatActivity {

    private HDMXPlayerLockEditText pinEditText;
    private ImageView backButton;
    private TextView messageText;

    private AppPreferences preferences;
    /**
     * Filled with the stored PIN only in enter mode; there it is compared with equals, so case
     * matters, while the confirm step compares with equalsIgnoreCase.
     */
    private String savedPin = "null";

    /**
     * updatePinHint sets at most one of these two flags; both stay false in enter mode, which is
     * what sends an entry down to the savedPin check.
     */
    private boolean settingNewPin;
    private boolean confirmingPin;

    private ArrayList<AdItem> adList;

    private void setupPinListener() {
        try {
            pinEditText.setOnPinEnteredListener(new HDMXPlayerLockEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence enteredPin) {
                    if (settingNewPin) {
                        // The first entry is only parked as the pending confirm PIN; the restart
                        // makes updatePinHint find it and switch to confirm mode.
                        settingNewPin = false;
                        preferences.setPrivatePinConfirm(enteredPin.toString());
                        reloadScreen();
                        return;
                    }

                    if (confirmingPin) {
                        // On a match the pending value goes back to "null" before the PIN is
                        // stored, so the next launch lands in enter mode; on a mismatch both
                        // values stay and the user keeps retrying the confirm step.
                        if (preferences.getPrivatePinConfirm().equalsIgnoreCase(enteredPin.toString())) {
                            confirmingPin = false;
                            preferences.setPrivatePinConfirm("null");
                            preferences.setPrivatePin(enteredPin.toString());
                            AppUtils.showToast(HDMXPlayerPrivateFolder.this, getString(R.string.pin_is_set));
                            openPrivateList();
                            return;
                        }
                        showWrongPin();
                        return;
                    }

                    if (preferences.getPrivatePin().equalsIgnoreCase("null")) {
                        return;
                    }

                    if (enteredPin.toString().equals(savedPin)) {
                        openPrivateList();
                    } else {
                        showWrongPin();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(HDMXPlayerPrivateFolder.this, "Some Error Occurs");
        }
    }

    /**
     * Restarting the activity makes onCreate run updatePinHint again so the hint and mode flags
     * follow the new preference state. The extras go along, so the ad list still reaches the
     * private list.
     */
    private void reloadScreen() {
        startActivity(new Intent(this, HDMXPlayerPrivateFolder.class).putExtras(getIntent()));
        this.finish();
    }

    private void openPrivateList() {
        Intent intent = new Intent(HDMXPlayerPrivateFolder.this, HDMXPlayerPrivateList.class);
        intent.putExtra("FROM", "private");
        // The extra is added only for a non-empty list, so the list screen gets no ad_list key
        // when none arrived.
        if (adList != null && !adList.isEmpty()) {
            intent.putExtra("ad_list", adList);
        }
        startActivity(intent);
        // Finishing removes the PIN screen from the back stack, so backing out of the list does
        // not return here.
        this.finish();
    }

    private void showWrongPin() {
        pinEditText.setError(true);
        AppUtils.showSnackbar(HDMXPlayerPrivateFolder.this, pinEditText, "WRONG PIN TRY AGAIN");
        // The 500 ms delay leaves the error state and the entered digits visible briefly before
        // the field is cleared for another try.
        pinEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                pinEditText.setText(null);
            }
        }, 500);
    }

    private void initPreferences() {
        preferences = new AppPreferences(this);
        adList = new ArrayList<>();
    }

    private void bindViews() {
        pinEditText = findViewById(R.id.et_private_pin);
        backButton = findViewById(R.id.img_back_privateFolder);
        messageText = findViewById(R.id.tv_private);
    }

    private void updatePinHint() {
        // Case 1 has neither value set, which is a first-time setup. Case 2 has only the PIN set,
        // so the user must enter it. Any pending confirm value wins over a stored PIN, so a reset
        // in progress always asks for confirmation.
        if (preferences.getPrivatePin().equalsIgnoreCase("null")
                && preferences.getPrivatePinConfirm().equalsIgnoreCase("null")) {
            settingNewPin = true;
            messageText.setText(R.string.set_your_pin);
        } else if (preferences.getPrivatePinConfirm().equalsIgnoreCase("null")) {
            savedPin = preferences.getPrivatePin();
            messageText.setText(R.string.please_enter_pin);
        } else {
            confirmingPin = true;
            messageText.setText(R.string.conform_pin);
        }
    }

    private void setupBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the pending value means an abandoned setup starts over with set mode,
                // or with enter mode if a PIN was already stored.
                preferences.setPrivatePinConfirm("null");
                onBackPressed();
            }
        });
    }

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            // Bundle returns null when the key is absent, which replaces the empty list;
            // openPrivateList checks for null before using it.
            adList = getIntent().getExtras().getParcelableArrayList("ad_list");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hdmxplayeractivity_private_folder);
        bindViews();
        // initPreferences must run before readIntentExtras, or its empty list would overwrite the
        // one from the extras. bindViews must come before updatePinHint, which writes to
        // messageText.
        initPreferences();
        readIntentExtras();
        updatePinHint();
        setupBackButton();
        setupPinListener();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
