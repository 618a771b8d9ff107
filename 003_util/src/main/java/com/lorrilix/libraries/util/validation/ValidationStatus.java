/*
 * FAILED marks a broken rule; ERROR marks null or wrong-type input.
 */
package com.lorrilix.libraries.util.validation;

public enum ValidationStatus {
	FAILED, ERROR
}
