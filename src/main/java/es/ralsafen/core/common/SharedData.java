/*
 * Holds two public string key constants, "UUID" and "PENDING".
 */
package es.ralsafen.core.common;

public class SharedData {

	public static String KEY_UUID = "UUID";
	public static String KEY_PENDING = "PENDING";

}
