/*
 * Progress record with public fields and no accessors, so it is read and written directly.
 */
package com.brivaren.spark.http.request;

public class ProcessBean {

    public long totalSize;
    public long process;
    public String filePath;
    public boolean isComplete;

}
