package com.snail.pushservice;

import android.content.Context;
import android.util.Log;

import com.snail.util.ShareUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.jid.parts.Resourcepart;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 推送连接管理：依次执行连接、注册设备帐号（第一次）、登录三个任务，登录后把收到的消息显示为通知
 */
public class XmppManager {
    private static final String TAG = "XmppManager";
    private static final String USERNAME = "xmpp_username";
    private static final String PASSWORD = "xmpp_password";

    private final Context context;
    private final String apiKey;
    private final String host;
    private final int port;
    /**
     * A task runs only while it is still in this list, so clearing the list cancels queued tasks.
     * Guard every access with the list's own lock.
     */
    private final List<Runnable> taskList = new ArrayList<Runnable>();
    /**
     * One thread, so connect, register, login and the final disconnect run strictly in order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private XMPPTCPConnection connection;

    public XmppManager(Context context, String apiKey, String host, int port) {
        this.context = context;
        this.apiKey = apiKey;
        this.host = host;
        this.port = port;
    }

    /**
     * 等待执行和正在执行的连接任务
     */
    public List<Runnable> getTaskList() {
        // This is the live list. Callers must synchronize on it.
        return taskList;
    }

    public void connect() {
        addTask(new ConnectTask());
        addTask(new RegisterTask());
        addTask(new LoginTask());
    }

    /**
     * Clearing first makes queued tasks skip. The disconnect then runs after any task already
     * running. After shutdown, connect() throws RejectedExecutionException.
     */
    public void disconnect() {
        synchronized (taskList) {
            taskList.clear();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // connection is only touched on the executor thread, so no lock is needed here.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
        executor.shutdown();
    }

    private void addTask(Task task) {
        synchronized (taskList) {
            taskList.add(task);
        }
        executor.execute(task);
    }

    private abstract class Task implements Runnable {
        @Override
        public void run() {
            synchronized (taskList) {
                // The task was removed by disconnect() or by an earlier failure.
                if (!taskList.contains(this)) {
                    return;
                }
            }
            try {
                work();
                synchronized (taskList) {
                    taskList.remove(this);
                }
            } catch (Exception e) {
                Log.e(TAG, getClass().getSimpleName() + " failed", e);
                synchronized (taskList) {
                    // A failure clears the list, so later steps are skipped. A failed connect
                    // means no register or login. There is no retry here.
                    taskList.clear();
                }
            }
        }

        abstract void work() throws Exception;
    }

    private class ConnectTask extends Task {
        @Override
        void work() throws Exception {
            // host is used both as the XMPP domain and as the address. TLS is required.
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(host)
                    .setHostAddress(InetAddress.getByName(host)).setPort(port)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
            connection.connect();
        }
    }

    private class RegisterTask extends Task {
        @Override
        void work() throws Exception {
            // Registers once per install. After that the stored credentials are reused.
            if (ShareUtil.read(USERNAME, "").length() > 0) {
                return;
            }
            // 32 hex characters from a random UUID with the dashes removed.
            String username = UUID.randomUUID().toString().replace("-", "");
            String password = UUID.randomUUID().toString().replace("-", "");
            AccountManager accountManager = AccountManager.getInstance(connection);
            accountManager.createAccount(Localpart.from(username), password);
            // Saved only after the server accepts the account, so a failure stores nothing and the
            // next connect registers again.
            ShareUtil.save(USERNAME, username);
            ShareUtil.save(PASSWORD, password);
        }
    }

    private class LoginTask extends Task {
        @Override
        void work() throws Exception {
            // The listener is added before login, so messages sent right after login are not
            // missed.
            connection.addAsyncStanzaListener(new StanzaListener() {
                @Override
                public void processStanza(Stanza stanza) {
                    // The StanzaTypeFilter below lets only Message stanzas through, so this cast
                    // holds.
                    Message message = (Message) stanza;
                    if (message.getBody() != null) {
                        // Uses the drawable named notification, or 0 if there is none. A null
                        // subject shows the app name.
                        TimerNotification.show(context, context.getResources().getIdentifier("notification", "drawable",
                                context.getPackageName()), 0, message.getSubject(), message.getBody());
                    }
                }
            }, new StanzaTypeFilter(Message.class));
            // apiKey becomes the resource part of this session's address.
            connection.login(ShareUtil.read(USERNAME, ""), ShareUtil.read(PASSWORD, ""), Resourcepart.from(apiKey));
        }
    }
}
