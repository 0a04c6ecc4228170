package com.pelreren.simlosslessplay;

import android.widget.Filter;

import org.robolectric.annotation.Implements;

/**
 * Stand-in that gives back the device's Filter; it is no part of the app. Robolectric's own shadow
 * filters and publishes at once on the caller's thread; on a device Filter.filter queues the work
 * on a worker thread and publishes on the main looper later, and the search bar's suggestion click
 * relies on that order. Registered in robolectric.properties.
 */
@Implements(Filter.class)
public class PhoneFilter {
}
