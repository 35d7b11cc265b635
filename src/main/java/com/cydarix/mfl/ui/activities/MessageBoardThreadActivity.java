/*
 * Shows the posts of one league message-board thread in a list, fetching them away from the UI
 * thread. onCreate reads the League and MessageThread extras and calls loadPosts, which runs the
 * service query on a new thread and then hands uiUpdateRunnable to the UI thread to build a
 * PostAdapter over the result. The posts and adapter fields are written by that pair in that
 * order. The refresh menu item reruns loadPosts, and so does a reply screen that returns
 * RESULT_OK.
 */
package com.cydarix.mfl.ui.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarix.mfl.R;
import com.cydarix.mfl.models.League;
import com.cydarix.mfl.models.MessagePost;
import com.cydarix.mfl.models.MessageThread;
import com.cydarix.mfl.services.LeagueService;
import com.cydarix.mfl.ui.BaseListActivity;
import com.cydarix.mfl.utilities.FontService;
import com.cydarix.mfl.utilities.Helper;

import java.util.List;

public class MessageBoardThreadActivity extends BaseListActivity {

    public LeagueService leagueService = new LeagueService();

    public Runnable loadRunnable;

    public LinearLayout loadingLayout;

    public League league;
    public MessageThread messageThread;

    /**
     * Written by the background thread in loadPosts and read by uiUpdateRunnable on the UI thread;
     * each load replaces the whole list rather than adding to it.
     */
    public List<MessagePost> posts;

    public PostAdapter adapter;

    /**
     * Sent along when the reply screen is started, so onActivityResult can tell that screen's
     * result apart from any other request.
     */
    public int replyRequestCode = 100;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messageboard_thread);

        registerForContextMenu(getListView());

        league = (League) getIntent().getSerializableExtra("League");
        messageThread = (MessageThread) getIntent().getSerializableExtra("MessageThread");
        // The action bar title and the post query both need these extras, so the activity closes
        // before building any UI if either is missing.
        if (league == null || messageThread == null) {
            finish();
            return;
        }

        ///get all the required ui elements
        loadingLayout = (LinearLayout) findViewById(R.id.layLoading);

        //init action bar
        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        bar.setTitle(messageThread.getSubject());

        loadPosts();

    }


    /**
     * The service returns the posts directly, so the call blocks and runs on its own thread. The
     * list is hidden and the loading layout shown at once, and uiUpdateRunnable swaps them back
     * when the data arrives.
     */
    public final void loadPosts() {
        loadRunnable = new Runnable() {
            @Override
            public void run() {
                posts = leagueService.getMessageBoardThreadPosts(league, messageThread.getId());
                // Views and the list adapter may only be changed on the UI thread, so the fetched
                // posts are handed over through runOnUiThread.
                runOnUiThread(uiUpdateRunnable);
            }
        };
        Thread thread = new Thread(null, loadRunnable, "MagentoBackground");
        thread.start();

        getListView().setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new adapter over the latest posts list on every load instead of updating the
     * previous one.
     */
    public Runnable uiUpdateRunnable = new Runnable() {
        @Override
        public void run() {

            adapter = new PostAdapter(MessageBoardThreadActivity.this, R.layout.item_messageboard_thread, posts);
            setListAdapter(adapter);

            getListView().setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the reply screen's request is handled here. RESULT_OK reloads the thread, while any
        // other result, such as a cancel, leaves the list as it is.
        if (requestCode == replyRequestCode) {
            if (resultCode == RESULT_OK)
                loadPosts();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_messageboard_thread, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
            case R.id.itRefresh:
                loadPosts();
                return true;
            // The reply screen gets the same league and thread. Starting it for a result lets
            // onActivityResult refresh the list when it returns.
            case R.id.itReply:
                Intent intent = new Intent(this, ReplyMessageActivity.class);
                intent.putExtra("League", league);
                intent.putExtra("MessageThread", messageThread);
                startActivityForResult(intent, replyRequestCode);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps its own reference to the list given to the constructor, and getView reads rows from it
     * by position.
     */
    public class PostAdapter extends ArrayAdapter<MessagePost> {

        public List<MessagePost> posts;

        public PostAdapter(Context context, int textViewResourceId, List<MessagePost> posts) {
            super(context, textViewResourceId, posts);
            this.posts = posts;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // A recycled row view is reused, and a new row is inflated only when the list supplies
            // none.
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_messageboard_thread, null);
            }

            MessagePost post = posts.get(position);
            // A null entry leaves the row untouched, so a recycled view keeps whatever text it
            // showed before.
            if (post != null) {

                TextView txtMessage = (TextView) v.findViewById(R.id.txtMessage);
                TextView txtDate = (TextView) v.findViewById(R.id.txtDate);

                FontService fontService = FontService.getInstance(MessageBoardThreadActivity.this);

                //set params
                txtMessage.setTypeface(fontService.getFont(FontService.FontName.Rokkitt));
                txtDate.setTypeface(fontService.getFont(FontService.FontName.Rokkitt));

                //set data
                txtMessage.setText(Html.fromHtml(post.getBody()));
                txtDate.setText(String.format("%s - %s", Helper.convertFromTimestamp(post.getPostTime()), Helper.toHtml(post.getFranchise())));
            }

            return v;
        }
    }
}
