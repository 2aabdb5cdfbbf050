/*
 * Empty class with no fields or methods.
 */
package com.teltezo.gytv.bean;

public class ExPlay {

}
