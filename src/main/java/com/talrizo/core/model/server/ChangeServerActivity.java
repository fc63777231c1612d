/*
 * Lets the user pick one entry from the configured server list and switch the app to it. init
 * loads the server list and the current server from ServerManager into the adapter. Tapping a row
 * only changes the adapter's selection and redraws the list. Nothing is saved until the confirm
 * button stores the choice, logs out, clears memory and restarts the app.
 */
package com.talrizo.core.model.server;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talrizo.core.R;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.ServerBean;
import com.talrizo.core.business.config.ServerManager;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;

import java.util.List;

public class ChangeServerActivity extends BaseActivity {

    RecyclerView recyclerView;
    Button confirmButton;

    ServerAdapter adapter = new ServerAdapter();

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.change_server);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        confirmButton = (Button) findViewById(R.id.confirmButton);

        // The indicator shows only on a row whose object is the very same reference as
        // selectedServer (compared with ==). If the current server is a different instance from
        // every list entry, no row is marked until the user taps one.
        adapter.servers = ServerManager.getInstance().getServerList().getServers();
        adapter.selectedServer = ServerManager.getInstance().getCurrentServer();

        recyclerView.setAdapter(adapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is stored first, then the session is logged out and memory cleared,
                // and the restart comes last, after all of these have run.
                ServerManager.getInstance().setCurrentServer(view.getContext(), adapter.selectedServer);
                AppHelper.logoutNotRoboot(getApplicationContext());
                AppHelper.clearMomemry(getApplicationContext());
                AppHelper.restart(getApplicationContext());
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier n) {

    }

    class ServerViewHolder extends BaseViewHolder {

        View indicator;
        TextView title;

        public ServerViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
            indicator = findViewById(R.id.indicator);
            title = (TextView)findViewById(R.id.text);
        }
    }

    class ServerAdapter extends ItemAdapter<ServerViewHolder> {

        /**
         * Starts as the current server and is replaced on each row tap; the confirm button reads
         * it.
         */
        ServerBean selectedServer;

        List<ServerBean> servers;

        @Override
        public int getRowCount() {
            // A null list shows zero rows instead of throwing.
            return servers != null ? servers.size() : 0;
        }

        @Override
        public void onBindViewHolder(ServerViewHolder holder, final int position) {
            final ServerBean server = servers.get(position);
            boolean selected = server == selectedServer;
            holder.title.setText(server.getName());
            holder.indicator.setVisibility(selected ? View.VISIBLE : View.GONE);
            // Each tap replaces the selection and redraws the rows, so the indicator moves from
            // the old row to the tapped one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedServer = server;
                    refreshOnUiThread();
                }
            });
        }

        @Override
        public ServerViewHolder  onCreateViewHolder(ViewGroup viewGroup, int position) {
            return new ServerViewHolder(viewGroup, R.layout.change_server_item);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }
    }
}
