/*
 * Builds the app's storage folder paths on external storage, with the pictures folder nested
 * inside the root folder.
 */
package com.brivaren.spark.config;

import android.os.Environment;

public class FilePath {

    public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + "/Spark/";
    public static final String PICTURE_PATH=ROOT_PATH+"Pictures/";
}
