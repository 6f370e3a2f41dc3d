// Stand-in for Google+ Person: a type only; the stand-in never loads anybody.
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();
}
