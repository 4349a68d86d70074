package ad.loader;

/**
 * Where a placement shows: FOREGROUND placements may load without a resumed activity.
 */
public enum AdPlacement {
    FOREGROUND
}
