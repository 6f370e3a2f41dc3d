// Stand-in for Google+ PlusShare: builds a plain text share intent (text and URL in EXTRA_TEXT)
// that carries the deep-link id in an extra, and reads that id back.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.List;

public class PlusShare {
    private static final String EXTRA_DEEP_LINK_ID = "com.google.android.gms.plus.DEEP_LINK_ID";

    /**
     * Null when the intent carries no deep-link id.
     */
    public static String getDeepLinkId(Intent intent) {
        return intent.getStringExtra(EXTRA_DEEP_LINK_ID);
    }

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        private CharSequence text;
        private Uri contentUrl;

        public Builder(Activity activity) {
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId) {
            intent.putExtra(EXTRA_DEEP_LINK_ID, deepLinkId);
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        /**
         * A plain share has no recipients: they are left out.
         */
        public Builder setRecipients(List<Person> recipients) {
            return this;
        }

        public Intent getIntent() {
            String shareText = text == null ? "" : text.toString();
            if (contentUrl != null)
                shareText += (shareText.length() > 0 ? "\n\n" : "") + contentUrl;
            return new Intent(intent).putExtra(Intent.EXTRA_TEXT, shareText);
        }
    }
}
