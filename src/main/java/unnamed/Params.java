/*
 * Groups five public int fields with no behavior; fifth starts explicitly at zero.
 */
package unnamed;

public final class Params {
	public int first, second, third, fourth;
	public int fifth = 0;
	
}
