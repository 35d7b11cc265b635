/*
 * Lets the user start a new league message thread from a subject and a body, mirroring the chat
 * compose screen. The Post menu item calls postMessage, which requires both fields to be
 * non-empty, shows a progress dialog and calls LeagueService.createNewThread on a new thread. The
 * reply is stored in resultMessage and handled on the UI thread by postResultTask. An
 * UnauthorizedException opens ReauthorizeFranchiseActivity, and onActivityResult stores its token
 * on the league.
 */
package com.cydarix.mfl.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.BaseActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.UnauthorizedException;

public class CreateMessageActivity extends BaseActivity {

	private League league;
	private EditText messageField;
	private EditText subjectField;
	private TextView errorView;
	private ProgressDialog progressDialog;
	/**
	 * Set by the background thread and read on the UI thread by postResultTask; it keeps the last
	 * value a call returned.
	 */
	private String resultMessage;

	/**
	 * Success means the reply equals exactly "Thread created!", which returns RESULT_OK and closes
	 * the screen; any other reply stays on screen in the error view.
	 */
	private Runnable postResultTask = new Runnable() {
		
		@Override
		public void run() {
			progressDialog.dismiss();
			if(!Helper.isNullOrEmpty(resultMessage) && resultMessage.equals("Thread created!")) {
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
	 * Started from the UI thread when the service rejects the franchise's authorization; the reply
	 * comes back to onActivityResult.
	 */
	private Runnable reauthorizeTask = new Runnable() {
	
		@Override
		public void run() {
			Intent intent = new Intent(CreateMessageActivity.this, ReauthorizeFranchiseActivity.class);
			intent.putExtra("League", league);
			startActivityForResult(intent, Constants.RequestCodeUnauthorized);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_message);
		league = (League)getIntent().getSerializableExtra("League");
		messageField = (EditText)findViewById(R.id.txtMessage);
		subjectField = (EditText)findViewById(R.id.txtSubject);
		errorView = (TextView) findViewById(R.id.txtError);
		// Unlike the chat screen, nothing guards against getActionBar returning null here.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setTitle("Compose message");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_create_message, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    switch (item.getItemId()) {

	        // Closing through Up leaves the default RESULT_CANCELED for the caller.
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
		// Hides any earlier error before validating again.
		errorView.setVisibility(View.GONE);
		// Either field empty shows one shared error and starts no thread.
		if(!Helper.isNullOrEmpty(messageField.getText().toString()) && !Helper.isNullOrEmpty(subjectField.getText().toString())) {
			
			Runnable postMessageTask = new Runnable() {
				
				@Override
				public void run() {
				
					try {
						LeagueService leagueService = new LeagueService();
						// Note the argument order: subject first, then body.
						resultMessage = leagueService.createNewThread(league, subjectField.getText().toString(), messageField.getText().toString());
					}
					catch(UnauthorizedException uex) {
						// Queued ahead of postResultTask, so both run on the UI thread in that
						// order.
						runOnUiThread(reauthorizeTask);
					}
					runOnUiThread(postResultTask);
				}
			};
			
			progressDialog = ProgressDialog.show(CreateMessageActivity.this, "", "Posting message...");
			Thread thread =  new Thread(null, postMessageTask, "MagentoBackground");
			thread.start();
		}
		else {
			errorView.setText("Provide a subject and message to post.");
			errorView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == Activity.RESULT_OK && requestCode == Constants.RequestCodeUnauthorized)
		{
			// The new token is set on the league object this screen holds, so pressing Post again
			// uses it.
			league.setFranchiseAuthToken(data.getStringExtra("FranchiseAuthToken"));
		}
	}
}
