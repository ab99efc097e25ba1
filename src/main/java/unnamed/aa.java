package unnamed;

public class aa extends FormWidget
{

    private int m_colorKey;
    private int m_colorTint;
    private int m_alpha;

    public aa( final Game caller )
    {
        super( caller );
        setTypeName( "gdtGrphc" );
        m_styleFlags = 0xFFFF;
        this.m_colorKey = 0xFFFF;
        this.m_colorTint = 0xFFFF;
        this.m_alpha = 255;
    }

    public final ResultCode resolveParent( final Entity v )
    {
        final Tile pEntity = ( Tile ) v;
        ResultCode code;
        if( ( code = super.resolveParent( pEntity ) ).isError() )
        {
            return code;
        }
        containerWidget = pEntity.level;
        leftConstraint = pEntity.primary;
        topConstraint = pEntity.secondary;
        xPos = pEntity.xPos;
        yPos = pEntity.yPos;
        zPos = pEntity.zPos;
        rank = pEntity.rank;
        childIds[0] = pEntity.bounds[0];
        childIds[1] = pEntity.bounds[1];
        childIds[2] = pEntity.bounds[2];
        childIds[3] = pEntity.bounds[3];
        m_styleFlags = pEntity.left;
        m_alpha = pEntity.top;
        this.m_colorKey = pEntity.right;
        this.m_colorTint = pEntity.bottom;
        recalcConstraints();
        return ResultCode.OK;
    }

    protected final void recalcConstraints()
    {
        super.recalcConstraints();
        if( m_styleFlags != 0xFFFF )
        {
            width = this.m_colorKey;
            if( width == 0xFFFF )
            {
                width = BoardView.getEntryWidth( m_styleFlags );
            }
            height = this.m_colorTint;
            if( height == 0xFFFF )
            {
                height = BoardView.getEntryHeight( m_styleFlags );
            }
        }
        if( xPos == 2 )
        {
            offsetX = leftConstraint.value - width;
        }
        else if( xPos == 1 )
        {
            offsetX = leftConstraint.value - width / 2;
        }
        else
        {
            offsetX = leftConstraint.value;
        }
        offsetY = topConstraint.value;
    }

    protected final void setStyleFlags( final int n )
    {
        refreshBounds();
        m_styleFlags = n;
        recalcConstraints();
        refreshBounds();
    }

    protected final void paintContent( final Rect rcClip, final int alpha )
    {
        if( isInside() && m_styleFlags != 0xFFFF )
        {
            final int imageWidth = BoardView.getEntryWidth( m_styleFlags );
            final int imageHeight = BoardView.getEntryHeight( m_styleFlags );
            final int x = rcClip.origin.first + ( width - imageWidth ) / 2;
            final int y = rcClip.origin.second + ( height - imageHeight ) / 2;
            int sAlpha;
            if( ( sAlpha = this.m_alpha - ( 255 - alpha ) ) < 0 )
            {
                sAlpha = 0;
            }
            if( sAlpha > 255 )
            {
                sAlpha = 255;
            }
            display.drawEntryAt( m_styleFlags, x, y, 0, sAlpha );
        }
    }

    protected final ResultCode loadVisible( final Preferences rIndex )
    {
        ResultCode code;
        if( ( code = super.loadVisible( rIndex ) ).isError() )
        {
            return code;
        }
        m_styleFlags = rIndex.getInt( "m_value", m_styleFlags, 0xFFFF );
        return ResultCode.OK;
    }
}
