// Stand-in for Tasker's TaskerPlugin helper: only the members this code calls, with Tasker's
// protocol extras and result codes.
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.URISyntaxException;
import java.util.Random;

public class TaskerPlugin {
    private static final String EXTRA_RELEVANT_VARIABLES = "net.dinglisch.android.tasker.RELEVANT_VARIABLES";

    /**
     * An empty array for null extras or when the list is missing.
     */
    public static String[] getRelevantVariableList(Bundle extras) {
        String[] variables = extras == null ? null : extras.getStringArray(EXTRA_RELEVANT_VARIABLES);
        return variables == null ? new String[0] : variables;
    }

    public static void addRelevantVariableList(Intent intent, String[] variables) {
        intent.putExtra(EXTRA_RELEVANT_VARIABLES, variables);
    }

    public static class Setting {
        public static final int RESULT_CODE_OK = -1;
        public static final int RESULT_CODE_FAILED = 2;
        private static final String EXTRA_REQUESTED_TIMEOUT = "net.dinglisch.android.tasker.extras.REQUESTED_TIMEOUT";
        private static final String EXTRA_COMPLETION_INTENT = "net.dinglisch.android.tasker.extras.COMPLETION_INTENT";
        private static final String EXTRA_RESULT_CODE = "net.dinglisch.android.tasker.extras.RESULT_CODE";
        private static final String EXTRA_VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";

        public static void requestTimeoutMS(Intent intent, int timeoutMS) {
            // Stores any value; the library's helper ignores a negative timeout and caps large
            // ones.
            intent.putExtra(EXTRA_REQUESTED_TIMEOUT, timeoutMS);
        }

        /**
         * Broadcasts the completion intent Tasker put on the fire intent, with the result code and
         * the variables (if any); false when the fire intent carries none.
         */
        public static boolean signalFinish(Context context, Intent fireIntent, int resultCode, Bundle vars) {
            String completionUri = fireIntent.getStringExtra(EXTRA_COMPLETION_INTENT);
            if (completionUri == null)
                return false;
            try {
                Intent completion = Intent.parseUri(completionUri, Intent.URI_INTENT_SCHEME);
                completion.putExtra(EXTRA_RESULT_CODE, resultCode);
                if (vars != null)
                    completion.putExtra(EXTRA_VARIABLES, vars);
                context.sendBroadcast(completion);
                return true;
            } catch (URISyntaxException e) {
                return false;
            }
        }
    }

    public static class Event {
        private static final String EXTRA_PASS_THROUGH_DATA = "net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA";
        private static final String EXTRA_MESSAGE_ID = "net.dinglisch.android.tasker.MESSAGE_ID";
        private static final Random random = new Random();

        /**
         * Puts a positive random message id into the pass-through data and returns it.
         */
        public static int addPassThroughMessageID(Intent intent) {
            Bundle passThrough = intent.getBundleExtra(EXTRA_PASS_THROUGH_DATA);
            if (passThrough == null)
                passThrough = new Bundle();
            // Gives 1 to Integer.MAX_VALUE - 1 and may repeat an id; the library's helper avoids
            // repeating the last one.
            int id = random.nextInt(Integer.MAX_VALUE - 1) + 1;
            passThrough.putInt(EXTRA_MESSAGE_ID, id);
            intent.putExtra(EXTRA_PASS_THROUGH_DATA, passThrough);
            return id;
        }
    }
}
