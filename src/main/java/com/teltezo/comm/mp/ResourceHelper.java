/*
 * Declares a public class with no members.
 */
package com.teltezo.comm.mp;

public class ResourceHelper {
}
