/*
 * Declares an empty helper class with no fields or methods.
 */
package com.brivaren.spark.ui.ext;

public class AuthorityHelper {
}
