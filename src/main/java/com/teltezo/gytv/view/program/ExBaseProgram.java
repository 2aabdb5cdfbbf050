/*
 * Empty base class that ExPlayListView extends; it adds no members.
 */
package com.teltezo.gytv.view.program;

public class ExBaseProgram {
}
