package unnamed;

public final class ToolbarButton extends Game
{
    public FormManager manager;
    
    public ToolbarButton(Game parent)
    {
        super(parent);
        manager=null;
        setType(6);
    }
    
}
