/*
 * Application root that builds the game's subsystems in a fixed order and routes input to the form
 * layer. Both constructors store the instance in Game.app and give it type id 1; the second also
 * keeps the screen handler that getDisplay, getName and isReady read. init first registers widget
 * classes by type name, which lookup later instantiates. It then creates resources, sound, the
 * board view, the decoded "aSCA" cell table, the cell scale, the pointer, the loader and the
 * toolbar button, ticking the optional client throttle between steps. destroy drops these
 * references and the static Game caches. Keys and focus reach the forms only while no client is
 * set.
 */
package unnamed;

public class GameApp extends Game
{

    boolean inited;
    /**
     * Becomes true only when every init step has succeeded.
     */
    boolean ready;
    private boolean m_bActive;
    /**
     * Set by requestExit or by an escape key that no form handled; read through isExitRequested.
     */
    boolean exitRequested;
    boolean stopped;
    private PropertyTable m_props;
    ScreenHandler display;
    /**
     * Optional progress throttle. While it is non-null, init ticks it after each step, and onKey
     * and onFocus do not forward to the forms.
     */
    public Throttle client;
    public SoundController menu;
    public BoardView dialog;
    public Pointer timer;
    public ToolbarButton renderer;
    public Resources resources;
    private Loader m_packageLoader;
    /**
     * Table of 16-bit values decoded from the "aSCA" resource in init; null after destroy.
     */
    public short cellSizes[];
    /**
     * Pixel size of one logical cell on each axis, derived from the canvas size in init and 0
     * until then.
     */
    private int cellWidth;
    private int cellHeight;
    private static Class buttonClass;
    private static Class checkBoxClass;
    private static Class graphicClass;
    private static Class labelClass;
    private static Class scrollTextClass;
    private static Class spinnerClass;
    /**
     * Widget classes are resolved once and cached in these static fields, shared by all instances.
     */
    private static Class tableClass;

    public GameApp( Game caller )
    {
        super( caller );
        app = this;
        inited = false;
        ready = false;
        m_bActive = false;
        exitRequested = false;
        m_props = new PropertyTable();
        setTypeId( 1 );
        configure( 5 );
    }

    public GameApp( ScreenHandler root )
    {
        super( null );
        app = this;
        inited = false;
        ready = false;
        m_bActive = false;
        exitRequested = false;
        m_props = new PropertyTable();
        setTypeId( 1 );
        display = root;
        configure( 5 );
    }

    public ResultCode init()
    {
        if( client != null )
        {
            client.addElapsed( 9 );
        }
        ResultCode code;
        // A failing step returns its code at once, leaving the later fields null and ready false.
        if( ( code = registerGdtClasses() ).isError() )
        {
            return code;
        }
        resources = new Resources( this );
        if( ( code = ResultCode.OK ).isError() )
        {
            return code;
        }
        if( client != null )
        {
            client.tick();
        }
        if( client != null )
        {
            client.tick();
        }
        menu = new SoundController( this );
        if( ( code = menu.initialize() ).isError() )
        {
            return code;
        }
        if( client != null )
        {
            client.tick();
        }
        dialog = new BoardView( this );
        // The board view must exist before the cell scale is derived from its canvas size further
        // down.
        if( ( code = dialog.resolveTarget( getLayouts() ) ).isError() )
        {
            return code;
        }
        if( client != null )
        {
            client.tick();
        }
        SoundData data;
        short[] array;
        if( ( data = resources.entries.findEntry( "aSCA", 1 ) ) == null )
        {
            array = null;
        }
        else
        {
            // Two bytes make one value, so an odd trailing byte is ignored.
            array = new short[data.data.length / 2];
            // each entry is stored as a big-endian 16-bit value
            for( int i = 0; i < array.length; ++i )
            {
                // The & 0xFF masks keep a negative byte from sign-extending into the high bits;
                // bytes 0x01, 0x2C give 300.
                array[i] = ( short )( ( ( data.data[i << 1] & 0xFF ) << 8 ) | ( data.data[( i << 1 ) + 1] & 0xFF ) );
            }
        }
        cellSizes = array;
        // A missing table aborts init with NO_SUCH_RESOURCE.
        if( cellSizes == null )
        {
            return ResultCode.NO_SUCH_RESOURCE;
        }
        if( client != null )
        {
            client.getPrimary();
            client.tick();
        }
        // scaleX and scaleY multiply by these sizes and unscaleX and unscaleY divide by them, so
        // no scaling call should run before this point; an unscale call with a size of 0 throws
        // ArithmeticException.
        cellWidth = ArchiveFactory.computeCellSize( dialog.getCanvasWidth() );
        cellHeight = ArchiveFactory.computeCellSize( dialog.getCanvasHeight() );
        timer = new Pointer( this );
        if( client != null )
        {
            client.tick();
        }
        m_packageLoader = new Loader( this );
        if( ( code = ResultCode.OK ).isError() )
        {
            return code;
        }
        if( client != null )
        {
            client.tick();
        }
        renderer = new ToolbarButton( this );
        // The toolbar button owns the FormManager that onKey and onFocus drive.
        renderer.forms = new FormManager( renderer );
        if( ( code = ResultCode.OK ).isError() )
        {
            return code;
        }
        if( client != null )
        {
            client.tick();
        }
        ready = true;
        return ResultCode.OK;
    }

    public ResultCode destroy()
    {
        // Teardown runs in the order menu, renderer, resources, then the rest, with a client tick
        // after each of the first three.
        if( menu != null )
        {
            menu = null;
        }
        if( client != null )
        {
            client.tick();
        }
        if( renderer != null )
        {
            final ToolbarButton pScreen = renderer;
            ResultCode retCode = ResultCode.OK;
            renderer = null;
        }
        if( client != null )
        {
            client.tick();
        }
        if( resources != null )
        {
            Resources pObj = resources;
            // Music is released and an empty package list is swapped in before the resources
            // reference is dropped.
            ResourceStore.releaseMusic();
            pObj.m_packages = new MoveList();
            ResultCode retCode = ResultCode.OK;
            resources = null;
        }
        if( client != null )
        {
            client.tick();
        }
        dialog = null;
        timer = null;
        m_packageLoader = null;
        cellSizes = null;
        // These caches are static fields of Game, so they would outlive this instance unless
        // cleared here.
        Game.cacheA = null;
        Game.cacheB = null;
        Game.cacheC = null;
        Game.cacheD = null;
        Game.cacheE = null;
        Game.cacheF = null;
        return ResultCode.OK;
    }

    public Target[] getLayouts()
    {
        // Empty by default; init passes this array to BoardView.resolveTarget, so overriding it
        // supplies layouts.
        return new Target[0];
    }

    public ResultCode onActivate()
    {
        return ResultCode.OK;
    }

    public final ResultCode onKey( final char key )
    {
        if( client == null )
        {
            boolean np = false;
            // np marks the listed key codes for handleKey; every other key is passed with np
            // false.
            if( key == '\ue001' || key == '\ue002' || key == '\ue003' || key == '\ue004' || key == '\r' || key == '\t' || key == '\ufffd' || key == '\ue006' || key == '\ue007' || key == '\ufffd' || key == '\ufffd' || key == '\u0010' )
            {
                np = true;
            }
            if( renderer != null )
            {
                final ToolbarButton pScreen = renderer;
                final boolean np2 = np;
                int shifted = 0;
                final char k = key;
                Game game = pScreen;
                ResultCode result;
                // An escape key that no form handled sets exitRequested on the GameApp returned by
                // getForm( 1 ) and is reported as HANDLED.
                if( ( result = pScreen.forms.handleKey( k, 0, np2 ) ) == ResultCode.IGNORED && k == '\u001b' )
                {
                    ( ( GameApp )game.getForm( 1 ) ).exitRequested = true;
                    result = ResultCode.HANDLED;
                }
                return result;
            }
        }
        return ResultCode.IGNORED;
    }

    public ResultCode onFocus( boolean focused )
    {
        // Losing focus releases the sound controller.
        if( !focused )
        {
            boolean y = false;
            GameApp obj = this;
            if( menu != null )
            {
                SoundController pEngine = menu;
                boolean focusing = false;
                SoundController pQuery = pEngine;
                if( !focusing )
                {
                    pQuery.release();
                }
                ResultCode result = ResultCode.OK;
            }
            ResultCode result = ResultCode.OK;
        }
        // Focus changes reach the forms only when no client is running and a FormManager exists.
        if( client == null && renderer != null )
        {
            ToolbarButton pScreen = renderer;
            final boolean np = focused;
            ToolbarButton c = pScreen;
            if( pScreen.forms != null )
            {
                c.forms.setFocused( np );
            }
        }
        // Returns IGNORED in every case.
        return ResultCode.IGNORED;
    }

    public final void requestExit()
    {
        exitRequested = true;
    }

    public final boolean isExitRequested()
    {
        return exitRequested;
    }

    private void configure( int nResID )
    {
        ( ( GameMidlet )display ).setSelectedIndex( 5 );
    }

    public final boolean registerClass( String pTypeName, Class pClass )
    {
        PropertyTable props = m_props;
        final Class pPtr = pClass;
        final String pKey = pTypeName;
        PropertyTable props2 = props;
        props2.entries.put( pKey, pPtr );
        return true;
    }

    /**
     * Each call creates a new instance through the no-argument constructor; any Exception raised
     * while fetching, casting or constructing makes the result null.
     */
    public final Object lookup( String pKey )
    {
        try
        {
            return ( ( Class )m_props.get( pKey ) ).newInstance();
        }
        catch( Exception ex )
        {
            return null;
        }
    }

    protected ResultCode registerGdtClasses()
    {
        // Each class is loaded on first use and cached in its static field, so later calls reuse
        // it.
        registerClass( "gdtButton", ( ( GameApp.buttonClass == null ) ? ( GameApp.buttonClass = loadClass( "unnamed.ShapeWidget" ) ) : GameApp.buttonClass ) );
        registerClass( "gdtChkBox", ( ( GameApp.checkBoxClass == null ) ? ( GameApp.checkBoxClass = loadClass( "unnamed.ProgressWidget" ) ) : GameApp.checkBoxClass ) );
        registerClass( "gdtGrphc", ( ( GameApp.graphicClass == null ) ? ( GameApp.graphicClass = loadClass( "unnamed.aa" ) ) : GameApp.graphicClass ) );
        registerClass( "gdtLbl", ( ( GameApp.labelClass == null ) ? ( GameApp.labelClass = loadClass( "unnamed.ac" ) ) : GameApp.labelClass ) );
        registerClass( "gdtSclTxt", ( ( GameApp.scrollTextClass == null ) ? ( GameApp.scrollTextClass = loadClass( "unnamed.TextBoxWidget" ) ) : GameApp.scrollTextClass ) );
        registerClass( "gdtSpinner", ( ( GameApp.spinnerClass == null ) ? ( GameApp.spinnerClass = loadClass( "unnamed.ListSpinner" ) ) : GameApp.spinnerClass ) );
        registerClass( "gdtTable", ( ( GameApp.tableClass == null ) ? ( GameApp.tableClass = loadClass( "unnamed.ListPanel" ) ) : GameApp.tableClass ) );
        return ResultCode.OK;
    }

    public final ScreenHandler getDisplay()
    {
        return display;
    }

    /**
     * Logical-to-pixel scaling: with cellWidth 3, 10 maps to 30, and unscaleX( 31 ) gives 10
     * because integer division truncates.
     */
    public final int scaleX( int x )
    {
        return x * cellWidth;
    }

    public final int unscaleX( int x )
    {
        return x / cellWidth;
    }

    public final int scaleY( int y )
    {
        return y * cellHeight;
    }

    public final int unscaleY( int y )
    {
        return y / cellHeight;
    }

    public final String getName()
    {
        return ( ( GameMidlet )display ).getSettingsName();
    }

    public final boolean isReady()
    {
        return ( ( GameMidlet )display ).hasPointerEvents();
    }

    /**
     * A missing class becomes NoClassDefFoundError, which is an Error rather than a ResultCode, so
     * registerGdtClasses reports OK whenever it returns.
     */
    private static Class loadClass( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch( ClassNotFoundException ex )
        {
            throw new NoClassDefFoundError( ex.getMessage() );
        }
    }

}
