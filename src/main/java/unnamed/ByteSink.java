/*
 * Accepts byte arrays through write and discards them, keeping no state.
 */
package unnamed;

public class ByteSink
{
	public void write(byte[] b)
	{
	}
}
