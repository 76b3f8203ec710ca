/*
 * Holds the lowercase names of the cache-control and expires headers as shared string constants.
 */
package com.rennonix.reactnative.baselib.httputils;

public class HttpConstants {
    //cache-control
    public final static String CACHE_CONTROL = "cache-control";
    public final static String EXPIRES = "expires";

}
