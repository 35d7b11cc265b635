/*
 * Lets the user search leagues by name text and hands the results to SelectLeagueActivity. The
 * search button reads the field into query, runs LeagueService.searchLeagues on a background
 * thread and shows a progress dialog. The thread stores the list in leagues and posts
 * showResultsTask to the UI thread. showResultsTask either shows an error or starts
 * SelectLeagueActivity with the list and query, then cancels the dialog. The query, leagues and
 * progressDialog fields are the state shared by the click handler, the worker thread and the
 * result task.
 */
package com.cydarix.mfl.ui.activities.leagues;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.BaseActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.ArrayList;

public class AddLeagueActivity extends BaseActivity
{
    public EditText searchField;
    public TextView errorText;
    public TextView descriptionText;
    public Button searchButton;
    public String query;
    public ArrayList<League> leagues;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_league);
        getActionBar().setTitle("Find Your League");

        searchField = (EditText)findViewById(R.id.txtSearch);
        errorText = (TextView)findViewById(R.id.txtError);
        descriptionText = (TextView)findViewById(R.id.txtDescription);
        descriptionText.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));

        searchButton = (Button)findViewById(R.id.btnSearch);
        searchButton.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // hide error message;
                errorText.setVisibility(View.GONE);
                // Only a null or empty query is rejected here; any non-empty text, even a single
                // character, starts a search.
                query = searchField.getText().toString();
                if (!Helper.isNullOrEmpty(query)) {
                    Runnable searchTask = new Runnable() {
                        @Override
                        public void run() {
                            LeagueService leagueService = new LeagueService();
                            // The result is written to the shared field before showResultsTask is
                            // posted, so the UI-thread task reads the finished list.
                            leagues = leagueService.searchLeagues(query);
                            runOnUiThread(showResultsTask);
                        }
                    };
                    Thread thread = new Thread(null, searchTask, "MagentoBackground");
                    thread.start();
                    progressDialog  = ProgressDialog.show(AddLeagueActivity.this, "", "Searching...", true);
                    // Cancelable lets the user dismiss the dialog with Back; the search thread
                    // keeps running and still posts showResultsTask.
                    progressDialog.setCancelable(true);
                }
                else {
                    errorText.setText("Provide at least 3 characters to search.");
                    errorText.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    public Runnable showResultsTask = new Runnable()
    {
        @Override
        public void run() {

            // A null list and an empty list are handled the same way: the error text is shown and
            // no screen is started.
            if (leagues == null || leagues.size() <= 0) {
                errorText.setText("No leagues found, please try another search.");
                errorText.setVisibility(View.VISIBLE);
            }
            else {

                // Only a list of exactly 200 triggers the warning, and the list is still passed on
                // unchanged.
                if (leagues.size() == 200) {
                    Toast.makeText(AddLeagueActivity.this, "Found more than 200 results, " +
                            "narrow your search further if possible.", Toast.LENGTH_LONG).show();
                }

                Intent intent = new Intent(AddLeagueActivity.this, SelectLeagueActivity.class);
                // The list goes in as a Serializable extra, so SelectLeagueActivity reads it back
                // with getSerializableExtra under the same "Leagues" key.
                intent.putExtra("Leagues", leagues);
                intent.putExtra("Query", query);
                startActivity(intent);
            }

            // This runs in both branches, so the dialog closes whether or not results were found.
            progressDialog.cancel();
        }
    };
}
