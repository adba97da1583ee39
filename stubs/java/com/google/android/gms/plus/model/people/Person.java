/* Stand-in for Google+ Person (the member the app calls). */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getId();
}
