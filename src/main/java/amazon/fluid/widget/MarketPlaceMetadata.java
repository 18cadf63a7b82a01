package amazon.fluid.widget;

import amazon.fluid.R;

/**
 * Defines metadata about market places
 */
public interface MarketPlaceMetadata {

    /** The supported marketplaces for rendering, plus a default marketplace */
    enum MarketPlace {
        /** The default marketplace to be rendered */
        DEFAULT (R.attr.f_marketDefault),
        /** The Spanish marketplace */
        SPAIN (R.attr.f_marketSpain),
        /** The Japanese marketplace */
        JAPAN (R.attr.f_marketJapan),
        /** The French marketplace */
        FRANCE (R.attr.f_marketFrance);

        /**
         * Theme attribute resolved against the presenter's style to find this marketplace's icon
         * drawable.
         */
        private int mStyleAttribute;

        MarketPlace(int styleAttribute) {
            mStyleAttribute = styleAttribute;
        }

        /**
         * Get the style attribute for the market place.
         * @return the style attribute
         */
        public final int getStyleAttribute() {
            return mStyleAttribute;
        }
    }
}
