/*
 * Lists the forum posts held in LiveContext and opens a tapped post's topic page in a browser.
 * onCreate copies the posts into the nested adapter once, so later changes to LiveContext's list
 * do not show until the activity is created again. The adapter builds each row from the forum_item
 * layout and fills five text views with short prefixed values from the post.
 */
package com.selletra.pro.gui.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selletra.pro.OBDContext.LiveContext;
import com.selletra.pro.R;
import com.selletra.pro.gui.activity.MyActivity;
import com.selletra.pro.share.SupportSendHTTPMess;
import com.selletra.pro.share.forum.PostPojo;
import com.selletra.pro.util.view_bundle.BundleViewHelper;
import com.google.firebase.perf.metrics.AddTrace;

public class ForumListActivity extends MyActivity {
    ListView forumList ;

    @Override
    protected String getDescription() {
        return "ForumListActivity";
    }

	/**
	 * Firebase Performance records each onCreate run as a custom trace under the name given here.
	 */
	@AddTrace(enabled = true, name="onCreateHome")
	@Override
    protected void onCreate( Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_list);
        forumList = findViewById(R.id.forum_list);
        final ForumAdapter forumAdapter = new ForumAdapter(this);
        // addAll copies the current posts into the adapter's own list; it does not track the
        // source list.
        forumAdapter.addAll(LiveContext.getInstance().getPostsList());
        forumList.setAdapter(forumAdapter);
        forumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The topic URL is appended to the general base URL with no separator, so any
                // slash between them must come from one of the two parts.
                String url = SupportSendHTTPMess.getGeneralUrl() +forumAdapter.getItem(position).getTopicUrl();
                // ACTION_VIEW with a web URI hands the page to whichever app handles links,
                // usually a browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public BundleViewHelper.BundleViewEnum getType() {
        return BundleViewHelper.BundleViewEnum.FORUM;
    }

    @Override
    protected boolean isStrong() {
        return true;
    }

    @Override
    protected ServiceConnection getServiceConnection() {
        return null;
    }

    private class ForumAdapter extends ArrayAdapter<PostPojo> {
        ForumAdapter(@NonNull Context context) {
            // forum_name is the text view that ArrayAdapter fills with each item's toString;
            // getView then replaces that text with the description.
            super(context, R.layout.forum_item, R.id.forum_name);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // super.getView inflates or reuses the row and sets forum_name first, so the lines
            // below overwrite it.
            View v = super.getView(position, convertView, parent);
            ((TextView)v.findViewById( R.id.forum_last_ts)).setText( "last_ts " + getItem(position).getLastMessageTs());
            ((TextView)v.findViewById( R.id.forum_name)).setText( "name " + getItem(position).getDescription());
            ((TextView)v.findViewById( R.id.forum_url)).setText( "url " + getItem(position).getTopicUrl());
            ((TextView)v.findViewById( R.id.forum_msg_count)).setText( "mc " + getItem(position).getMessagesCount());
            ((TextView)v.findViewById( R.id.forum_new_message)).setText("nmc " +getItem(position).getNewMessagesCount());
            return v;
        }
    }
}
