/*
 * Holds the API base address in a non-final static field, so it can be reassigned at runtime.
 */
package com.ixterel.enterprises.mvp.model.entity;

public class Url {
    public static String BASE_URL = "http://api.example:8700";
}
