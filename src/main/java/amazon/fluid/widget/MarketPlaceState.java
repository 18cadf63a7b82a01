package amazon.fluid.widget;

/** A state whose badge depends on the marketplace, such as prime. */
public class MarketPlaceState extends State {
    /** The marketplace whose icon and utterance are shown. */
    public MarketPlaceMetadata.MarketPlace mMarketPlace = MarketPlaceMetadata.MarketPlace.DEFAULT;
}
