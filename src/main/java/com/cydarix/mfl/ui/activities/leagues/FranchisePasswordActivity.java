package com.cydarix.mfl.ui.activities.leagues;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.BaseActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

public class FranchisePasswordActivity extends BaseActivity
{
    public TextView descriptionText;
    public TextView errorText;
    public EditText usernameField;
    public EditText passwordField;
    public Button saveButton;
    public League league;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_franchise_password);

        // The League arrives as a Serializable extra under "League", put there by
        // SelectLeagueActivity; without it the screen closes at once.
        league = (League)getIntent().getSerializableExtra("League");

        if (league == null) {
            finish();
            return;
        }

        if (getActionBar() != null) {
            getActionBar().setTitle("Your Franchise Password");
        }

        usernameField = (EditText)findViewById(R.id.txtUsername);
        usernameField.setTypeface(Typeface.DEFAULT);

        passwordField = (EditText)findViewById(R.id.txtPassword);
        passwordField.setTypeface(Typeface.DEFAULT);
        // Masks the typed characters on screen only; getText still returns the real password,
        // which the worker reads.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        errorText = (TextView)findViewById(R.id.txtError);
        descriptionText = (TextView)findViewById(R.id.txtDescription);
        descriptionText.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        // The league name passes through Helper.toHtml before it is placed into the sentence at
        // %s.
        descriptionText.setText(String.format("Provide your username and password for '%s'.  We need your info to give you the ability to submit lineups and make other moves for your franchise within the app.  Your password never leaves the phone and is only used to make moves for your franchise that you request.", Helper.toHtml(league.getName())));

        saveButton = (Button)findViewById(R.id.btnSave);
        saveButton.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Hide error message.
                errorText.setVisibility(View.GONE);

                // Both fields must be non-empty, and one error message covers either one missing.
                if(Helper.isNullOrEmpty(usernameField.getText().toString()) || Helper.isNullOrEmpty(passwordField.getText().toString())) {
                    errorText.setText("Provide your franchise password.");
                    errorText.setVisibility(View.VISIBLE);
                }
                else {
                    Runnable leagueTask = new Runnable() {
                        @Override
                        public void run() {
                            LeagueService leagueService = new LeagueService();
                            String authToken = leagueService.leagueDetailValidation(league, usernameField.getText().toString(), passwordField.getText().toString());

                            // The base server id is saved before getLeagueInformation replaces the
                            // league object. It is then put back along with the token, so both
                            // values reach SelectFranchiseActivity whatever the returned object
                            // carries.
                            String baseServerId = league.getMflBaseServerId();

                            // The token is set before the reload so that getLeagueInformation
                            // receives it on the league it is given.
                            league.setFranchiseAuthToken(authToken);
                            league = leagueService.getLeagueInformation(league);

                            league.setFranchiseAuthToken(authToken);
                            league.setMflBaseServerId(baseServerId);

                            runOnUiThread(validationTask);
                        }
                    };
                    // The dialog is shown before the thread starts, so validationTask always has a
                    // dialog to dismiss.
                    progressDialog  = ProgressDialog.show(FranchisePasswordActivity.this, "", "Validating Franchise Password...");
                    Thread thread = new Thread(null, leagueTask, "MagentoBackground");
                    thread.start();
                }
            }
        });
    }

    public Runnable validationTask = new Runnable() {

        @Override
        public void run() {
            progressDialog.dismiss();

            // A null or empty token from leagueDetailValidation counts as a failed validation; the
            // user stays on this screen and can retry.
            if (Helper.isNullOrEmpty(league.getFranchiseAuthToken())) {
                errorText.setText("Your password could not be validated, please try again.");
                errorText.setVisibility(View.VISIBLE);
            }
            else {
                Intent intent = new Intent(FranchisePasswordActivity.this, SelectFranchiseActivity.class);
                intent.putExtra("League", league);
                startActivity(intent);
            }
        }
    };
}
