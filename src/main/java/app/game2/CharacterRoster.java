package app.game2;

import app.game.GameCanvas;

/**
 * Which of the eight characters sits at each seat. A
 * character is a row of SpeechBubble's frame table and one of the eight Phrases sets; the human's
 * avatar is image 3 + character. Index 0 is the human, 1 the left seat (seat 2, firstBubble) and 2
 * the right seat (seat 1, secondBubble).
 */
public final class CharacterRoster {
    private LandlordTable owner;
    private int[] characters;

    public CharacterRoster(LandlordTable instance) {
        this.owner = instance;
        this.characters = new int[3];
    }

    /**
     * Picks three different characters at random and hands the opponents theirs. The table calls
     * this once, after the bubbles' full reset, which would put them back to layout 0.
     */
    public final void init() {
        for (int i = 0; i < 3; i++) {
            int c;
            do {
                c = GameCanvas.randomRange(0, 7);
            } while ((i > 0 && c == this.characters[0]) || (i > 1 && c == this.characters[1]));
            this.characters[i] = c;
        }
        this.refresh();
    }

    /**
     * Gives each opponent's bubble its character again, and mirrors the right-hand one to its side
     * of the table.
     */
    public final void refresh() {
        this.owner.firstBubble.setLayout(this.characters[1]);
        this.owner.secondBubble.setLayout(this.characters[2]);
        this.owner.secondBubble.placeOnRight();
        this.owner.secondBubble.animator.setAlternate(true);
    }

    public final int characterOf(int index) {
        return this.characters[index];
    }
}
