/*
 * Matches the phone's contacts with server accounts. It reads phone numbers from the contacts
 * provider, uploads them in a sync request, and keeps the returned records both in memory and in
 * files. initImpl reloads the saved lists and the id-to-record map. syncAddressBook either answers
 * from memory or queues an AddressBookSyncTask, whose callback replaces allContactUsers, puts
 * newly matched users at the front of newContactUsers, saves both lists and posts a notification.
 * Readers copy lists while holding the manager's monitor, and syncSina uploads weibo records the
 * same way and caches the reply.
 */
package com.talrizo.core.business.addressbook;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.talrizo.core.api.CachedAction;
import com.talrizo.core.bean.AddressBookRecordBean;
import com.talrizo.core.bean.SinaRecordBean;
import com.talrizo.core.bean.response.AddressBookRecordsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.SinaRecordsResponseBean;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.h.j.sina.SyncSinaAction;
import com.talrizo.core.http.request.address.SyncAddressRequest;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AddressBookManager extends InitOnceBusiness {

    /**
     * The one shared instance is created when the class loads, and getInstance returns it.
     */
    private final static AddressBookManager instance = new AddressBookManager();

    public static AddressBookManager getInstance() {
        return instance;
    }


    /**
     * Holds the contacts last read from the provider; the sync task replaces them under the
     * manager's lock and uploads them.
     */
    List<AddressBookRecordBean> localContacts = new ArrayList<>();

    /**
     * Holds the records from the last successful sync reply, or those loaded from file at init; an
     * entry with a positive userId counts as a matched account.
     */
    LinkedList<AddressBookRecordBean> allContactUsers = new LinkedList<>();

    /**
     * Holds records whose userId was not in allContactUsers when a sync reply arrived, newest
     * first; setNewContactUsersRead empties it.
     */
    LinkedList<AddressBookRecordBean> newContactUsers = new LinkedList<>();

    LinkedList<SinaRecordBean> cachedWeiboUsers = new LinkedList<>();
    /**
     * Maps a server userId to its record and feeds getContactName; init and each successful sync
     * add entries, and this class removes none, so names stay for ids missing from later replies.
     */
    Map<Long, AddressBookRecordBean> userBeanMap = new HashMap<>();

    /**
     * Reads the name and number columns and strips spaces and hyphens, so "12 34-56" becomes
     * "123456". Rows whose result is empty or fails isPhoneNum are skipped.
     */
    final List<AddressBookRecordBean> loadAddressBook(Context context) {
        List<AddressBookRecordBean> contacts = new ArrayList<>();
        try {
            // Any Throwable, such as a denied contacts permission, is logged, and the contacts
            // gathered so far are still returned.
            Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (phones != null) {
                while (phones.moveToNext()) {
                    String mobile = phones.getString(1);
                    if (mobile != null)
                        mobile = mobile.replace(" ", "").replace("-", "");
                    if (TextUtils.isEmpty(mobile) || !CommonUtils.isPhoneNum(mobile)) continue;

                    String name = phones.getString(0);
                    AddressBookRecordBean addressBookRecord = new AddressBookRecordBean();
                    addressBookRecord.setName(name);
                    addressBookRecord.setMobile(mobile);
                    contacts.add(addressBookRecord);
                }
                phones.close();
            }
        } catch (Throwable e) {
            ViewUtil.printError("contact", e);
        }
        return contacts;
    }

    /**
     * Both store methods write the whole list under a fixed file key, which is the key that
     * initImpl reads back.
     */
    final void storeAllContactUser(Context context) {
        FileUtil.save(context, KEY_FILE_ALL_CONTACT_USERS, allContactUsers);
    }

    final void storeNewContactUser(Context context) {
        FileUtil.save(context, KEY_FILE_NEW_CONTACT_USERS, newContactUsers);
    }

    /**
     * isInitialized reports this flag, and initImpl sets it before loading the files.
     */
    boolean initialized = false;

    @Override
    protected boolean isInitialized() {
        return this.initialized;
    }

    private static final String KEY_FILE_ALL_CONTACT_USERS = "KEY_FILE_ALL_CONTACT_USERS";
    private static final String KEY_FILE_NEW_CONTACT_USERS = "KEY_FILE_NEW_CONTACT_USERS";

    /**
     * Scans allContactUsers in a line and skips null ids. The sync callback calls it before it
     * replaces that list, so the check is against the previous sync's result.
     */
    public boolean contactContainUser(long userId) {
        for (AddressBookRecordBean bean : allContactUsers) {
            if (bean.getUserId() != null && bean.getUserId() == userId) {
                return true;
            }
        }

        return false;
    }

    public List<SinaRecordBean> getCachedWeiboUsers() {
        synchronized (this) {
            return new ArrayList<>(cachedWeiboUsers);
        }
    }

    /**
     * Keeps only records with a positive userId, in list order, and copies them while holding the
     * monitor.
     */
    public List<AddressBookRecordBean> getContactTalrizoUsers() {
        List<AddressBookRecordBean> users = new ArrayList<>();
        synchronized (this) {
            for (AddressBookRecordBean bean : allContactUsers) {
                if (bean.getUserId() != null && bean.getUserId() > 0) {
                    users.add(bean);
                }
            }
        }

        return users;
    }

    public String getContactName(long userId) {
        AddressBookRecordBean bean = userBeanMap.get(userId);
        return bean != null ? bean.getName() : null;
    }

    /**
     * Returns every record with matched ones first and the rest after, each group in its original
     * order; [A(id 0), B(id 7), C(id null)] gives [B, A, C].
     */
    public List<AddressBookRecordBean> getContactUsers() {

        List<AddressBookRecordBean> users = new ArrayList<>();
        List<AddressBookRecordBean> loginUsers = new ArrayList<>();
        List<AddressBookRecordBean> unloginUsers = new ArrayList<>();

        synchronized (this) {
            for (AddressBookRecordBean bean : allContactUsers) {
                if (bean.getUserId() != null && bean.getUserId() > 0) {
                    loginUsers.add(bean);
                } else {
                    unloginUsers.add(bean);
                }
            }
        }
        users.addAll(loginUsers);
        users.addAll(unloginUsers);
        return users;
    }

    public List<AddressBookRecordBean> getNewContactUsers() {
        synchronized (this) {
            return new LinkedList<>(newContactUsers);
        }
    }

    /**
     * Set only when a sync reply succeeds. It starts at zero, so the elapsed time is huge and the
     * first syncAddressBook call always queues a real sync.
     */
    long lastSyncTime;

    @Override
    protected void initImpl(Context context) {
        initialized = true;
        // Records with a null or zero userId go into the list but not into the map.
        List<AddressBookRecordBean> list = FileUtil.loadList(context, KEY_FILE_ALL_CONTACT_USERS, AddressBookRecordBean.class);
        if (list != null) {
            allContactUsers.addAll(list);
            for (AddressBookRecordBean bean : list) {
                if (bean != null && bean.getUserId() != null && bean.getUserId() != 0)
                    userBeanMap.put(bean.getUserId(), bean);
            }
        }

        list = FileUtil.loadList(context, KEY_FILE_NEW_CONTACT_USERS, AddressBookRecordBean.class);
        if (list != null) {
            newContactUsers.addAll(list);
        }
    }

    /**
     * Empties the list on the calling thread, then saves the empty list on the background queue so
     * the read state lasts past a restart.
     */
    public void setNewContactUsersRead(final Context context) {
        newContactUsers.clear();
        BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
            @Override
            public void run() {
                storeNewContactUser(context);
            }
        });
    }

    /**
     * The threshold is 1000 * 60 * 10 = 600000 ms. With records cached and a success 300000 ms
     * ago, the callback gets the cached reply; with an empty cache, a real sync always runs.
     */
    public void syncAddressBook(final Context context, ActionTask.ResultCallback<AddressBookRecordsResponseBean> callback) {
        // A sync within the last ten minutes is answered from the cached contacts
        if (allContactUsers.size() <= 0 || System.currentTimeMillis() - lastSyncTime >= 1000 * 60 * 10) {
            BackgroundExecutor.runOnMultiThreadQueue(new AddressBookSyncTask(this, context, callback));
        } else {
            if (callback != null) {
                AddressBookRecordsResponseBean oldRspBean = new AddressBookRecordsResponseBean();
                try {
                    // The cached reply has status "1" and a copy of allContactUsers but no users
                    // list. It reaches the callback at once on the caller's thread, with a null
                    // request and a CachedAction response.
                    oldRspBean.setStatus("1");
                    List<AddressBookRecordBean> value = new ArrayList<>(allContactUsers);
                    oldRspBean.setRecords(value);
                } catch (Exception ex) {
                }
                callback.actionFinished(null, new CachedAction(), oldRspBean);
            }
        }
    }


    /**
     * Runs on the background queue. It reads the provider, replaces localContacts, and either
     * answers empty at once or uploads them, with SyncResponseCallback handling the reply.
     */
    class AddressBookSyncTask implements Runnable {
        final Context context;
        final ResultCallback callback;
        final AddressBookManager manager;

        AddressBookSyncTask(AddressBookManager manager, Context context, ResultCallback callback) {
            this.manager = manager;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {

            List<AddressBookRecordBean> beans = manager.loadAddressBook(context);
            synchronized (manager) {
                manager.localContacts.clear();
                manager.localContacts.addAll(beans);
            }

            // With no usable contacts there is no network call. The callback gets status "1" with
            // empty records and users, and lastSyncTime stays unchanged, so the next call tries
            // again.
            if (manager.localContacts.size() == 0) {
                if (callback != null) {
                    AddressBookRecordsResponseBean oldRspBean = new AddressBookRecordsResponseBean();
                    oldRspBean.setStatus("1");
                    oldRspBean.setRecords(new ArrayList<>());
                    oldRspBean.setUsers(new ArrayList<>());
                    callback.actionFinished(null, new CachedAction(), oldRspBean);
                }
                return;
            }

            ActionTask.execute(new SyncAddressRequest(context, manager.localContacts, true), AddressBookRecordsResponseBean.class, new SyncResponseCallback());
        }

        class SyncResponseCallback implements ResultCallback<AddressBookRecordsResponseBean> {

            @Override
            public void actionFinished(ActionRequest req, ActionResponse rsp, AddressBookRecordsResponseBean rspBean) {
                // Only a successful reply changes state, but the caller's callback is forwarded
                // every reply, success or failure.
                if (ResponseBean.isSuccess(rspBean)) {

                    manager.lastSyncTime = System.currentTimeMillis();
                    // Records are merged only when the reply carries a users list. The
                    // notification below is still posted on any success.
                    if (rspBean.getUsers() != null) {
                        try {
                            for (AddressBookRecordBean bean : rspBean.getRecords()) {
                                if (bean.getUserId() != null) {
                                    manager.userBeanMap.put(bean.getUserId(), bean);
                                }
                                // A record is new when its id is non-null and non-zero and absent
                                // from the previous allContactUsers. Inserting at index 0 reverses
                                // a batch, so new records [X, Y] leave the list starting [Y, X].
                                if (bean.getUserId() == null || manager.contactContainUser(bean.getUserId()) || bean.getUserId() == 0)
                                    continue;
                                manager.newContactUsers.add(0, bean);
                            }
                        } catch (Exception ex) {

                        }
                        // This replacement comes after the loop so that contactContainUser above
                        // still sees the old list. Doing it first would find no user to be new.
                        synchronized (manager) {
                            manager.allContactUsers.clear();
                            manager.allContactUsers.addAll(rspBean.getRecords());
                        }
                        // The account list goes to UserManager, and both lists are saved so that
                        // initImpl can restore them.
                        UserManager.getInstance().cacheUserList(context, rspBean.getUsers());
                        manager.storeNewContactUser(context);
                        manager.storeAllContactUser(context);
                    }

                    NotificationCenter.getInstance().notify("NOTIFICATION_SYNC_CONTACT_UPDATE", null);
                }
                if (callback != null) {
                    callback.actionFinished(req, rsp, rspBean);
                }
            }
        }
    }

    /**
     * Uploads the given weibo records. On success with a users list, it replaces cachedWeiboUsers
     * under the monitor and caches the accounts, and it forwards every reply to the callback.
     */
    public void syncSina(final Context context, List<SinaRecordBean> all, final ResultCallback<SinaRecordsResponseBean> callback) {
        ActionTask.execute(new SyncSinaAction(context, all, true), SinaRecordsResponseBean.class, new ResultCallback<SinaRecordsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest req, ActionResponse rsp, SinaRecordsResponseBean rspBean) {
                        if (ResponseBean.isSuccess(rspBean) && rspBean.getUsers() != null) {
                            synchronized (AddressBookManager.this) {
                                cachedWeiboUsers.clear();
                                cachedWeiboUsers.addAll(rspBean.getRecords());
                            }

                            UserManager.getInstance().cacheUserList(context, rspBean.getUsers());
                        }
                        if (callback != null) {
                            callback.actionFinished(req, rsp, rspBean);
                        }
                    }
                }
        );
    }
}
