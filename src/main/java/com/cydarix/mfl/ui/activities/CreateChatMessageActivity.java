/*
 * Lets the user write a league chat message, pick a recipient ("Everyone" or one of the league's
 * franchises) and post it without blocking the UI. The Post menu item calls postMessage, which
 * checks the text, shows a progress dialog and runs LeagueService.postToLeagueChat on a new
 * thread. The reply string is stored in resultMessage and handed back to the UI thread through
 * postResultTask. An UnauthorizedException opens ReauthorizeFranchiseActivity, and
 * onActivityResult stores the token it returns on the league.
 */
package com.cydarix.mfl.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Franchise;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.BaseActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.UnauthorizedException;

import java.util.ArrayList;
import java.util.List;

public class CreateChatMessageActivity extends BaseActivity {

	/**
	 * Comes from the "League" intent extra; its franchises fill the spinner, and it is passed to
	 * the service and to the reauthorize screen.
	 */
	private League league;
	/**
	 * Optional franchise from the intent, used only to preselect its entry in the spinner.
	 */
	private Franchise franchise;
	private Spinner franchiseSpinner;
	private EditText messageField;
	private TextView errorView;
	private ProgressDialog progressDialog;
	/**
	 * Written by the background thread and read by postResultTask on the UI thread; it keeps the
	 * value from the last call that returned normally.
	 */
	private String resultMessage;

	/**
	 * Runs on the UI thread after each post attempt; only the exact reply "Message posted." counts
	 * as success, while any other reply is shown in the error view and the screen stays open.
	 */
	private Runnable postResultTask = new Runnable() {
		
		@Override
		public void run() {
			progressDialog.dismiss();
			if(!Helper.isNullOrEmpty(resultMessage) && resultMessage.equals("Message posted.")) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			else {
				errorView.setText(resultMessage);
				errorView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Queued when the service throws UnauthorizedException; the request code lets onActivityResult
	 * recognise the reply.
	 */
	private Runnable reauthorizeTask = new Runnable() {
	
		@Override
		public void run() {
			Intent intent = new Intent(CreateChatMessageActivity.this, ReauthorizeFranchiseActivity.class);
			intent.putExtra("League", league);
			startActivityForResult(intent, Constants.RequestCodeUnauthorized);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_chat_message);
		league = (League)getIntent().getSerializableExtra("League");
		franchise = (Franchise)getIntent().getSerializableExtra("Franchise");
		messageField = (EditText)findViewById(R.id.txtMessage);
		errorView = (TextView) findViewById(R.id.txtError);
		franchiseSpinner = (Spinner) findViewById(R.id.spnFranchise);
		// Position 0 is always "Everyone", so franchises start at 1; for franchises A and B the
		// list is ["Everyone","A","B"], and the selected text is sent as the recipient.
		List<String> franchises = new ArrayList<String>();
		franchises.add("Everyone");
		if(league != null && league.getFranchises() != null) {
			for (Franchise f : league.getFranchises()) {
				// Html.fromHtml turns markup in names into plain text; the preselection below
				// decodes the same way so both strings compare equal.
				franchises.add(Html.fromHtml(f.getName()).toString());
			}
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner, franchises);
		franchiseSpinner.setAdapter(spinnerArrayAdapter);
		if(franchise != null && !Helper.isNullOrEmpty(franchise.getName())) {
			franchiseSpinner.setSelection(spinnerArrayAdapter.getPosition(Html.fromHtml(franchise.getName()).toString()));
		}
		// getActionBar can return null, so the bar is only set up when one exists.
		if(getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setTitle("Compose message");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_create_chat_message, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) {

	        // Up closes the screen without calling setResult, so the caller gets the default
	        // RESULT_CANCELED.
	        case android.R.id.home:
	            finish();
	            return true;
	        case R.id.itPost:  
	        	postMessage();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	private void postMessage() {
		errorView.setVisibility(View.GONE);
		// Empty text shows an error and makes no network call.
		if(!Helper.isNullOrEmpty(messageField.getText().toString())) {
			
			Runnable postMessageTask = new Runnable() {
				
				@Override
				public void run() {
				
					try {
						LeagueService leagueService = new LeagueService();
						// Message text and recipient are read when the thread runs, not when Post
						// was pressed.
						resultMessage = leagueService.postToLeagueChat(league, messageField.getText().toString(), franchiseSpinner.getSelectedItem().toString());
					}
					catch(UnauthorizedException uex) {
						// Posted before postResultTask, so the reauthorize screen is started first
						// and the dialog is dismissed afterwards.
						runOnUiThread(reauthorizeTask);
					}
					runOnUiThread(postResultTask);
				}
			};
			
			// The dialog exists before the thread starts, so postResultTask always has one to
			// dismiss.
			progressDialog = ProgressDialog.show(CreateChatMessageActivity.this, "", "Posting message...");
			Thread thread =  new Thread(null, postMessageTask, "MagentoBackground");
			thread.start();
		}
		else {
			errorView.setText("Provide a message to post.");
			errorView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful reauthorize reply updates the league's token, which later posts use;
		// the message is not resent automatically.
		if(resultCode == Activity.RESULT_OK && requestCode == Constants.RequestCodeUnauthorized)
		{
			league.setFranchiseAuthToken(data.getStringExtra("FranchiseAuthToken"));
		}
	}
}
