/*
 * Shows one poll of a league, passed in the launching intent, as a header row followed by one row
 * per answer, and lets the user vote when the poll has not yet been voted on. Checking boxes keeps
 * selectedAnswers in step with the screen. The submit menu item joins those ids and posts them on
 * a worker thread, and the reply comes back through message to showResultRunnable on the UI
 * thread. If the service rejects the franchise credentials, reauthorizeRunnable opens
 * ReauthorizeFranchiseActivity, and onActivityResult stores the returned token on league so a
 * later submit passes it along. A successful post finishes with RESULT_OK.
 */
package com.cydarix.mfl.ui.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.Answer;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.Poll;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.BaseActivity;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.UnauthorizedException;

import java.util.ArrayList;
import java.util.List;

public class PollDetailActivity extends BaseActivity {
    public Poll poll;
    public League league;
    public ProgressDialog progressDialog;
    public LinearLayout contentLayout;
    /**
     * Ids of the checked answers in the order they were checked; in single-choice polls the
     * checkbox listener keeps at most one entry here.
     */
    public List<String> selectedAnswers = new ArrayList<String>();
    /**
     * Reply text from postPollAnswer, written on the worker thread and read by showResultRunnable
     * once that runnable is posted to the UI thread.
     */
    public String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_detail);

        this.league = (League)getIntent().getSerializableExtra("League");
        this.poll = (Poll)getIntent().getSerializableExtra("Poll");

        // A missing league, league name or poll closes the screen before any view work, since the
        // title and renderPoll both dereference them.
        if(this.league == null || Helper.isNullOrEmpty(this.league.getName()) || this.poll == null) {
            finish();
            return;
        }

        this.contentLayout = (LinearLayout)findViewById(R.id.layContent);

        final ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(String.format("Poll - %s", league.getName()));
        }

        renderPoll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The submit item is only inflated for polls not yet voted on, so the itSubmit case below
        // cannot be reached once a vote exists.
        if(poll != null && !poll.isHasVoted()) {
            getMenuInflater().inflate(R.menu.menu_poll_detail, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.itSubmit:
                submitVote();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void submitVote() {
        // Joins the ids with commas, e.g. ["3", "7"] becomes "3,7"; with nothing selected the
        // string is empty, and no request is sent and no dialog is shown.
        final String answerIds = TextUtils.join(",", selectedAnswers);

        if(!Helper.isNullOrEmpty(answerIds)) {
            Runnable makePostRequest = new Runnable() {
                public void run() {
                    try {
                        LeagueService service = new LeagueService();

                        message = service.postPollAnswer(league, poll, answerIds);
                    } catch (UnauthorizedException e) {
                        // After an unauthorized reply, message is left unassigned by this run, and
                        // the result runnable below is still posted, so the dialog is dismissed
                        // while the reauthorize screen opens.
                        runOnUiThread(reauthorizeRunnable);
                    }
                    runOnUiThread(showResultRunnable);
                }
            };

            // Only showResultRunnable dismisses this dialog; the worker posts it after the request
            // returns or is rejected as unauthorized.
            progressDialog = ProgressDialog.show(PollDetailActivity.this, "", "Submitting vote...");
            Thread thread = new Thread(null, makePostRequest, "MagentoBackground");
            thread.start();
        }
    }

    public Runnable showResultRunnable = new Runnable() {
        @Override
        public void run() {
            progressDialog.dismiss();

            // Only the exact reply "Answer posted." counts as success. Both branches show the
            // text, but only success reports RESULT_OK and closes the screen; any other reply
            // leaves the user on the poll.
            if(Helper.isNullOrEmpty(message) || !message.equals("Answer posted.")) {
                Toast.makeText(PollDetailActivity.this, message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(PollDetailActivity.this, message, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    public Runnable reauthorizeRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(PollDetailActivity.this, ReauthorizeFranchiseActivity.class);
            intent.putExtra("League", league);
            // The reauthorize screen returns the new token under FranchiseAuthToken, which
            // onActivityResult picks up by this request code.
            startActivityForResult(intent, Constants.RequestCodeUnauthorized);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.RequestCodeUnauthorized) {
                // Updating the in-memory league means the next submitVote hands this league, now
                // holding the new token, to the service; the vote itself is not resent here.
                this.league.setFranchiseAuthToken(data.getStringExtra("FranchiseAuthToken"));
            }
        }
    }

    public final void renderPoll() {
        // Clearing first lets the whole list be rebuilt without stacking duplicate rows.
        contentLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.item_poll_detail_header, null);

        TextView txtQuestion = (TextView)v.findViewById(R.id.txtQuestion);
        TextView txtFranchise = (TextView)v.findViewById(R.id.txtFranchise);
        TextView txtExpires = (TextView)v.findViewById(R.id.txtExpires);
        TextView txtChoiceDescription = (TextView)v.findViewById(R.id.txtChoiceDescription);

        txtQuestion.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.RokkittBold));
        txtFranchise.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        txtExpires.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
        txtChoiceDescription.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));

        txtQuestion.setText(poll.getQuestion());

        if(poll.getAuthor() == null || Helper.isNullOrEmpty(poll.getAuthor().getName())) {
            txtFranchise.setText("");
        } else {
            txtFranchise.setText(String.format("by %s", Helper.toHtml(poll.getAuthor().getName())));
        }

        txtExpires.setText(String.format("expires %s", poll.getExpires()));

        if(poll.isMultipleChoice()) {
            txtChoiceDescription.setText("Select multiple options below");
        } else {
            txtChoiceDescription.setText("Select one option below");
        }

        // Once voted, the instruction line is hidden; the answer rows below likewise swap the
        // checkbox for the vote count.
        if(poll.isHasVoted()) {
            txtChoiceDescription.setVisibility(View.GONE);
        } else {
            txtChoiceDescription.setVisibility(View.VISIBLE);
        }

        contentLayout.addView(v);

        for(final Answer answer : poll.getAnswers()) {
            v = inflater.inflate(R.layout.item_poll_detail_answer, null);

            CheckBox cbVote = (CheckBox)v.findViewById(R.id.cbVote);
            TextView txtText = (TextView)v.findViewById(R.id.txtText);
            TextView txtVotes = (TextView)v.findViewById(R.id.txtVotes);

            txtText.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));
            txtVotes.setTypeface(FontService.getInstance(this).getFont(FontService.FontName.Rokkitt));

            // The answer id stored as the tag is how the sweep in the listener matches each
            // checkbox against selectedAnswers.
            cbVote.setTag(answer.getId());

            cbVote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        // Single choice: clearing before adding keeps at most one id in the list.
                        if(!poll.isMultipleChoice()) {
                            selectedAnswers.clear();
                        }

                        selectedAnswers.add(answer.getId());
                    } else {
                        selectedAnswers.remove(answer.getId());
                    }

                    // Sweeps each RelativeLayout child of the content and its CheckBox children to
                    // sync them with the list. Example, single choice, A checked and then B
                    // checked: the list becomes [B]. A's box fails the match and is unchecked,
                    // which fires this listener again; that call removes A (no entry) and sweeps
                    // again. B's box is set checked, which does not fire again because it already
                    // is. In multiple-choice mode boxes are only ever set checked here, and with
                    // an empty list nothing changes.
                    for(int i = 0; i < contentLayout.getChildCount(); i++) {
                        View view = contentLayout.getChildAt(i);

                        if(view instanceof RelativeLayout) {
                            RelativeLayout layout = (RelativeLayout) view;

                            for(int j = 0; j < layout.getChildCount(); j++) {
                                View checkBoxView = layout.getChildAt(j);

                                if(checkBoxView instanceof CheckBox) {
                                    for(String id : selectedAnswers) {
                                        if(id.equals(checkBoxView.getTag())) {
                                            ((CheckBox)checkBoxView).setChecked(true);
                                        } else {
                                            if(!poll.isMultipleChoice()) {
                                                ((CheckBox) checkBoxView).setChecked(false);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });

            txtText.setText(answer.getText());
            txtVotes.setText(String.format("%s votes", answer.getVotes()));

            // Voted polls show tallies instead of checkboxes, so selectedAnswers cannot change
            // then.
            if(poll.isHasVoted()) {
                cbVote.setVisibility(View.GONE);
                txtVotes.setVisibility(View.VISIBLE);
            } else {
                cbVote.setVisibility(View.VISIBLE);
                txtVotes.setVisibility(View.GONE);
            }

            contentLayout.addView(v);
        }
    }
}
