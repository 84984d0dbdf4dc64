/**
 * Holds a rectangle in screen pixels plus either an id and data pair or a Component. When
 * TouchRegions hit-tests a region, the component's index and code take precedence over id and
 * data.
 */
public final class TouchRegion
{
	public int x;
	public int y;
	public int width;
	public int height;

	public int id;
	public int data;

	public Component component;

	public TouchRegion()
	{
		x = 0;
		y = 0;
		width = 0;
		height = 0;
		id = 0;
		data = 0;
	}

	public TouchRegion( int x, int y, int width, int height, int id, int data )
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.id = id;
		this.data = data;
	}

	public TouchRegion( int x, int y, int width, int height, Component component )
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.component = component;
	}
}
