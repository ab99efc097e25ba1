/*
 * Widget registered as "gdtGrphc" that draws one board-view entry, chosen by styleFlags, centred
 * in its bounds with a combined alpha. Its layout comes either from a Tile through resolveParent
 * or from saved preferences through loadVisible. recalcConstraints turns that layout into width,
 * height and offsets. In styleFlags, 0xFFFF means no entry; in the fixed size fields it means use
 * the entry's own size.
 */
package unnamed;

public class aa extends FormWidget
{

    private int m_fixedWidth;
    private int m_fixedHeight;
    private int m_alpha;

    public aa( final Game caller )
    {
        super( caller );
        setTypeName( "gdtGrphc" );
        styleFlags = 0xFFFF;
        this.m_fixedWidth = 0xFFFF;
        this.m_fixedHeight = 0xFFFF;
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
        // Position, anchor and the four child ids are copied from the tile before sizing, because
        // recalcConstraints reads them.
        type = pEntity.level;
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
        styleFlags = pEntity.sourceId;
        m_alpha = pEntity.mode;
        this.m_fixedWidth = pEntity.imageId;
        this.m_fixedHeight = pEntity.frameImageId;
        recalcConstraints();
        return ResultCode.OK;
    }

    protected final void recalcConstraints()
    {
        super.recalcConstraints();
        if( styleFlags != 0xFFFF )
        {
            width = this.m_fixedWidth;
            if( width == 0xFFFF )
            {
                width = BoardView.getEntryWidth( styleFlags );
            }
            height = this.m_fixedHeight;
            if( height == 0xFFFF )
            {
                height = BoardView.getEntryHeight( styleFlags );
            }
        }
        // xPos 2 anchors the right edge at leftConstraint, xPos 1 the centre, and any other value
        // the left edge. With leftConstraint 100 and width 40 the offsets are 60, 80 and 100.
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
        // Bounds are refreshed both before and after the change, so both the old and the new area
        // are covered.
        refreshBounds();
        styleFlags = n;
        recalcConstraints();
        refreshBounds();
    }

    protected final void paintContent( final Rect rcClip, final int alpha )
    {
        if( isInside() && styleFlags != 0xFFFF )
        {
            final int imageWidth = BoardView.getEntryWidth( styleFlags );
            final int imageHeight = BoardView.getEntryHeight( styleFlags );
            // The entry is centred in the widget whether it is smaller or larger; width 50 with an
            // image 30 wide puts it 10 pixels in.
            final int x = rcClip.origin.x + ( width - imageWidth ) / 2;
            final int y = rcClip.origin.y + ( height - imageHeight ) / 2;
            int sAlpha;
            // The parent alpha lowers the widget's own: m_alpha 200 with alpha 128 gives 200 - 127
            // = 73, which is then clamped to 0..255.
            if( ( sAlpha = this.m_alpha - ( 255 - alpha ) ) < 0 )
            {
                sAlpha = 0;
            }
            if( sAlpha > 255 )
            {
                sAlpha = 255;
            }
            display.drawEntryAt( styleFlags, x, y, 0, sAlpha );
        }
    }

    protected final ResultCode loadVisible( final Preferences rIndex )
    {
        ResultCode code;
        if( ( code = super.loadVisible( rIndex ) ).isError() )
        {
            return code;
        }
        styleFlags = rIndex.getInt( "m_value", styleFlags, 0xFFFF );
        return ResultCode.OK;
    }
}
