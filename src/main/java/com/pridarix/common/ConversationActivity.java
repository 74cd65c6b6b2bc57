/*
 * Lists the stored conversations and keeps the list current by observing ConversationViewModel's
 * LiveData, swapping the full list into the adapter on each change. The floating button opens
 * ComposeMessageActivity in new mode. Rows stored there appear here through the same observer when
 * the user returns.
 */
package com.pridarix.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.common.adapters.ConversationAdapter;
import com.pridarix.common.entity.Conversation;
import com.pridarix.common.helper.ApplicationHelper;
import com.pridarix.common.helper.HelperInterface;
import com.pridarix.common.viewmodel.ConversationViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class ConversationActivity extends AppCompatActivity implements HelperInterface{

    private RecyclerView recyclerView;
    private TextView txtEmpty;
    private ConversationViewModel conversationViewModel;
    private FloatingActionButton fab;
    private ConversationAdapter conversationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversations);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With "is_new" true, ComposeMessageActivity builds its header from the user's
                // organization and needs no conversation extra.
                startActivity(new Intent(ConversationActivity.this,ComposeMessageActivity.class).putExtra("is_new",true));
            }
        });

        conversationViewModel = ViewModelProviders.of(this).get(ConversationViewModel.class);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtEmpty = (TextView)findViewById(R.id.txt_empty);
        // The adapter receives the view model as well as the empty-state view.
        conversationAdapter = new ConversationAdapter(this,txtEmpty,conversationViewModel);
        recyclerView.setAdapter(conversationAdapter);

        LiveData<List<Conversation>> conversationLiveData = conversationViewModel.getAllConversationsLiveData();
        // The observer is bound to this activity's lifecycle, so updates arrive only while it is
        // active and stop when it is destroyed.
        conversationLiveData.observe(this, new Observer<List<Conversation>>() {
            @Override
            public void onChanged(@Nullable List<Conversation> conversationList) {
                conversationAdapter.swap(conversationList);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the list and consumes the event.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
