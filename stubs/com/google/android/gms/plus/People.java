// Stand-in for Google+ People: loading the visible people succeeds with an empty list; the answer
// is posted to the main looper.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.PersonBuffer;

public class People {
    public interface OrderBy {
        int BEST = 1;
    }

    public interface LoadPeopleResult extends Result {
        PersonBuffer getPersonBuffer();
    }

    /**
     * orderBy, pageToken and the client are ignored, and the result has no next page token, unlike
     * the Google+ result.
     */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, int orderBy, String pageToken) {
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
            @Override
            public Status getStatus() {
                return new Status(CommonStatusCodes.SUCCESS);
            }

            @Override
            public PersonBuffer getPersonBuffer() {
                return new PersonBuffer();
            }
        });
    }
}
