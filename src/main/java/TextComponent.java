final class TextComponent extends Component
{
    private String label;

    public TextComponent( String label, int code, int index )
    {
        this.index = index;
        this.code = code;
        this.label = label;
        this.visible = true;
        this.held = false;
    }

	/**
	 * @return the label
	 */
	public final String getLabel()
	{
		return this.label;
	}

	/**
	 * @param label the label to set
	 */
	public final void setLabel( String label )
	{
		this.label = label;
	}
}
