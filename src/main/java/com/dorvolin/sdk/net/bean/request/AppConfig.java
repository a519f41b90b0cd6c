/*
 * Static holder shared across the process; it starts as "" and never holds null, because
 * LoginRequest stores "" in place of null.
 */
package com.dorvolin.sdk.net.bean.request;

/**
 * Values kept between a request and its answer. password is the one the last LoginRequest sent;
 * AccountApi saves it with the user name once the login succeeds.
 */
public class AppConfig {

    public static String password = "";
}
