package app.game2;

/**
 * Abstract field holder, instantiated only through subclasses; turn, mana and score start at zero.
 */
public abstract class GameData
{
    public int id;
    public int gold;
    public int level;
    public int count;
    public int[] slots;
    public int[] cardIds;
    public int width;
    public int[] cardCounts;
    public int[] handSizes;
    public int[] costs;
    public byte[] rawData;
    public int turn = 0;
    public int mana = 0;
    public int score = 0;
    public int stateFlags;
    public int[] effects;
}
