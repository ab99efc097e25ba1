/*
 * Label widget registered as "gdtLbl" that wraps its caption inside its bounds and paints it line
 * by line. resolveParent takes the layout, the fixed size and the font value from a NamedInfo.
 * Every caption change and every layout recalculation goes through computeSize, which measures the
 * wrapped text and sets width, height, text height and offsets. A fixed width or height of 0xFFFF
 * means the size comes from the parent's content area instead.
 */
package unnamed;

public class ac extends FormWidget
{

    private int m_offsetX2;
    private int m_offsetY2;
    /**
     * Height of the wrapped caption, capped to the widget height and used to centre the text
     * vertically.
     */
    private int m_textHeight;
    /**
     * Passed to the display's measuring and drawing calls and to getFontLineHeight, and filled
     * from NamedInfo.fontId.
     */
    private int m_maxWidth;

    public ac( final Game caller )
    {
        super( caller );
        this.m_offsetX2 = 0;
        this.m_offsetY2 = 0;
        this.m_textHeight = 0;
        this.m_maxWidth = 0xFFFF;
        setTypeName( "gdtLbl" );
    }

    public final ResultCode resolveParent( final Entity entity )
    {
        // Entities other than NamedInfo get only the base resolution and keep the constructor
        // defaults.
        if( !( entity instanceof NamedInfo ) )
        {
            ResultCode result;
            if( ( result = super.resolveParent( entity ) ).isError() )
            {
                return result;
            }
            return ResultCode.OK;
        }
        else
        {
            final NamedInfo info = ( NamedInfo ) entity;
            ResultCode result;
            if( ( result = super.resolveParent( info ) ).isError() )
            {
                return result;
            }
            type = info.level;
            leftConstraint = info.primary;
            topConstraint = info.secondary;
            xPos = info.xPos;
            this.m_offsetX2 = info.imageId;
            this.m_offsetY2 = info.focusImageId;
            this.m_maxWidth = info.fontId;
            setCaption( info.text );
            recalcConstraints();
            return ResultCode.OK;
        }
    }

    protected final void recalcConstraints()
    {
        super.recalcConstraints();
        computeSize();
    }

    protected final void setStyleFlags( final int n )
    {
        // Here n is a string resource id, and the text it names replaces the caption.
        final String caption = resources.getString( n );
        setCaption( caption );
    }

    protected final void setCaption( final String pText )
    {
        // Bounds are refreshed before and after the change, so both the old and the new text areas
        // are covered.
        refreshBounds();
        super.setCaption( pText );
        computeSize();
        refreshBounds();
    }

    protected final void paintContent( final Rect rcClip, final int alpha )
    {
        if( caption != null && caption.length() > 0 )
        {
            int advance;
            // The text block is centred vertically: a clip height of 40 with m_textHeight 20
            // starts it 10 pixels down.
            int textY = rcClip.origin.y + ( rcClip.size.y - this.m_textHeight ) / 2;
            int start = 0;
            final int length = caption.length();
            // measureTextWidth returns how many characters from start fit in the clip width; a
            // result of 0, as at the end of the caption, ends the loop.
            while( ( advance = display.measureTextWidth( caption, start, rcClip.size.x, this.m_maxWidth ) ) > 0 )
            {
                final String part = caption.substring( start, start + advance );
                display.drawStyledText( part, this.m_maxWidth, rcClip.origin.x, textY, rcClip.size.x, xPos, 0, alpha );
                // Drawing stops once the next line would start below the clip's bottom edge.
                if( ( textY += display.getFontLineHeight( this.m_maxWidth ) ) > rcClip.origin.y + rcClip.size.y )
                {
                    break;
                }
                start += advance;
                // Leading spaces and tabs and one newline are skipped, so a wrapped line does not
                // begin with blanks.
                while( start < length && ( caption.charAt( start ) == ' ' || caption.charAt( start ) == '\t' ) )
                {
                    ++start;
                }
                if( start < length && caption.charAt( start ) == '\n' )
                {
                    ++start;
                }
            }
        }
    }

    private void computeSize()
    {
        width = this.m_offsetX2;
        height = this.m_offsetY2;
        // The free height is the parent's height below topConstraint, or 0x7FFF when the parent
        // has no height or is hidden.
        if( height == 0xFFFF )
        {
            final Rect parentRect = new Rect();
            containerWidget.getContentBounds( parentRect );
            int parentHeight;
            if( ( parentHeight = parentRect.size.y ) == 0 || containerWidget.isHidden() )
            {
                height = 0x7FFF;
            }
            else
            {
                height = parentHeight - topConstraint.value;
            }
        }
        if( width == 0xFFFF )
        {
            final Rect parentRect = new Rect();
            containerWidget.getContentBounds( parentRect );
            // The available width is the space on the anchored side; a centred label takes the
            // narrower side and doubles it. With a parent 200 wide, leftConstraint 60 gives 120,
            // and leftConstraint 150 gives 2 * 50 = 100.
            if( xPos == 2 || ( xPos == 1 && leftConstraint.value < parentRect.size.x / 2 ) )
            {
                width = leftConstraint.value;
            }
            else
            {
                width = parentRect.size.x - leftConstraint.value;
            }
            if( xPos == 1 )
            {
                width <<= 1;
            }
        }
        if( caption != null && caption.length() > 0 )
        {
            final Rect rExtent = new Rect();
            // The available width is the wrap limit; the measured extent then replaces width and
            // sets the text height.
            display.measureWrappedText( caption, this.m_maxWidth, width, rExtent );
            width = rExtent.size.x;
            this.m_textHeight = rExtent.size.y;
        }
        else
        {
            // A null or empty caption collapses the label to zero height.
            height = 0;
            this.m_textHeight = 0;
        }
        // Text taller than the allowed height is cut back to it; with no fixed height, the label
        // then takes the text height.
        if( this.m_textHeight > height )
        {
            this.m_textHeight = height;
        }
        if( this.m_offsetY2 == 0xFFFF )
        {
            height = this.m_textHeight;
        }
        // Anchoring works as in aa: xPos 2 puts the right edge at leftConstraint, xPos 1 the
        // centre, and any other value the left edge.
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

    protected final ResultCode loadVisible( final Preferences rIndex )
    {
        ResultCode code;
        if( ( code = super.loadVisible( rIndex ) ).isError() )
        {
            return code;
        }
        // The caption is read from "m_text" without calling computeSize.
        caption = rIndex.getString( "m_text", caption, null );
        return ResultCode.OK;
    }
}
