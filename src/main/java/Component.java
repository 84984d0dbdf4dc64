// base of the pressable UI components
class Component
{
    /**
     * TouchRegions.hitId reports index as the hit id and code as the hit value when a region holds
     * this component.
     */
    protected int code;
    protected int index;
    protected boolean visible;
    protected boolean held; // set by press(), cleared by release()

    public final boolean isVisible()
    {
        return visible;
    }

    public final void show( boolean show )
    {
        this.visible = show;
    }
    
    public final int getCode()
    {
        return code;
    }

    public final int getIndex()
    {
        return index;
    }

    /**
     * TouchRegions.hitComponent presses a component, and TouchRegions.updateAll releases every
     * component in its list.
     */
    public final void press()
    {
        held = true;
    }

    public final void release()
    {
        held = false;
    }

    public final boolean isHeld()
    {
        return held;
    }
}
