package unnamed;

public class GameApp extends Game
{

    boolean m_bInited;
    boolean m_bReady;
    private boolean m_bActive;
    boolean m_bExiting;
    private PropertyTable m_props;
    ScreenHandler m_screen;
    public Throttle m_pCore;
    public SoundController m_menuEngine;
    public BoardView m_renderEngine;
    public Pointer m_input;
    public ToolbarButton m_gdtManager;
    public Resources m_res;
    private Loader m_packageLoader;
    public short cellSizes[];
    private int cellWidth;
    private int cellHeight;
    private static Class buttonClass;
    private static Class checkBoxClass;
    private static Class graphicClass;
    private static Class labelClass;
    private static Class scrollTextClass;
    private static Class spinnerClass;
    private static Class tableClass;

    public GameApp( Game caller )
    {
        super( caller );
        m_bInited = false;
        m_bReady = false;
        m_bActive = false;
        m_bExiting = false;
        m_props = new PropertyTable();
        setMode( 1 );
        configure( 5 );
    }

    public GameApp( ScreenHandler root )
    {
        super( null );
        m_bInited = false;
        m_bReady = false;
        m_bActive = false;
        m_bExiting = false;
        m_props = new PropertyTable();
        setMode( 1 );
        m_screen = root;
        configure( 5 );
    }

    public StatusCode init()
    {
        if( m_pCore != null )
        {
            m_pCore.addElapsed( 9 );
        }
        StatusCode code;
        if( ( code = registerGdtClasses() ).isError() )
        {
            return code;
        }
        m_res = new Resources( this );
        if( ( code = StatusCode.OK ).isError() )
        {
            return code;
        }
        if( m_pCore != null )
        {
            m_pCore.tick();
        }
        if( m_pCore != null )
        {
            m_pCore.tick();
        }
        m_menuEngine = new SoundController( this );
        if( ( code = m_menuEngine.initialize() ).isError() )
        {
            return code;
        }
        if( m_pCore != null )
        {
            m_pCore.tick();
        }
        m_renderEngine = new BoardView( this );
        if( ( code = m_renderEngine.resolveTarget( getLayouts() ) ).isError() )
        {
            return code;
        }
        if( m_pCore != null )
        {
            m_pCore.tick();
        }
        SoundData data;
        short[] array;
        if( ( data = m_res.m_store.loadData( "aSCA", 1 ) ) == null )
        {
            array = null;
        }
        else
        {
            array = new short[data.bytes.length / 2];
            // each entry is stored as a big-endian 16-bit value
            for( int i = 0; i < array.length; ++i )
            {
                array[i] = ( short )( ( ( data.bytes[i << 1] & 0xFF ) << 8 ) | ( data.bytes[( i << 1 ) + 1] & 0xFF ) );
            }
        }
        cellSizes = array;
        if( cellSizes == null )
        {
            return StatusCode.NO_SUCH_RESOURCE;
        }
        if( m_pCore != null )
        {
            m_pCore.getPrimary();
            m_pCore.tick();
        }
        cellWidth = ArchiveFactory.computeCellSize( m_renderEngine.getCanvasWidth() );
        cellHeight = ArchiveFactory.computeCellSize( m_renderEngine.getCanvasHeight() );
        m_input = new Pointer( this );
        if( m_pCore != null )
        {
            m_pCore.tick();
        }
        m_packageLoader = new Loader( this );
        if( ( code = StatusCode.OK ).isError() )
        {
            return code;
        }
        if( m_pCore != null )
        {
            m_pCore.tick();
        }
        m_gdtManager = new ToolbarButton( this );
        m_gdtManager.formManager = new FormManager( m_gdtManager );
        if( ( code = StatusCode.OK ).isError() )
        {
            return code;
        }
        if( m_pCore != null )
        {
            m_pCore.tick();
        }
        m_bReady = true;
        return StatusCode.OK;
    }

    public StatusCode destroy()
    {
        if( m_menuEngine != null )
        {
            m_menuEngine = null;
        }
        if( m_pCore != null )
        {
            m_pCore.tick();
        }
        if( m_gdtManager != null )
        {
            final ToolbarButton pScreen = m_gdtManager;
            StatusCode retCode = StatusCode.OK;
            m_gdtManager = null;
        }
        if( m_pCore != null )
        {
            m_pCore.tick();
        }
        if( m_res != null )
        {
            Resources pObj = m_res;
            ResourceStore.releaseMusic();
            pObj.m_packages = new MoveList();
            StatusCode retCode = StatusCode.OK;
            m_res = null;
        }
        if( m_pCore != null )
        {
            m_pCore.tick();
        }
        m_renderEngine = null;
        m_input = null;
        m_packageLoader = null;
        cellSizes = null;
        Game.cacheA = null;
        Game.cacheB = null;
        Game.cacheC = null;
        Game.cacheD = null;
        Game.cacheE = null;
        Game.cacheF = null;
        return StatusCode.OK;
    }

    public Layout[] getLayouts()
    {
        return new Layout[0];
    }

    public StatusCode onActivate()
    {
        return StatusCode.OK;
    }

    public final StatusCode onKey( final char key )
    {
        if( m_pCore == null )
        {
            boolean np = false;
            if( key == '\ue001' || key == '\ue002' || key == '\ue003' || key == '\ue004' || key == '\r' || key == '\t' || key == '\ufffd' || key == '\ue006' || key == '\ue007' || key == '\ufffd' || key == '\ufffd' || key == '\u0010' )
            {
                np = true;
            }
            if( m_gdtManager != null )
            {
                final ToolbarButton pScreen = m_gdtManager;
                final boolean np2 = np;
                int shifted = 0;
                final char k = key;
                Game game = pScreen;
                StatusCode result;
                if( ( result = pScreen.formManager.handleKey( k, 0, np2 ) ) == StatusCode.IGNORED && k == '\u001b' )
                {
                    ( ( GameApp )game.getGame( 1 ) ).m_bExiting = true;
                    result = StatusCode.HANDLED;
                }
                return result;
            }
        }
        return StatusCode.IGNORED;
    }

    public final StatusCode onFocus( boolean focused )
    {
        if( !focused )
        {
            boolean y = false;
            GameApp obj = this;
            if( m_menuEngine != null )
            {
                SoundController pEngine = m_menuEngine;
                boolean focusing = false;
                SoundController pQuery = pEngine;
                if( !focusing )
                {
                    pQuery.release();
                }
                StatusCode result = StatusCode.OK;
            }
            StatusCode result = StatusCode.OK;
        }
        if( m_pCore == null && m_gdtManager != null )
        {
            ToolbarButton pScreen = m_gdtManager;
            final boolean np = focused;
            ToolbarButton c = pScreen;
            if( pScreen.formManager != null )
            {
                c.formManager.setFocused( np );
            }
        }
        return StatusCode.IGNORED;
    }

    public final void requestExit()
    {
        m_bExiting = true;
    }

    public final boolean isExitRequested()
    {
        return m_bExiting;
    }

    private void configure( int nResID )
    {
        ( ( GameMidlet )m_screen ).setSelectedIndex( 5 );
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

    public final Object lookup( String pKey )
    {
        return m_props.get( pKey );
    }

    protected StatusCode registerGdtClasses()
    {
        registerClass( "gdtButton", ( ( GameApp.buttonClass == null ) ? ( GameApp.buttonClass = loadClass( "y" ) ) : GameApp.buttonClass ) );
        registerClass( "gdtChkBox", ( ( GameApp.checkBoxClass == null ) ? ( GameApp.checkBoxClass = loadClass( "z" ) ) : GameApp.checkBoxClass ) );
        registerClass( "gdtGrphc", ( ( GameApp.graphicClass == null ) ? ( GameApp.graphicClass = loadClass( "aa" ) ) : GameApp.graphicClass ) );
        registerClass( "gdtLbl", ( ( GameApp.labelClass == null ) ? ( GameApp.labelClass = loadClass( "ac" ) ) : GameApp.labelClass ) );
        registerClass( "gdtSclTxt", ( ( GameApp.scrollTextClass == null ) ? ( GameApp.scrollTextClass = loadClass( "ad" ) ) : GameApp.scrollTextClass ) );
        registerClass( "gdtSpinner", ( ( GameApp.spinnerClass == null ) ? ( GameApp.spinnerClass = loadClass( "ae" ) ) : GameApp.spinnerClass ) );
        registerClass( "gdtTable", ( ( GameApp.tableClass == null ) ? ( GameApp.tableClass = loadClass( "af" ) ) : GameApp.tableClass ) );
        return StatusCode.OK;
    }

    public final ScreenHandler getDisplay()
    {
        return m_screen;
    }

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
        return ( ( GameMidlet )m_screen ).getSettingsName();
    }

    public final boolean isReady()
    {
        return ( ( GameMidlet )m_screen ).hasPointerEvents2();
    }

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
