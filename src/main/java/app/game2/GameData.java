package app.game2;

/**
 * Abstract field holder, instantiated only through subclasses; spring, bombCount and rocketCount start at zero.
 */
public abstract class GameData
{
    public int handSize;
    public int lord;
    public int multiple;
    public int bottomCount;
    public int[] robChoice;
    public int[] actions;
    public int firstBidder;
    public int[] cardCounts;
    public int[] bids;
    public int[] scoreDelta;
    public byte[] hand;
    public int spring = 0;
    public int bombCount = 0;
    public int rocketCount = 0;
    public int stateFlags;
    public int[] resultValues;
}
