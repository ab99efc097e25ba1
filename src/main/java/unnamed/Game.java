package unnamed;

/**
 * Base of every object in the program: a link to its parent, a type code
 * (1 app, 2 board view, 3 frame timer, 6 form host, 9 sound, 14 form manager,
 * 1002 form, 1003-1006 soft keys / panel / gadget, 2003 board, 2004 player,
 * 2005 piece, 2006 search), a type name for the class registry, and static
 * access to the application-wide objects.
 */
public class Game
{
    public static GameApp app;
    public static BoardView view;
    public static Object cacheA, cacheB, cacheC, cacheD, cacheE, cacheF;

    private Game parent;
    private int typeId;
    private String typeName;

    public Game()
    {
    }

    public Game(Game parent)
    {
        this.parent = parent;
    }

    public void attach(Game parent)
    {
        this.parent = parent;
    }

    public final void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    public final int getGadgetType()
    {
        return typeId;
    }

    /** Nearest ancestor (not this object) whose type code is typeId, or null. */
    public final Game getForm(int typeId)
    {
        for (Game g = parent; g != null; g = g.parent)
        {
            if (g.typeId == typeId)
            {
                return g;
            }
        }
        return null;
    }

    public final void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public final String getObjectName()
    {
        return typeName;
    }

    /** Saves (depth 1) or restores (depth 0) this object's state through its loadState hook. */
    public final ResultCode persist(Preferences prefs)
    {
        return loadState(prefs);
    }

    /** The same for the index-th object of a list, in the child node "item-"+index. */
    public final ResultCode persist(Preferences prefs, int index)
    {
        Preferences node = prefs.open(new StringBuffer().append("item-").append(index).toString(), (prefs.getDepth() == 1) ? 2 : 1);
        node.setDepth(prefs.getDepth());
        return persist(node);
    }

    protected ResultCode loadState(Preferences prefs)
    {
        return ResultCode.OK;
    }

    public static FormManager getForms()
    {
        return app.renderer.forms;
    }

    public static Resources getStrings()
    {
        return app.resources;
    }
}
