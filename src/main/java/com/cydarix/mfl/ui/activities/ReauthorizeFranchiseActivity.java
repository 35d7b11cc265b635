/*
 * Asks for the username and password of the league's own franchise, validates them through
 * LeagueService on a worker thread, and returns the resulting auth token to the caller. The save
 * click only starts the worker when both fields are non-empty. The worker stores the token on
 * league, then posts validationResultRunnable to the UI thread. That runnable either shows an
 * error and stays open, or saves the league through LeagueRepository and finishes with RESULT_OK
 * and the token under FranchiseAuthToken, the extra PollDetailActivity reads in onActivityResult.
 */
package com.cydarix.mfl.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydarix.mfl.R;
import com.cydarix.mfl.data.LeagueRepository;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.BaseActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

public class ReauthorizeFranchiseActivity extends BaseActivity {

    public League league;
    public Franchise franchise;
    public TextView errorText;
    public EditText usernameField;
    public EditText passwordField;
    public Button saveButton;
    public ProgressDialog progressDialog;
    public TextView descriptionText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reauthorize_franchise);

        this.league = (League)getIntent().getSerializableExtra("League");
        // Looks up the franchise matching the league's own franchise id; the description below
        // needs its name.
        this.franchise = Helper.getFranchise(this.league, this.league.getFranchiseId());

        // Without a league or a matching franchise there is nothing to authorize, so the screen
        // closes.
        if(this.league == null || this.franchise == null) {
            finish();
            return;
        }

        if(getActionBar() != null) {
            getActionBar().setTitle("Re-authorize Franchise");
        }

        usernameField = (EditText)findViewById(R.id.txtUsername);
        usernameField.setTypeface(Typeface.DEFAULT);

        passwordField = (EditText)findViewById(R.id.txtPassword);
        passwordField.setTypeface(Typeface.DEFAULT);
        // Masks the characters typed into the password box.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        errorText = (TextView)findViewById(R.id.txtError);

        descriptionText = (TextView)findViewById(R.id.txtDescription);
        descriptionText.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        descriptionText.setText(String.format("Provide your username and password for '%s'.  We need your info to give you the ability to submit" +
                " lineups and make other moves for your franchise within the app.  Your password never leaves the phone and is only used to make moves" +
                " for your franchise that you request.", Helper.toHtml(franchise.getName())));

        saveButton = (Button)findViewById(R.id.btnSave);
        saveButton.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any earlier error is hidden before each attempt.
                errorText.setVisibility(View.GONE);

                // Both fields must be non-empty; otherwise no request is made and an error is
                // shown instead.
                if(Helper.isNullOrEmpty(usernameField.getText().toString()) || Helper.isNullOrEmpty(passwordField.getText().toString())) {
                    errorText.setText("Provide your franchise password.");
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    Runnable makePostRequest = new Runnable() {
                        public void run() {
                            LeagueService service = new LeagueService();

                            // The validation result is stored on league directly, so
                            // validationResultRunnable judges success only by whether the token is
                            // empty.
                            league.setFranchiseAuthToken(service.leagueDetailValidation(league, usernameField.getText().toString(), passwordField.getText().toString()));

                            runOnUiThread(validationResultRunnable);
                        }
                    };

                    progressDialog = ProgressDialog.show(ReauthorizeFranchiseActivity.this, "", "Validating Franchise Password...");
                    Thread thread = new Thread(null, makePostRequest, "MagentoBackground");
                    thread.start();
                }
            }
        });
    }

    public Runnable validationResultRunnable = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();

            // An empty token leaves the screen open for another try, and the league is not saved.
            if(Helper.isNullOrEmpty(league.getFranchiseAuthToken())) {
                errorText.setText("Your password could not be validated, please try again.");
                errorText.setVisibility(View.VISIBLE);
            } else {
                LeagueRepository leagueRepository = new LeagueRepository(ReauthorizeFranchiseActivity.this);
                // Persisting the league keeps the new token beyond this screen; the caller also
                // gets the token through the result intent.
                leagueRepository.saveLeague(league);

                Toast.makeText(ReauthorizeFranchiseActivity.this, "Your password has been updated, please try again.", Toast.LENGTH_LONG).show();

                Intent i = new Intent();
                i.putExtra("FranchiseAuthToken", league.getFranchiseAuthToken());
                setResult(Activity.RESULT_OK, i);
                finish();
            }
        }
    };
}
