import java.util.Vector;

public final class ItemList
{
    public Vector items = new Vector();
    
    /**
     * 对 items 列表执行添加值的操作
     * 
     */
    public final void add(RegionListener value) {
        if (items == null)
            items = new Vector();
        items.addElement(value);
    }
}
