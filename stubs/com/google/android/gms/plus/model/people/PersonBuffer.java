// Stand-in for Google+ PersonBuffer: always empty.
package com.google.android.gms.plus.model.people;

public final class PersonBuffer {
    public int getCount() {
        return 0;
    }

    public Person get(int position) {
        throw new IndexOutOfBoundsException("No person at " + position);
    }

    /**
     * Frees nothing, whereas the Play services buffer releases its data here.
     */
    public void close() {
    }
}
