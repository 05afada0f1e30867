package com.lorvilio.dguard_android.activitys.server;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Servidor;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that sets the layout, binds views, menu and list clicks, and moves the marked methods
 * onto the UI thread or a background thread. This is the class the manifest and the intents name.
 */
public final class ServerListActivity_
    extends ServerListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier while init_ and super.onCreate run, then restores the
        // previous one; the layout is set afterwards, which triggers the view binding.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the notifier is restored; the override below then calls onViewChanged and
        // afterViews.
        setContentView(R.layout.activity_server_list);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier swapped in by onCreate, which is this activity's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller expects decides T.
        return ((T) this.findViewById(id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_server_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is null if the layout lacks its id; the list listeners are set only when the
        // list exists.
        mToolBar = ((Toolbar) hasViews.internalFindViewById(R.id.screen_default_toolbar));
        listServers = ((ListView) hasViews.internalFindViewById(R.id.list_servers));
        emptyView = ((TextView) hasViews.internalFindViewById(R.id.text_servers_empty));
        if (listServers != null) {
            // The item is taken from the adapter, so the clicked row's Servidor reaches the
            // method.
            listServers.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ServerListActivity_.this.serverClicked(((Servidor) parent.getAdapter().getItem(position)));
                }
            });
            // Returning true consumes the long press, so no click follows it.
            listServers.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ServerListActivity_.this.serverLongClicked(((Servidor) parent.getAdapter().getItem(position)));
                    return true;
                }
            });
        }
        // Runs on every setContentView, so afterViews repeats if the layout is set again.
        afterViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the item first; add_server is handled here only if it declined.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.add_server) {
            addServer();
            return true;
        }
        return false;
    }

    @Override
    void openServer(final String idServer, final String logotipo) {
        // A delay of 0 runs the task immediately when already on the main thread; otherwise it is
        // posted to it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Calls the base method, not this override, so the task is not posted again.
                ServerListActivity_.super.openServer(idServer, logotipo);
            }
        }, 0L);
    }

    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ServerListActivity_.super.showError(message);
            }
        }, 0L);
    }

    @Override
    void doConnect(final String idServer) {
        // An empty id and serial with a delay of 0 give an unserialized task that starts at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Reaches the base doConnect on the executor thread, not this override, which
                    // would queue another task.
                    ServerListActivity_.super.doConnect(idServer);
                } catch (Throwable e) {
                    // Sends any unexpected failure to the process-wide handler rather than letting
                    // it vanish silently in the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
