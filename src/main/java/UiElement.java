import javax.microedition.lcdui.Graphics;

// a pressable component that draws itself at an anchor point
abstract class UiElement extends Component
{
    public abstract void drawAnchored( Graphics g, int x, int y, int anchor );
}
