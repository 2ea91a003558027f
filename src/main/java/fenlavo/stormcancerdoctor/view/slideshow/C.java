/*
 * Holds a single public static int, WITH, which any code can change and which starts at zero.
 */
package fenlavo.stormcancerdoctor.view.slideshow;

public class C {

	public static int WITH;
	
}
