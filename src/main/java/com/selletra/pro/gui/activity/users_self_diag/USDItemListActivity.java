/*
 * Lists the saved self-diagnosis items, and its create button opens CreateUSDItemActivity. The
 * list is a copy taken once in onCreate, so items added while this screen exists appear only after
 * it is created again.
 */
package com.selletra.pro.gui.activity.users_self_diag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selletra.pro.R;
import com.selletra.pro.gui.activity.LocalizedActivity;

public class USDItemListActivity extends LocalizedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commands_list);
        View UsersActionListCreateItem = findViewById(R.id.command_list_create_item);
        final ListView commandListView = (ListView) findViewById(R.id.command_list_view);
        UsersActionListCreateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(USDItemListActivity.this, CreateUSDItemActivity.class));
            }
        });
        // USDStorage must be initialized before this screen opens, or getInstance throws.
        final USDItemsAdapter adapter = new USDItemsAdapter(this);
        adapter.addAll(USDStorage.getInstance().getSavedItems());
        commandListView.setAdapter(adapter);
    }
}
