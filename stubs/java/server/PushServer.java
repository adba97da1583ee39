/*
 * Stand-in for the maker's push server: a real XMPP server, Debian's prosody, run on loopback with its own
 * configuration and data under target/prosody (XMPP domain 127.0.0.1, TLS required with the build's certificate
 * for 127.0.0.1, in-band registration open, so each device registers its own account). push() signs in as the
 * server's admin "push" (registered in band on first use) and sends an announcement, which prosody hands to every
 * device that is signed in.
 */
package server;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;

public class PushServer {
    public static final String DOMAIN = "127.0.0.1";
    private static final String ADMIN = "push";
    private static final String ADMIN_PASSWORD = "push-admin";

    private static Process prosody;
    private static XMPPTCPConnection admin;
    private static int port;

    public static void start(int port) throws Exception {
        PushServer.port = port;
        File dir = new File("target/prosody").getAbsoluteFile();
        File pid = new File(dir, "prosody.pid");
        if (pid.exists()) {
            // a run ended by a signal (examples/breakpad.txt) skipped the hook below: stop the prosody it left on the
            // port, and wait until it has ended and freed the port
            ProcessHandle.of(Long.parseLong(Files.readString(pid.toPath()).trim())).ifPresent(old -> {
                old.destroy();
                old.onExit().join();
            });
        }
        new ProcessBuilder("rm", "-rf", dir.getPath()).start().waitFor();
        new File(dir, "data").mkdirs();
        pem(new File(dir, "localhost.crt"), new File(dir, "localhost.key"));
        File config = new File(dir, "prosody.cfg.lua");
        FileWriter out = new FileWriter(config);
        out.write("run_as_root = true\n"
                + "pidfile = \"" + dir + "/prosody.pid\"\n"
                + "data_path = \"" + dir + "/data\"\n"
                + "certificates = \"" + dir + "\"\n"
                + "log = { { levels = { min = \"info\" }, to = \"file\", filename = \"" + dir + "/prosody.log\" } }\n"
                + "admins = { \"" + ADMIN + "@" + DOMAIN + "\" }\n"
                + "modules_enabled = { \"roster\", \"saslauth\", \"disco\", \"register\", \"ping\", \"announce\", \"tls\" }\n"
                + "modules_disabled = { \"s2s\" }\n"
                + "c2s_require_encryption = true\n"
                + "ssl = { certificate = \"" + dir + "/localhost.crt\", key = \"" + dir + "/localhost.key\" }\n"
                + "allow_registration = true\n"
                + "interfaces = { \"127.0.0.1\" }\n"
                + "c2s_ports = { " + port + " }\n"
                + "s2s_ports = { }\n"
                + "VirtualHost \"" + DOMAIN + "\"\n");
        out.close();
        prosody = new ProcessBuilder("prosody", "-F", "--config", config.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(dir, "prosody.out")).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                prosody.destroy();
            }
        });
        for (int i = 0; i < 100; i++) {
            try {
                new Socket(DOMAIN, port).close();
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("prosody did not start, see " + dir + "/prosody.out");
    }

    /** The build's certificate for 127.0.0.1 and its key (the key store the runs and tests trust), as prosody reads them. */
    private static void pem(File certificate, File key) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        keys.load(in, password);
        in.close();
        String alias = keys.aliases().nextElement();
        Base64.Encoder base64 = Base64.getMimeEncoder(64, "\n".getBytes());
        FileWriter out = new FileWriter(certificate);
        out.write("-----BEGIN CERTIFICATE-----\n" + base64.encodeToString(keys.getCertificate(alias).getEncoded())
                + "\n-----END CERTIFICATE-----\n");
        out.close();
        out = new FileWriter(key);
        out.write("-----BEGIN PRIVATE KEY-----\n" + base64.encodeToString(keys.getKey(alias, password).getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
        out.close();
    }

    /** Pushes a message to every device signed in; title may be null. */
    public static synchronized void push(String title, String message) throws Exception {
        if (admin == null || !admin.isAuthenticated()) {
            admin = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(DOMAIN)
                    .setHostAddress(InetAddress.getByName(DOMAIN)).setPort(port)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
            admin.connect();
            try {
                AccountManager accountManager = AccountManager.getInstance(admin);
                accountManager.createAccount(Localpart.from(ADMIN), ADMIN_PASSWORD);
            } catch (Exception e) {
                // registered before
            }
            admin.login(ADMIN, ADMIN_PASSWORD);
        }
        MessageBuilder stanza = admin.getStanzaFactory().buildMessageStanza().to(JidCreate.from(DOMAIN + "/announce/online"))
                .setBody(message);
        if (title != null) {
            stanza.setSubject(title);
        }
        admin.sendStanza(stanza.build());
    }
}
