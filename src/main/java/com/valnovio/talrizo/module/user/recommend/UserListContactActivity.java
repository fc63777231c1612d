/*
 * Lists address-book contacts through AddUserAdapter: a contact with an account opens that user's
 * profile, and a contact without one can be sent an SMS invite. Each reloadUi wraps the records
 * from AddressBookManager.getContactUsers as ContactRecordItem and gives them to the adapter.
 * Pull-to-refresh first checks the contacts permission, then syncs the address book, reloads the
 * list and shows the no-result view when the sync returns no records. Building the items also
 * stores in SimpleCache how many contacts have a user id, but only when that count changes.
 */
package com.valnovio.talrizo.module.user.recommend;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.AddressBookRecordBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.AddressBookRecordsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.SimpleCache;
import com.talrizo.core.business.addressbook.AddressBookManager;
import com.talrizo.core.module.AppHelper;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.PermissionUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.adduser.AddUserAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserListContactActivity extends BaseActivityPh {
    @BindView(R.id.listView)
    RecyclerView listView;

    AddUserAdapter adapter = new AddUserAdapter();

    /**
     * A null input returns an empty list, and record order is preserved. Example: 5 records of
     * which 2 carry a user id, with 1 cached, stores 2 and saves asynchronously. A count of 0
     * never overwrites the cache, so an earlier positive count stays.
     */
    List<ContactRecordItem> buildUserItems(List<AddressBookRecordBean> recs) {
        List<ContactRecordItem> userRecords = new ArrayList<ContactRecordItem>();
        if (recs != null) {
            int userCount = 0;
            for (AddressBookRecordBean rec : recs) {
                ContactRecordItem item = new ContactRecordItem(rec);

                if (item.getUserId() != null) userCount++;
                userRecords.add(item);
            }

            int scacheUserContactCount = SimpleCache.getInstance().getInt("KEYSC_I_CONTACTS_USER_COUNT", 0);
            if (userCount > 0 && userCount != scacheUserContactCount) {
                SimpleCache.getInstance().putInt("KEYSC_I_CONTACTS_USER_COUNT", userCount);
                SimpleCache.getInstance().saveAsync();
            }
        }
        return userRecords;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.user_list_contact);

        TextView tv = (TextView)findViewById(R.id.noResultText);
        tv.setText("没有通讯录好友");

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The first runnable runs once the permission check passes; the second only clears
                // the loading indicator, so the refresh ends without a sync.
                PermissionUtil.checkPermissionReadContacts(getHostInterface(), new Runnable() {
                    @Override
                    public void run() {
                        AddressBookManager.getInstance().syncAddressBook(UserListContactActivity.this.getContext(), new ActionTask.ResultCallback<AddressBookRecordsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, final AddressBookRecordsResponseBean result) {
                                // The loading state is cleared for both success and failure before
                                // the result is inspected.
                                listView.setLoading(false);
                                if (ResponseBean.isSuccess(result)) {
                                    // The list is rebuilt from AddressBookManager.getContactUsers,
                                    // not from result.getRecords(); the records are used only to
                                    // decide whether the no-result view shows.
                                    reloadUiNow();
                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            findViewById(R.id.noResult).setVisibility(
                                                    result.getRecords() != null && result.getRecords().size() != 0 ? View.GONE : View.VISIBLE);
                                        }
                                    });
                                } else {
                                    showNetworkError(result);
                                }

                            }
                        });
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listView.setLoading(false);
                    }
                });
            }
        });

        adapter.setFrom(AddUserAdapter.InviteSource.Contact);
        listView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object item, View view) {
                // Clicked items may be a UserBean or a UserItem; a UserItem with a null user id,
                // such as a contact with no account, does nothing.
                if (item instanceof UserBean) {
                    FlowUtil.startUserProfile(UserListContactActivity.this.getHostInterface(), ((UserBean)item).getId());
                } else if (item instanceof AddUserAdapter.UserItem) {
                    Long userId = ((AddUserAdapter.UserItem)item).getUserId();
                    if (userId != null) FlowUtil.startUserProfile(UserListContactActivity.this.getHostInterface(), userId);

                }
            }
        });

        // Renders whatever contact data is already available before any sync, so the list can show
        // at once.
        reloadUiNow();

        adapter.setUserInviteListener(new AddUserAdapter.InviteListener() {
            @Override
            public void onInviteClicked(AddUserAdapter.UserItem rec) {
                // The cast relies on every item given to the adapter in reloadUi being a
                // ContactRecordItem.
                String mobile = ((ContactRecordItem)rec).record.getMobile();
                AppHelper.sendSms(UserListContactActivity.this.getHostInterface(), mobile, AppUtil.getInviteText());
            }
        });

        // The loading indicator is shown only when the first build produced no rows.
        if (adapter.getRowCount() == 0) {
            listView.setLoading(true);
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // On restart the existing rows are re-bound without rebuilding the items.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        adapter.setUserItems(buildUserItems(AddressBookManager.getInstance().getContactUsers()));
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes the contact's name and user id to UserItem with null as the second argument, and
     * keeps the record so the invite handler can read its mobile number.
     */
    class ContactRecordItem extends AddUserAdapter.UserItem {
        AddressBookRecordBean record;
        public ContactRecordItem(AddressBookRecordBean rec) {
            super(rec.getName(), null, rec.getUserId());
            this.record = rec;
        }
    }

}
