/*
 * Screen where the user types feedback and hands it to an email app. onCreate inflates the layout,
 * then sets up the toolbar, finds the input and send button, colours them and attaches the send
 * listener. setUpScreen and setUpClickListeners must come after initViews, because they use the
 * views it finds. Tapping send checks the text, builds a mailto intent with a fixed recipient and
 * subject from string resources, opens a chooser and closes this screen.
 */
package com.elrovik.attendanceRegister.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elrovik.attendanceRegister.R;
import com.elrovik.attendanceRegister.utils.ThemeResolver;
import com.elrovik.attendanceRegister.utils.Utils;

public class FeedbackActivity extends BaseActivity {

    private static final int REQUEST_PERMISSION_REQUEST_CODE = 129;
    private static final int IMAGE_SELECTION_REQUEST_CODE = 127;

    private EditText input;
    private Button send;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        setUpToolbar();
        initViews();
        setUpScreen();
        setUpClickListeners();
    }

    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.feedback_toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish(); // Finish the activity when the navigation button is pressed
            }
        });

        // The toolbar title and the input text take their colour from ThemeResolver for this
        // context, so they follow the theme that BaseActivity applied.
        toolbar.setTitleTextColor(ThemeResolver.getTextColour(this));

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        input = findViewById(R.id.feedback_input);
        send = findViewById(R.id.feedback_send);
    }

    private void setUpScreen() {
        input.setTextColor(ThemeResolver.getTextColour(this));
        input.setHintTextColor(ThemeResolver.getTextColour(this));

        send.setTextColor(ContextCompat.getColor(this, R.color.caldroid_black));
    }

    private void setUpClickListeners() {
        final Activity activity = this;
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputString = input.getText().toString();

                // Trimming makes whitespace-only input count as empty: "   " trims to length 0 and
                // shows the snackbar instead of sending.
                if (inputString.trim().length() > 0) {
                    sendEmail(inputString);
                    // The screen finishes right after the chooser is launched, so the typed text
                    // lives on only in the intent.
                    finish();
                } else {
                    Utils.showSnackbar(activity, "Feedback is empty!");
                }
            }
        });
    }

    public void sendEmail(String inputString) {
        // ACTION_SENDTO with a mailto URI limits the handlers to apps that accept mailto links,
        // and the typed text goes in as the body through EXTRA_TEXT.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

        emailIntent.setData(Uri.fromParts("mailto", getString(R.string.feedback_send_to), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_mail_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, inputString);
        startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }

}
