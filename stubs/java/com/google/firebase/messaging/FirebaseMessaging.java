// Stand-in for Firebase Cloud Messaging, Google's push-message service, which can't be reached here:
// it keeps the topics subscribed to, and refuses every call while a test has told it to.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new HashSet<>());
    private volatile boolean refusing;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (refusing) {
            return refused();
        }
        topics.add(topic);
        // Firebase Cloud Messaging completes this task only after the server answers, while this
        // stub records the topic and returns a task that has already succeeded.
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        if (refusing) {
            return refused();
        }
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    private static Task<Void> refused() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    /** For tests: whether the stand-in refuses the calls. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /** For tests: the topics subscribed to. */
    public Set<String> getTopics() {
        return new HashSet<>(topics);
    }
}
