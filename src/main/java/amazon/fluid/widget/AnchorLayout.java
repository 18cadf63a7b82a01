/*
 * Lays out children that each pin themselves to the left, middle or right and to the top, middle
 * or bottom of the padded area, offset by margins, so children can overlap like layers. Layout
 * params come from XML attributes, a theme style attribute or explicit alignments, and any other
 * params are converted through the copy constructor. onMeasure sizes the layout to the largest
 * child plus margins and padding, then re-measures MATCH_PARENT children that got an UNSPECIFIED
 * spec against that size. onLayout places each non-GONE child from its measured size and alignment
 * alone, so siblings never push each other.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import java.util.HashSet;

public class AnchorLayout extends ViewGroup {
    
    /**
     * Margins plus one horizontal and one vertical alignment, LEFT and TOP unless set otherwise.
     */
    public static final class LayoutParams extends ViewGroup.MarginLayoutParams
    {
        public enum Horizontal {LEFT, MIDDLE, RIGHT};
        public enum Vertical {TOP, MIDDLE, BOTTOM};
        
        private final static Horizontal DEFAULT_HORIZONTAL_ALIGN = Horizontal.LEFT;
        private final static Vertical DEFAULT_VERTICAL_ALIGN = Vertical.TOP;
        
        @ViewDebug.ExportedProperty(category = "layout")
        public Horizontal mHorizontalAlign = DEFAULT_HORIZONTAL_ALIGN;
        @ViewDebug.ExportedProperty(category = "layout")
        public Vertical mVerticalAlign = DEFAULT_VERTICAL_ALIGN;
        
        /**
         * Null alignments are stored as given and make onLayout throw when it reaches this child.
         */
        public LayoutParams(Horizontal horizontalAlign, Vertical verticalAlign) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            mHorizontalAlign = horizontalAlign;
            mVerticalAlign = verticalAlign;
        }
        /**
         * With no AttributeSet, every value comes from the style named by the theme attribute
         * defAttrResourceId, or from the defaults passed to the getters when the theme gives none.
         */
        public LayoutParams(Context context, int defAttrResourceId) {
            super(WRAP_CONTENT, WRAP_CONTENT);    
            loadFromStyle(context, null, defAttrResourceId);
        }
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            loadFromStyle(c, attrs, 0);
        }

        /**
         * Only the base params are copied; the alignments keep their LEFT and TOP defaults.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
        
        @TargetApi(17)
        private void  loadFromStyle(Context c, AttributeSet attrs, int defStyleAttr)
        {
            // Values resolve from the XML attributes first, then the style referenced by
            // defStyleAttr when it is non-zero.
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.f_AnchorLayout, defStyleAttr, 0);
            try {
                width = a.getLayoutDimension(R.styleable.f_AnchorLayout_android_layout_width, WRAP_CONTENT);
                height = a.getLayoutDimension(R.styleable.f_AnchorLayout_android_layout_height, WRAP_CONTENT);
                
                leftMargin = a.getDimensionPixelSize(R.styleable.f_AnchorLayout_android_layout_marginLeft, 0);
                topMargin = a.getDimensionPixelSize(R.styleable.f_AnchorLayout_android_layout_marginTop, 0);
                rightMargin = a.getDimensionPixelSize(R.styleable.f_AnchorLayout_android_layout_marginRight, 0);
                bottomMargin = a.getDimensionPixelSize(R.styleable.f_AnchorLayout_android_layout_marginBottom, 0);
                
                if(Build.VERSION.SDK_INT >= 17) {
                    // -1 marks an absent attribute, so start and end margins are set only when
                    // given; otherwise the left and right margins read above stand alone.
                    int startMargin = a.getDimensionPixelSize(R.styleable.f_AnchorLayout_android_layout_marginStart, -1);
                    if(startMargin != -1)
                        setMarginStart(startMargin);
                    int endMargin = a.getDimensionPixelSize(R.styleable.f_AnchorLayout_android_layout_marginEnd, -1);
                    if(endMargin != -1)
                        setMarginEnd(endMargin);
                }
                
                // The attribute's integer indexes the enum in declaration order, so 0 gives LEFT
                // (or TOP) and 2 gives RIGHT (or BOTTOM); 0 is used when the attribute is absent.
                mHorizontalAlign = Horizontal.values()[a.getInt(R.styleable.f_AnchorLayout_f_layout_horizontalAlignment, 0)];
                mVerticalAlign = Vertical.values()[a.getInt(R.styleable.f_AnchorLayout_f_layout_verticalAlignment, 0)];
                
            } finally {
                // In finally so the TypedArray is recycled even when a lookup or the enum indexing
                // throws.
                a.recycle();
            }
        }
    }
    
    /**
     * Children needing a second measure pass; filled and emptied within each onMeasure call.
     */
    private HashSet<View>  mReMeasure = new HashSet<View>();
    
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.Horizontal.LEFT, LayoutParams.Vertical.TOP);
    }
    @Override
    public ViewGroup.LayoutParams generateLayoutParams (AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public AnchorLayout(Context context) {
        this(context, null);
    }
    public AnchorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public AnchorLayout(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        
        // Lets children drawn into the padding, for example with negative margins, show there
        // instead of being cut at the padding edge.
        setClipToPadding(false);
        // The layout draws nothing itself, only its children.
        setWillNotDraw(true);
    }
    
    // Touch handling and pressed state is handled by the children so have this method return false
    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        
        int maxWidth = 0;
        int maxHeight = 0;
        int childState = 0;

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        
        for (int indx = 0; indx < count; indx++) {
            final View child = getChildAt(indx);       
            
            if (child.getVisibility() != GONE) {
                
                // Each child is measured against this layout's own specs with the padding and the
                // child's margins taken off, so under EXACTLY a MATCH_PARENT child fills the
                // padded area.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                
                final LayoutParams params = (LayoutParams) child.getLayoutParams();
                
                // A child measured 100x40 with left and right margins of 10 counts as 120 wide; a
                // sibling 60x80 with no margins then gives maxWidth 120 and maxHeight 80.
                int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
                
                maxWidth = Math.max(maxWidth, childWidth);
                maxHeight = Math.max(maxHeight, childHeight);
                
                childState = combineMeasuredStates(childState, child.getMeasuredState());
                
                // We do not know the size of any child until all children have been measured.  Therefore we cannot 
                // know the size to remeasure with until we gather that info.  Keep a list of all views that require
                // re-measure with better constraints.
                
                if ((widthMode == MeasureSpec.UNSPECIFIED && params.width == LayoutParams.MATCH_PARENT) || 
                    (heightMode == MeasureSpec.UNSPECIFIED && params.height == LayoutParams.MATCH_PARENT))
                {
                    // Under EXACTLY or AT_MOST the first measure already had a bound, so only
                    // MATCH_PARENT against an UNSPECIFIED axis is deferred.
                    mReMeasure.add(child);
                }
            }
        }
        
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        // Continuing the example, padding of 8 on each side wants 136x96, raised to the suggested
        // minimum if that is larger.
        int wantedWidth = Math.max(maxWidth + horizontalPadding, getSuggestedMinimumWidth());
        int wantedHeight = Math.max(maxHeight + verticalPadding, getSuggestedMinimumHeight());
        
        // Go through and re-measure all views that didn't have the necessary constraints
        for(View child : mReMeasure) {
            
            int remeasureWidthSpec = MeasureSpec.makeMeasureSpec(wantedWidth, MeasureSpec.AT_MOST);
            int remeasureHeightSpec = MeasureSpec.makeMeasureSpec(wantedHeight, MeasureSpec.AT_MOST);
            // AT_MOST lets a MATCH_PARENT child grow only as large as the biggest sibling made
            // this view; measureChildWithMargins takes the padding and this child's margins off.
            measureChildWithMargins(child, remeasureWidthSpec, 0, remeasureHeightSpec, 0);
            childState = combineMeasuredStates(childState, child.getMeasuredState()); 
        }
        
        // Shifting the combined state puts the height bits where resolveSizeAndState expects them
        // for the height dimension.
        setMeasuredDimension(
                resolveSizeAndState(wantedWidth, widthMeasureSpec, childState),
                resolveSizeAndState(wantedHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
        
        // Clearing releases the child references so the next pass starts from an empty set.
        mReMeasure.clear();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        
        int leftSide = getPaddingLeft();
        // Coordinates are relative to this view, since child.layout takes positions within the
        // parent, hence r - l rather than r.
        int rightSide = r - l - getPaddingRight();  // useable portion of the given width
        int topSide = getPaddingTop();
        int bottomSide = b - t - getPaddingBottom(); // useable portion of the given height
        
        for(int indx = 0; indx < count; ++indx) {
            final View child = getChildAt(indx);    
            
            if (child.getVisibility() == GONE) { continue; }
            final LayoutParams params = (LayoutParams)child.getLayoutParams();
            
            int left,right,top,bottom;
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            
            // LEFT and TOP use only the leading margin; the trailing one is ignored.
            if(params.mHorizontalAlign == LayoutParams.Horizontal.LEFT) {
                left = leftSide + params.leftMargin;
                right = left + width;
            } else if (params.mHorizontalAlign == LayoutParams.Horizontal.MIDDLE) {
                // position is centered between the left and the right, rounded to the nearest pixel
                left = leftSide + (int)(0.5F + 0.5F*(rightSide - leftSide - width));
                
                // apply whichever horizontal margin is larger in magnitude
                if(Math.abs(params.leftMargin) >= Math.abs(params.rightMargin))
                    left += params.leftMargin;
                else 
                    left -= params.rightMargin;
                
                // With leftSide 0, rightSide 200 and width 51 the centring step gives (int)(0.5 +
                // 74.5) = 75; with leftMargin 0 and rightMargin 12 the right margin wins, so left
                // becomes 63 and right 114.
                right = left + width;
            } else if (params.mHorizontalAlign == LayoutParams.Horizontal.RIGHT) {
                // RIGHT measures inward from the usable right edge, so only rightMargin applies.
                right = rightSide - params.rightMargin;
                left = right - width;
            } else {
                // Reached only when the alignment is null, since the enum has just these three
                // values.
                throw new IllegalArgumentException("No horizontal alignment was set");
            }
            
            if(params.mVerticalAlign == LayoutParams.Vertical.TOP) {
                top = topSide + params.topMargin;
                bottom = top + height;
            } else if (params.mVerticalAlign == LayoutParams.Vertical.MIDDLE) {
                // position is centered between the top and the bottom, rounded to the nearest pixel
                top = topSide + (int)(0.5F + 0.5F*(bottomSide - topSide - height));
                
                // apply whichever vertical margin is larger in magnitude
                if(Math.abs(params.topMargin) >= Math.abs(params.bottomMargin))
                    top += params.topMargin;
                else 
                    top -= params.bottomMargin;
                
                // Centring and margin choice work exactly as in the horizontal case, on the usable
                // height.
                bottom = top + height;
            } else if (params.mVerticalAlign == LayoutParams.Vertical.BOTTOM) {
                // BOTTOM measures upward from the usable bottom edge, so only bottomMargin
                // applies.
                bottom = bottomSide - params.bottomMargin;
                top = bottom - height;
            } else {
                throw new IllegalArgumentException("No vertical alignment was set");
            }
            
            // Bounds are not clamped to the usable area, so a large child or margin can extend
            // past the padding.
            child.layout(left, top, right, bottom);
        }
    }
    
    @Override protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Called when a child is added with params failing checkLayoutParams, which keeps the
        // casts in onMeasure and onLayout valid.
        return new LayoutParams(p);
    }        
    @Override protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
}
