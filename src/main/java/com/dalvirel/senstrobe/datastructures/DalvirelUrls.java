/*
 * Holds a public, non-final static root address.
 */
package com.dalvirel.senstrobe.datastructures;

public class DalvirelUrls {
    public static String RootBucketPath = "https://strobe-bucket.example/";
}
