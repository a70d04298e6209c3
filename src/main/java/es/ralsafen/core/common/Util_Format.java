/*
 * Formats a millisecond duration as zero-padded hours, minutes and seconds: 3,725,000 ms is 1 h, 2
 * min and 5 s, giving "01:02:05.000".
 */
package es.ralsafen.core.common;

public class Util_Format
{
	public static String formatDuration(long millis) {
		
		int horas = (int) (millis / (3600 * 1000));
		int remainingMillis = (int) (millis % (3600 * 1000));
		int minut = remainingMillis / (60 * 1000);
		remainingMillis = remainingMillis % (60 * 1000);
		int segons = remainingMillis / (1000);
		
		String sHores = "";
		String sMinuts = "";
		String sSegons = "";

		// Padding adds a zero only below ten, so 125 hours prints as "125:".
		if (horas < 10)
			sHores = sHores + "0";
		sHores = sHores + horas + ":";

		if (minut < 10)
			sMinuts = sMinuts + "0";
		sMinuts = sMinuts + minut + ":";

		if (segons < 10)
			sSegons = sSegons + "0";
		sSegons = sSegons + segons;

		// Milliseconds are always reported as zero
		return sHores + sMinuts + sSegons + ".000";
	}

}
