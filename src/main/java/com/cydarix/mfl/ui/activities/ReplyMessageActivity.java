/*
 * Lets the user type a reply to a message thread and posts it off the UI thread. onCreate reads
 * the League and MessageThread extras, and the post menu item calls post, which shows a progress
 * dialog and starts a background thread that stores the service's reply text in response. That
 * thread always hands off to onPostComplete on the UI thread, which either finishes with RESULT_OK
 * or shows the text as an error. An UnauthorizedException first queues onUnauthorized, whose
 * reauthorization result updates the league's token in onActivityResult.
 */
package com.cydarix.mfl.ui.activities;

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
import com.cydarix.mfl.models.MessageThread;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.BaseActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.UnauthorizedException;

public class ReplyMessageActivity extends BaseActivity {
	public EditText txtMessage;
	public TextView txtError;
	/**
	 * Created in post and dismissed in onPostComplete, so each post opens and closes its own
	 * dialog.
	 */
	public ProgressDialog progressDialog;	
	public League league;	
	public MessageThread messageThread;	
	/**
	 * Written by the background thread and read on the UI thread by onPostComplete; it holds the
	 * server's text, or its earlier value if the request threw.
	 */
	public String response;
	
	public ReplyMessageActivity() {}
	
	// Runs on the UI thread once the post request has finished
	public Runnable onPostComplete = new Runnable() {
    	public void run() {
    		progressDialog.dismiss();
    		
    		// The null/empty check keeps equals off a null response; only the exact text "Post
    		// added!" counts as success, and any other text is shown to the user as the error.
    		if (!Helper.isNullOrEmpty(response) && response.equals("Post added!")) {
    			setResult(RESULT_OK);
    			finish();
    		}
    		else {
				txtError.setText(response);
				txtError.setVisibility(View.VISIBLE);
    		}	
    	}
    };
    
    public Runnable onUnauthorized = new Runnable() {
    	public void run() {
			Intent reauthIntent = new Intent(ReplyMessageActivity.this, ReauthorizeFranchiseActivity.class);
			reauthIntent.putExtra("League", league);
			// The request code routes the result back to onActivityResult, which stores the new
			// token on league; the reply itself is not resent.
			startActivityForResult(reauthIntent, Constants.RequestCodeUnauthorized);
    	}
    };
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_message);
        
        league = (League)getIntent().getSerializableExtra("League");
        messageThread = (MessageThread)getIntent().getSerializableExtra("MessageThread");
        
        txtMessage = (EditText)findViewById(R.id.txtMessage);
        txtError = (TextView)findViewById(R.id.txtError);
        
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setTitle("Compose reply");
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_reply_message, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)	{
		switch (item.getItemId())  {
			case R.id.itPost:
				post();
				return true;
			case android.R.id.home:
				finish();
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Both checks are needed: a cancelled reauthorization or any other request code leaves the
    	// token unchanged.
    	if (resultCode == RESULT_OK && requestCode == Constants.RequestCodeUnauthorized) {
    		// Update the franchise auth token for network requests that return unauthorized errors to the user.
    		league.setFranchiseAuthToken(data.getStringExtra("FranchiseAuthToken"));
    	}
    }
	
	// Handler for the post menu item
	public final void post() {
    	txtError.setVisibility(View.GONE);
    	
    	// A blank message never reaches the network; the error text is shown instead.
    	if (!Helper.isNullOrEmpty(txtMessage.getText().toString())) {
			Runnable postReply = new Runnable() {
		    	public void run() {
			    	try {		    					    		
				    	// Load data
						LeagueService service = new LeagueService();
						response = service.createReply(league, messageThread.getId(), txtMessage.getText().toString());	
			    	} catch (UnauthorizedException u) {
			    		runOnUiThread(onUnauthorized);
					}
		
					// Runs after the try whether or not createReply threw, so the progress dialog
					// is always dismissed.
					runOnUiThread(onPostComplete);
		    	}
		    };
		    
		    progressDialog = ProgressDialog.show(ReplyMessageActivity.this, "", "Posting message...");
		    
			Thread t = new Thread(null, postReply, "MagentoBackground");
			t.start();
    	}
    	else {
			txtError.setText("Provide a message to post.");
			txtError.setVisibility(View.VISIBLE);
		}
	}
}
