// Stand-in for Google Cloud Messaging (a device service): register hands out a new registration id,
// and the type of a delivered message is read from its "message_type" extra, as GCM sends it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        return "gcm-" + UUID.randomUUID();
    }

    public void unregister() throws IOException {
    }

    public String getMessageType(Intent intent) {
        String tipo = intent.getStringExtra("message_type");
        return tipo == null ? MESSAGE_TYPE_MESSAGE : tipo;
    }
}
