/*
 * Checks that WebViewClientHost reports WebView callbacks to Dart over the pigeon channel for
 * WebViewClient. Each message is decoded into a pair of channel name and argument list. The
 * arguments are the client's identifier, the view's identifier and the identifiers of two extra
 * objects, or null where an object is absent. A client that was never added to the instance
 * manager sends nothing, and error or empty replies end up in the ReplyCallback log.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.http.SslError;
import android.os.Message;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import common.MessageCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pigeon.ApiRegistrar;

import plugin.Messenger;

import webview.ClientApi;
import webview.InstanceManager;
import webview.WebViewClientHost;

@RunWith(RobolectricTestRunner.class)
public class WebViewEventsTest {

    /**
     * Each callback is sent on this prefix followed by its method name.
     */
    private static final String PREFIX = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.";

    private final InstanceManager instances = new InstanceManager();
    private final List<Object> sent = new ArrayList<>();
    private Messenger messenger = (channel, message, reply) -> sent.add(Arrays.asList(channel, new MessageCodec().decodeMessage(message)));
    private final WebView view = new WebView(RuntimeEnvironment.getApplication());

    private WebViewClientHost client() {
        // The registrar calls messenger through a lambda, so a later assignment to the field also
        // changes where clients already built send their messages.
        return new WebViewClientHost(new ClientApi(new ApiRegistrar((channel, message, reply) -> messenger.send(channel, message, reply), instances)));
    }

    @Test
    public void eventsOfARegisteredClientAreSentAsIdentifiers() {
        WebViewClientHost client = client();
        // The client is added as 100 but expected as 100L, so identifiers travel as long values.
        instances.addInstance(client, 100);
        // Each row holds a number for BoundTask, the expected method name and the two extra
        // objects.
        Object[][] events = {
                {3, "onFormResubmission", Message.obtain(), Message.obtain()},
                {4, "onReceivedSslError", null, new SslError(SslError.SSL_EXPIRED, (android.net.http.SslCertificate) null, "https://example.test")},
                {5, "onReceivedRequestError", null, null},
                {6, "onReceivedHttpError", null, new WebResourceResponse("text/html", "utf-8", null)},
        };
        for (Object[] event : events) {
            sent.clear();
            new BoundTask(client, view, event[2], event[3], (Integer) event[0]).run();
            // Only the client is added by hand, so the view and the extra objects must get
            // identifiers while the message is sent, and they are looked up after run.
            List<Object> expected = new ArrayList<>(Arrays.asList(100L, instances.getIdentifier(view)));
            for (Object argument : Arrays.asList(event[2], event[3])) {
                expected.add(argument == null ? null : instances.getIdentifier(argument));
            }
            assertEquals(Arrays.asList(Arrays.asList(PREFIX + event[1], expected)), sent);
        }
    }

    @Test
    public void unregisteredClientSendsNothing() {
        // A client never added to instances sends nothing.
        new BoundTask(client(), view, Message.obtain(), Message.obtain(), 3).run();
        assertTrue(sent.isEmpty());
    }

    @Test
    public void errorAnswerReachesTheCallback() {
        MessageCodec codec = new MessageCodec();
        // An error reply is a list of code, message and details, logged as "code: message".
        messenger = (channel, message, reply) -> reply.reply(codec.encodeMessage(Arrays.asList("denied", "Dart refused", null)));
        WebViewClientHost client = client();
        instances.addInstance(client, 1);
        new BoundTask(client, view, null, null, 6).run();
        // A null reply counts as a failed connection and is logged as channel-error.
        messenger = (channel, message, reply) -> reply.reply(null);
        new BoundTask(client, view, null, null, 5).run();
        List<String> logged = new ArrayList<>();
        ShadowLog.getLogsForTag("ReplyCallback").forEach(log -> logged.add(log.msg));
        assertEquals(Arrays.asList("denied: Dart refused", "channel-error: Unable to establish connection on channel."), logged);
    }
}
