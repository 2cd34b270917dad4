// Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking) Priority:
// the request priorities the app passes; OkHttp has no priorities, so they are only accepted.
package com.androidnetworking.common;

public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
