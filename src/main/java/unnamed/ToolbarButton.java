/*
 * Game node with type ID 6 and an empty FormManager reference.
 */
package unnamed;

public final class ToolbarButton extends Game
{
    public FormManager forms;
    
    public ToolbarButton(Game parent)
    {
        super(parent);
        forms=null;
        setTypeId(6);
    }
    
}
