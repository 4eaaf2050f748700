package app.game2;

/**
 * One seat's play. cards is the play the
 * seat chose, also shown as the game's playedMasks[index] until finish() commits it. Card sets are
 * the game's bit masks (bit 4 * rank + suit, 52 and 53 the jokers); a play code is what
 * ThreeHandPokerGame.evaluate returns: type in bits 0-3, rank in bits 4-7, length in bits 8-11.
 */
public final class HandSlot {
    public long cards;
    private ThreeHandPokerGame game;
    private int index;

    public HandSlot(ThreeHandPokerGame game, int index) {
        this.game = game;
        this.index = index;
    }

    /**
     * The hand changed, so a play chosen from the old one no longer stands. The shown play stays
     * on the table for the other seats to beat.
     */
    public final void reset() {
        this.cards = 0L;
    }

    /**
     * Empties the slot for a new round: nothing chosen and nothing shown.
     */
    public final void clear() {
        this.cards = 0L;
        this.game.playedMasks[this.index] = 0L;
    }

    /**
     * Withdraws the chosen play and its showing (the hint only reads it).
     */
    public final void take() {
        this.cards = 0L;
        this.game.playedMasks[this.index] = 0L;
    }

    /**
     * Commits the shown play: its cards leave the hand and the count, and actions tells a play (1)
     * from a pass (0). For seat 0 the table has already zeroed the played bytes; the gaps are
     * closed here while cardCounts[0] still covers them, since compactHand scans only up to it.
     */
    public final void finish() {
        long played = this.game.playedMasks[this.index];
        if (this.index == 0) {
            this.game.compactHand(0);
        }
        this.game.handMasks[this.index] &= ~played;
        this.game.cardCounts[this.index] -= ThreeHandPokerGame.countBits(played);
        this.game.actions[this.index] = played != 0L ? 1 : 0;
    }

    /**
     * Chooses the seat's play and shows it. code is the play to beat (from seat fromSeat), or -1
     * to lead. Leading plays every card of the lowest rank held. Following plays the lowest play of
     * the same type and length with a higher rank, else the lowest bomb that beats it, else the
     * two jokers, else passes (0).
     */
    public final void select(int code, int fromSeat) {
        byte seat = (byte) this.index;
        long hand = this.game.handMasks[this.index];
        long play = 0L;
        if (code == -1) {
            int bit = ThreeHandPokerGame.indexOfBit(0, hand);
            if (bit != -1) {
                play = hand & 15L << (bit & ~3);
            }
        } else {
            int type = code & 15;
            int rank = code >> 4 & 15;
            int length = code >> 8 & 15;
            // The find helpers take the face value, rank + 2.
            switch (type) {
                case 1:
                    for (int i = 0, bit; (bit = ThreeHandPokerGame.indexOfBit(i, hand)) != -1; ++i) {
                        if ((this.game.evaluate(1L << bit) >> 4 & 15) > rank) {
                            play = 1L << bit;
                            break;
                        }
                    }
                    break;
                case 2:
                    play = group(hand, 2, rank);
                    break;
                case 3:
                    play = this.game.findTripleCards(seat, rank + 2);
                    break;
                case 4:
                    play = this.withKickers(this.game.findTripleCards(seat, rank + 2), 1, 1);
                    break;
                case 5:
                    play = this.game.findTripleWithPair(seat, rank + 2);
                    break;
                case 6:
                    play = this.game.findSingleGroups(seat, rank + 2, length);
                    break;
                case 7:
                    play = this.game.findPairGroups(seat, rank + 2, length);
                    break;
                case 8:
                    play = this.game.findTripleGroups(seat, rank + 2, length);
                    break;
                case 9:
                    play = this.withKickers(this.game.findTripleGroups(seat, rank + 2, length), length, 1);
                    break;
                case 10:
                    play = this.game.findCombo(seat, rank + 2, length);
                    break;
                case 11:
                    play = this.withKickers(group(hand, 4, rank), 2, 1);
                    break;
                case 12:
                    play = this.withKickers(group(hand, 4, rank), 2, 2);
                    break;
                default:
                    break;
            }
            // Whatever the helpers found must read back as the same type and length, higher.
            if (play > 0L) {
                int found = this.game.evaluate(play);
                if ((found & 15) != type || (found >> 8 & 15) != length || (found >> 4 & 15) <= rank) {
                    play = 0L;
                }
            } else {
                play = 0L;
            }
            if (play == 0L && type != 14) {
                play = group(hand, 4, type == 13 ? rank : 0);
            }
            if (play == 0L && type != 14 && (hand >> 52 & 3L) == 3L) {
                play = 3L << 52;
            }
        }
        this.cards = play;
        this.game.playedMasks[this.index] = play;
    }

    /**
     * Adds count groups of size cards (1 or 2), each from the lowest rank left that play does not
     * use. Returns 0 when they cannot all be found, and play itself when it is 0 or -1.
     */
    private long withKickers(long play, int count, int size) {
        long rest = this.game.handMasks[this.index];
        for (int bit = 0; bit < 56; bit += 4) {
            if ((play >> bit & 15L) != 0L) {
                rest &= ~(15L << bit);
            }
        }
        for (; play > 0L && count > 0; --count) {
            long kicker = group(rest, size, 0);
            if (kicker == 0L) {
                return 0L;
            }
            play |= kicker;
            rest &= ~(15L << (ThreeHandPokerGame.indexOfBit(0, kicker) & ~3));
        }
        return play;
    }

    /**
     * The lowest size cards of the lowest rank in hand above rank (rank + 1 is the nibble's rank
     * field) that holds that many, or 0. Only single cards may be jokers.
     */
    private static long group(long hand, int size, int rank) {
        for (int bit = rank << 2; bit < (size == 1 ? 54 : 52); bit += 4) {
            long cards = hand & 15L << bit;
            if (ThreeHandPokerGame.countBits(cards) >= size) {
                while (ThreeHandPokerGame.countBits(cards) > size) {
                    cards &= ~(1L << ThreeHandPokerGame.indexOfBit(size, cards));
                }
                return cards;
            }
        }
        return 0L;
    }
}
