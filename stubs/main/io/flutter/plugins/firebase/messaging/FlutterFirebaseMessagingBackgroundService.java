package io.flutter.plugins.firebase.messaging;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the messaging plugin's background service, which no registry here serves.
 */
public class FlutterFirebaseMessagingBackgroundService {

    public static final BackgroundExecutor flutterBackgroundExecutor = new BackgroundExecutor();

    /**
     * Stands for the background isolate: it keeps each intent handed to it.
     */
    public static final class BackgroundExecutor {

        public final List<Intent> intents = new ArrayList<>();

        public void executeDartCallbackInBackgroundIsolate(Intent intent, CountDownLatch latch) {
            intents.add(intent);
            if (latch != null) {
                latch.countDown();
            }
        }
    }
}
