/*
 * Form screen whose end and layout-refresh hooks both do nothing.
 */
package unnamed;

public class ActionSpot extends FormScreen
{
    public void onEnd()
    {
    }
    
    public void refreshLayout()
    {
    }
}
