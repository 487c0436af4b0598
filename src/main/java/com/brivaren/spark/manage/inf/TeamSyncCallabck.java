/*
 * Single callback reporting whether a team sync succeeded, with error text.
 */
package com.brivaren.spark.manage.inf;

public interface TeamSyncCallabck {
    void sync(boolean isSuccess, String errorStr);
}
