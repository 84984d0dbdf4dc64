/*
 * Keeps one static list of touch rectangles and maps pointer positions to them. Regions are added
 * by the caller, hit-tested from the newest back so that later regions win where they overlap, and
 * removed all at once by clear. hitId records the matched id and value for getLastId and
 * getLastValue; hitComponent presses a component, and updateAll releases them all.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TouchRegions
{
	private static Vector regions;

	private static int lastId = -1;
	private static int lastValue = -1;

	public static int hitId( int pointerX, int pointerY )
	{
		if( regions != null )
		{
			for( int i = regions.size() - 1; i >= 0; --i )
			{
				TouchRegion region = (TouchRegion) regions.elementAt( i );

				// Edges are exclusive: a region at x 10 with width 20 matches only x 11 through
				// 29.
				if( pointerX > region.x && pointerX < ( region.x + region.width ) &&
					pointerY > region.y && pointerY < ( region.y + region.height ) )
				{
					// take id and value from the component if the region has one
					if( region.component != null )
					{
						lastId = region.component.getIndex();
						lastValue = region.component.getCode();
					}
					else
					{
						lastId = region.id;
						lastValue = region.data;
					}
					return lastId;
				}
			}
		}
		// A miss sets both the stored id and value to -1.
		lastId = -1;
		lastValue = -1;

		return lastId;
	}

	public static Component hitComponent( int pointerX, int pointerY )
	{
		if( regions != null )
		{
			for( int i = regions.size() - 1; i >= 0; --i )
			{
				TouchRegion region = (TouchRegion) regions.elementAt( i );
				
				if( pointerX > region.x && pointerX < ( region.x + region.width ) &&
					pointerY > region.y && pointerY < ( region.y + region.height ) )
				{
					// A region without a component is skipped, and the search continues to older
					// regions beneath it.
					if( region.component != null )
					{
						region.component.press();
						return region.component;
					}
				}
			}
		}
		return null;
	}

	public static void updateAll()
	{
		if( regions != null )
		{
			TouchRegion region;

			for( int i = regions.size() - 1; i >= 0; --i )
			{
				region = (TouchRegion) regions.elementAt( i );
				if( region.component != null )
				{
					region.component.release();
				}
			}
		}
	}

	public static int getLastId()
	{
		return lastId;
	}

	public static int getLastValue()
	{
		return lastValue;
	}

	public static void clear()
	{
		if( regions != null )
		{
			regions.removeAllElements();
		}
		lastId = -1;
		lastValue = -1;
	}

	public static void addRegion( final int x, final int y, final int w, final int h, final Component component )
	{
		TouchRegion region = new TouchRegion( x, y, w, h, component );
		if( regions == null )
		{
			regions = new Vector();
		}
		regions.addElement( region );
	}

	/**
	 * Converts the anchor point to a top-left corner. For HCENTER | BOTTOM at (120, 300) with size
	 * 40 by 20, the stored corner is (100, 280).
	 */
	public static void addAlignedRegion( int x, int y, final int w, final int h, final int anchor, final int id, final int data )
	{
		if( ( anchor & Graphics.VCENTER ) != 0 )
		{
			y -= ( h >> 1 );
		}
		else if( ( anchor & Graphics.BOTTOM ) != 0 )
		{
			y -= h;
		}

		if( ( anchor & Graphics.HCENTER ) != 0 )
		{
			x -= ( w >> 1 );
		}
		else if( ( anchor & Graphics.RIGHT ) != 0 )
		{
			x -= w;
		}

		TouchRegion region = new TouchRegion( x, y, w, h, id, data );
		if( regions == null )
		{
			regions = new Vector();
		}
		regions.addElement( region );
	}
}
