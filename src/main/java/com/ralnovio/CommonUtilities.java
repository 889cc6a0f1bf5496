package com.ralnovio;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    // give your server registration url here
    public static final String SERVER_URL = "http://10.0.2.2/gcm_server_php/register.php";

    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "Park App GCM";

    /**
     * A receiver must filter on this action and read the text under EXTRA_MESSAGE.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.ralnovio.DISPLAY_MESSAGE";

    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // Sent as an ordinary broadcast, so every receiver registered for DISPLAY_MESSAGE_ACTION
        // gets the message.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
