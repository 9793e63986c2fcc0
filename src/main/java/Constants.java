/**
 * Shared constants, including the 23-pixel icon slot size that drawIcon uses.
 */
interface Constants {
    public static final String version = "2_0";
    public static final int iconSize = 23;
}
