/*
 * Holds the card state of a three-hand card game, with every card set kept as a 54-bit mask. A
 * round runs resetRound, a deal (dealRandom or dealTutorial) that leaves the undealt cards in
 * deckMask, bids through aiBid, then takeBottom to move those cards into the lord's hand. Play
 * goes through the HandSlot objects: computeHint and aiStep read what the other seats have in
 * playedMasks, and evaluate turns a mask into a code for its play type and lowest rank. The find
 * methods search one hand for plays of a given shape above a rank bound. Hand 0 is also kept as
 * bytes in hand for display, written by encodeHand and read back by decodeHand.
 */
package app.game2;

import javax.microedition.lcdui.Graphics;

import app.game.GameCanvas;

public final class ThreeHandPokerGame extends GameData {
	// Card sets are bit masks: bit 4 * rank + suit, bits 52 and 53 are the jokers.
	public long[] handMasks;
	/**
	 * Cards each seat currently has on the table. computeHint and aiStep read these to pick the
	 * play a seat must answer.
	 */
	public long[] playedMasks;
	/**
	 * Cards not dealt to any hand. After a deal it holds the leftover cards that takeBottom adds
	 * to the lord's hand and that aiBid and bottomType inspect.
	 */
	public long deckMask;
	/**
	 * Cards handSlots[0] had selected when computeHint last ran.
	 */
	public long hintMask;
	/**
	 * 20-byte buffer that completeDeal copies into hand and clearBackup zeroes.
	 */
	public byte[] deck;
	public int[] totals;
	/**
	 * One slot per seat. Each is built with this object and its seat index.
	 */
	public HandSlot[] handSlots = new HandSlot[3];
	public String[] resultLabels = new String[4];
	/**
	 * Zeroed for every seat by resetRound.
	 */
	public int[] playCounts = new int[3];

	/**
	 * Sets up every per-seat array. handSize and each seat's card count start at totalCards, and
	 * firstBidder starts at 2.
	 */
	public ThreeHandPokerGame() {
		super.stateFlags = 0;
		super.handSize = CommonUi.totalCards;
		super.bottomCount = 3;

		super.robChoice = new int[3];
		this.handMasks = new long[3];
		this.playedMasks = new long[3];
		// 20 bytes is enough for encodeHand when hand 0 holds totalCards + 3 cards and totalCards
		// is 17.
		super.hand = new byte[20];
		this.deck = new byte[20];
		super.bids = new int[3];
		super.scoreDelta = new int[3];
		super.actions = new int[3];
		super.cardCounts = new int[3];
		this.totals = new int[3];
		super.resultValues = new int[3];

		this.totals[0] = this.totals[1] = this.totals[2] = 100;
		super.actions[0] = super.actions[1] = super.actions[2] = -1;
		super.firstBidder = 2;
		super.multiple = 1;

		for (int i = 0; i < 3; ++i) {
			super.cardCounts[i] = CommonUi.totalCards;
		}

		// -1 is no hand index, and takeBottom needs lord set to 0 to 2.
		super.lord = -1;
		// The clear helpers only write arrays, so they can run before any HandSlot exists.
		clearTargets();
		clearHandMasks();
		clearPlayedMasks();
		clearEncoded();
		clearBackup();
		resetSlotState();

		// The slots are built last, so each one receives this with every array already allocated
		// and cleared.
		for (int i = 0; i < 3; ++i) {
			this.handSlots[i] = new HandSlot(this, i);
		}

	}

	public final void resetSlot(int index) {
		this.handSlots[index].reset();
	}

	public final void finishHandSlot(int index) {
		this.handSlots[index].finish();
	}

	/**
	 * Resets the per-round state but keeps totals and handSize. Card counts stay 0 until
	 * takeBottom sets them again.
	 */
	public final void resetRound() {
		clearHandMasks();
		clearPlayedMasks();
		clearEncoded();
		clearBackup();
		resetSlotState();
		super.lord = -1;

		super.actions[0] = super.actions[1] = super.actions[2] = -1;
		super.cardCounts[0] = super.cardCounts[1] = super.cardCounts[2] = 0;
		// firstBidder cycles 0, 1, 2, and starting from 2 the first round gets 0.
		super.firstBidder = (super.firstBidder + 1) % 3;
		super.multiple = 1;

		for (int i = 0; i < 3; ++i) {
			this.handSlots[i].clear();
			super.resultValues[i] = 0;
		}

		super.spring = 0;
		super.bombCount = 0;
		super.rocketCount = 0;

		for (int i = 0; i < this.playCounts.length; ++i) {
			this.playCounts[i] = 0;
		}

	}

	/**
	 * Only the constructor calls this here. resetRound leaves robChoice as it is.
	 */
	public final void clearTargets() {
		for (int i = 0; i < 3; ++i) {
			super.robChoice[i] = -1;
		}

	}

	private void clearHandMasks() {
		for (byte i = 0; i < 3; ++i) {
			this.handMasks[i] = 0L;
		}

	}

	/**
	 * Reads only the hand mask, so it returns false as soon as the seat's mask has no bit left.
	 */
	public final boolean canContinue(int index) {
		return this.handMasks[index] != 0L;
	}

	/**
	 * A bid of -1 marks a seat that has not bid, which maxOtherHand relies on.
	 */
	private void resetSlotState() {
		for (byte i = 0; i < 3; ++i) {
			super.bids[i] = -1;
			super.scoreDelta[i] = 0;
		}

	}

	public final void clearPlayedMasks() {
		for (byte i = 0; i < 3; ++i) {
			this.playedMasks[i] = 0L;
		}

	}

	/**
	 * Indices outside 0 to 2 are ignored here, and hasPlayed returns false for them.
	 */
	public final void clearPlay(int seat) {
		if (seat > 2 || seat < 0) {
			return;
		}
		this.playedMasks[seat] = 0L;
	}

	public final boolean hasPlayed(int seat) {
		if (seat > 2 || seat < 0) {
			return false;
		}
		return this.playedMasks[seat] != 0L;
	}

	/**
	 * Chooses the play that hand 0 must answer, lets handSlots[0] select against it, and records
	 * the selection in hintMask. For example, if only seat 1 has played, bestIndex becomes 1 and
	 * select gets the evaluate code of playedMasks[1].
	 */
	public final void computeHint() {
		// A mask <= 0 is empty here, since only bits 0 to 53 are ever set. playedMasks[2] wins over
		// playedMasks[1] when both are set.
		if (this.playedMasks[2] <= 0L && this.playedMasks[1] <= 0L) {
			clearPlayedMasks();
			// With nothing on the table from seats 1 and 2, all played masks are cleared and the
			// slot selects with -1, -1, in the same way aiStep does.
			this.handSlots[0].select(-1, -1);
		} else {
			long mask;
			int bestIndex;
			bestIndex = 2;
			if ((mask = this.playedMasks[2]) == 0L) {
				bestIndex = 1;
				mask = this.playedMasks[1];
			}

			this.handSlots[0].select(this.evaluate(mask), bestIndex);
		}

		// The cards are read before take(), so hintMask holds them as selected.
		long cards = this.handSlots[0].cards;
		this.handSlots[0].take();
		this.hintMask = cards;
	}

	/**
	 * perHand is not read. Cards go round robin to hands 0, 1 and 2, and dealt counts full rounds,
	 * so each hand gets totalCards cards. For a totalCards value other than 17 or 13, deckMask
	 * keeps its old value.
	 */
	public final void dealRandom(int perHand) {
		int handIndex = 0;
		int dealt = 0;
		if (CommonUi.totalCards == 17) {
			this.deckMask = 18014398509481983L;
		} else if (CommonUi.totalCards == 13) {
			this.deckMask = 18014398509477888L;
		}

		while (dealt < CommonUi.totalCards) {
			// A candidate whose bit is already clear is drawn again. The loop only moves on after
			// drawing a card that is still in the deck.
			int candidate = GameCanvas.randomRange(0, 53);
			if ((this.deckMask >> candidate & 1L) > 0L) {
				this.deckMask &= ~(1L << candidate);
				this.addCard(handIndex, candidate);
				++handIndex;
				if (handIndex == 3) {
					handIndex = 0;
					++dealt;
				}
			}
		}

	}

	/**
	 * Deals in the same way as dealRandom, except that three fixed cards are held back from the
	 * hands.
	 */
	public final void dealTutorial() {
		int handIndex = 0;
		int dealt = 0;
		if (CommonUi.totalCards == 17) {
			this.deckMask = 18014398509481983L;
		} else if (CommonUi.totalCards == 13) {
			this.deckMask = 18014398509477888L;
		}

		// keep these three cards out of the deal
		this.deckMask &= ~32768L;
		this.deckMask &= ~524288L;
		this.deckMask &= ~8388608L;

		while (dealt < CommonUi.totalCards) {
			int candidate = GameCanvas.randomRange(0, 53);
			if ((this.deckMask >> candidate & 1L) > 0L) {
				this.deckMask &= ~(1L << candidate);
				this.addCard(handIndex, candidate);
				++handIndex;
				if (handIndex == 3) {
					handIndex = 0;
					++dealt;
				}
			}
		}

		// Putting the held-back cards back after the deal leaves them in deckMask, so takeBottom
		// gives them to the lord.
		this.deckMask |= 32768L;
		this.deckMask |= 524288L;
		this.deckMask |= 8388608L;
	}

	/**
	 * Uses OR, so adding the same code twice leaves a single bit.
	 */
	private void addCard(int handIndex, int code) {
		this.handMasks[handIndex] |= 1L << code;
	}

	/**
	 * Copies only the first handSize bytes, with handSize set to totalCards in the constructor.
	 */
	public final void completeDeal() {
		for (int i = 0; i < this.handSize; ++i) {
			super.hand[i] = this.deck[i];
		}

	}

	/**
	 * Writes hand 0 into hand, highest bit first, one byte per card: suit in bits 0-1, rank + 1
	 * in bits 3-6. Rank 0 suit 0 encodes as 8, so a card byte is never 0 and compactHand can treat 0
	 * as empty. Hand 0 must hold at most 20 cards.
	 */
	public final void encodeHand() {
		// Bytes are ORed into place, so the buffer has to be zeroed first.
		this.clearEncoded();
		int index = 0;

		// Scanning from the top bit down puts the highest card in hand[0].
		for (int bit = 54; bit >= 0; --bit) {
			if ((this.handMasks[0] >> bit & 1L) > 0L) {
				if (bit == 52) {
					super.hand[index] |= 116;
					++index;
				} else if (bit == 53) {
					super.hand[index] |= 125;
					++index;
				} else {
					// Example: bit 9 is rank 2, suit 1. That gives 9 & 3 = 1 and (9 / 4 + 1) << 3
					// = 24, so the byte is 25.
					super.hand[index] |= bit & 3;
					super.hand[index] |= bit / 4 + 1 << 3;
					++index;
				}
			}
		}

	}

	public final void decodeHand() {
		// Only playedMasks[0] is rebuilt, and all 20 bytes are scanned, not just cardCounts[0].
		this.playedMasks[0] = 0L;

		for (int i = 0; i < 20; ++i) {
			// a negative byte marks a selected card
			if (super.hand[i] < 0) {
				// Plain card bytes have bit 2 clear, so their low three bits are 0 to 3. The
				// values 4 and 5 therefore only come from the joker bytes encodeHand writes for
				// bits 52 and 53.
				if (((super.hand[i] & 7) ^ 4) == 0) {
					this.playedMasks[0] |= 0x10000000000000L;
				} else if (((super.hand[i] & 7) ^ 5) == 0) {
					this.playedMasks[0] |= 0x20000000000000L;
				} else {
					// Reverses encodeHand. Take byte 25 with its sign bit set (-103): >> 3 & 15
					// gives 3, and (3 - 1) << 2 = 8, plus 25 & 3 = 1 gives bit 9. The arithmetic
					// shift does not disturb the rank, because the mask with 15 drops the sign
					// bits.
					this.playedMasks[0] |= 1L
							<< ((super.hand[i] >> 3 & 15) - 1 << 2) + (super.hand[i] & 3);
				}
			}
		}

	}

	/**
	 * Action 0 resets the slot, 2 finishes it, and 1 with isEvent empties its selection. Any other
	 * action, including 1 without isEvent, makes the slot choose a play and then counts rockets
	 * and bombs.
	 */
	public final void aiStep(byte handIndex, int action, boolean isEvent) {
		if (action == 0) {
			this.handSlots[handIndex].reset();
		} else if (action == 2) {
			this.handSlots[handIndex].finish();
		} else if (action == 1 && isEvent) {
			this.handSlots[handIndex].cards = 0L;
		} else {
			long mask;
			int bestIndex;
			// The hand two seats on is checked first, then the next one, in the same order
			// computeHint uses for hand 0. With neither set, all selections are cleared and the
			// hand selects with -1, -1.
			if (this.playedMasks[(handIndex + 2) % 3] <= 0L && this.playedMasks[(handIndex + 1) % 3] <= 0L) {
				clearPlayedMasks();
				this.handSlots[handIndex].select(-1, -1);
			} else {
				bestIndex = (handIndex + 2) % 3;
				if ((mask = this.playedMasks[bestIndex]) == 0L) {
					bestIndex = (handIndex + 1) % 3;
					mask = this.playedMasks[bestIndex];
				}

				this.handSlots[handIndex].select(this.evaluate(mask), bestIndex);
			}

			// An empty selection is never counted as a rocket or a bomb.
			if (this.handSlots[handIndex].cards != 0L) {
				// 13510798882111488 is 2^52 + 2^53. A play of exactly the two jokers adds one to
				// rocketCount.
				if (this.handSlots[handIndex].cards == 13510798882111488L) {
					++super.rocketCount;
				}

				// Four cards filling one rank nibble (value 15) add one to bombCount. The return only
				// ends the rank search.
				if (BitUtil.countSetBits(this.handSlots[handIndex].cards) == 4) {
					for (int rank = 0; rank < 13; ++rank) {
						if ((this.handSlots[handIndex].cards >> (rank << 2) & 15L) == 15L) {
							++super.bombCount;
							return;
						}
					}

				}
			}
		}
	}

	/**
	 * Finds three cards of one rank above the bound. Example: rank 5 gives excludeMask 7 << 8. A
	 * triple in nibble 2 equals that bound and is skipped, while a triple in nibble 3 (7 << 12) is
	 * larger and is taken. A rank of 2 or less leaves the bound at 0, so any triple passes.
	 * Returns -1 when no triple qualifies.
	 */
	public final long findTripleCards(byte handIndex, int rank) {
		long normalized = normalizeSuits(this.handMasks[handIndex]);
		long excludeMask = 0L;
		if (rank > 2) {
			excludeMask = 7L << (rank - 3 << 2);
		}

		long pattern;
		while ((pattern = findPattern(3, 1, normalized)) > -1L) {
			// Subtracting the triple leaves 0 for a rank with three cards, or 8 for a rank with
			// four, which normalizes to 1. The next search therefore moves on to higher ranks.
			normalized = normalizeSuits(normalized - pattern);
			if (pattern > excludeMask) {
				for (int bit = 0; bit < 52; bit += 4) {
					if ((pattern >> bit & 1L) > 0L) {
						byte found = 0;
						long result = 0L;

						// The pattern only gives the rank, so the actual suit bits are taken from
						// the real hand mask.
						for (int b = bit; b < bit + 4; ++b) {
							if ((this.handMasks[handIndex] >> b & 1L) > 0L) {
								++found;
								result |= 1L << b;
								if (found == 3) {
									return result;
								}
							}
						}
						break;
					}
				}

			}
		}

		return -1L;
	}

	/**
	 * Adds two cards from the lowest rank among the hand's remaining cards that still holds a
	 * pair, at any rank. normalizeSuits leaves bits 52 and 53 as they are, so with both jokers
	 * left the pattern can sit in nibble 13 and pick them as the pair. Returns -1 when either the
	 * triple or the pair is missing.
	 */
	public final long findTripleWithPair(byte handIndex, int rank) {
		long triple = this.findTripleCards(handIndex, rank);
		if (triple == -1L) {
			return -1L;
		} else {
			long remaining;
			long pattern = findPattern(2, 1, normalizeSuits(remaining = this.handMasks[handIndex] - triple));
			if (triple != -1L) {
				for (int bit = 0; bit < 54; bit += 4) {
					if ((pattern >> bit & 1L) > 0L) {
						byte found = 0;

						for (int b = bit; b < bit + 4; ++b) {
							if ((remaining >> b & 1L) > 0L) {
								++found;
								triple |= 1L << b;
								if (found == 2) {
									return triple;
								}
							}
						}
					}
				}
			}

			return -1L;
		}
	}

	/**
	 * Finds count adjacent ranks, one card of each, above a bound built as in findTripleCards. Runs
	 * stay in nibbles 0 to 11, so bit 48 is never needed.
	 */
	public final long findSingleGroups(byte handIndex, int rank, int count) {
		// The bound sets bit 0 of each of count nibbles starting at rank - 3. Example: rank 5 and
		// count 5 set nibbles 2 to 6. A run starting at nibble 2 equals that bound and is skipped,
		// while one starting at nibble 3 is larger.
		long normalized = normalizeSuits(this.handMasks[handIndex]);
		long excludeMask = 0L;
		if (rank > 2) {
			for (int offset = 0; offset < count; ++offset) {
				excludeMask |= 1L << (rank - 3 + offset << 2);
			}
		}

		long pattern;
		while ((pattern = findPattern(1, count, normalized)) > -1L) {
			if (pattern > excludeMask) {
				byte groups = 0;
				long result = 0L;

				for (int bit = 0; bit < 48; bit += 4) {
					if ((pattern >> bit & 1L) > 0L) {
						// take the first card of this rank
						for (int b = bit; b < bit + 4; ++b) {
							if ((this.handMasks[handIndex] >> b & 1L) > 0L) {
								result |= 1L << b;
								break;
							}
						}

						++groups;
						if (groups == count) {
							return result;
						}
					}
				}
			}

			// Clears the lowest rank of a run that failed, so the next findPattern call starts at
			// a higher rank.
			for (int bit = 0; bit < 54; ++bit) {
				if ((pattern >> bit & 1L) > 0L) {
					normalized &= ~(15L << bit);
					break;
				}
			}

			normalized = normalizeSuits(normalized);
		}

		return -1L;
	}

	/**
	 * Works like findSingleGroups, but needs two cards per rank and takes two real cards from each
	 * rank. Returns -1 once no run of count pairs is left.
	 */
	public final long findPairGroups(byte handIndex, int rank, int count) {
		long normalized = normalizeSuits(this.handMasks[handIndex]);
		long excludeMask = 0L;
		if (rank > 2) {
			for (int offset = 0; offset < count; ++offset) {
				excludeMask |= 3L << (rank - 3 + offset << 2);
			}
		}

		long pattern;
		while ((pattern = findPattern(2, count, normalized)) > -1L) {
			normalized = normalizeSuits(normalized);
			if (pattern > excludeMask) {
				byte groups = 0;
				long result = 0L;

				for (int bit = 0; bit < 48; bit += 4) {
					if ((pattern >> bit & 1L) > 0L) {
						byte found = 0;

						for (int b = bit; b < bit + 4; ++b) {
							if ((this.handMasks[handIndex] >> b & 1L) > 0L) {
								++found;
								result |= 1L << b;
								if (found == 2) {
									break;
								}
							}
						}

						++groups;
						if (groups == count) {
							return result;
						}
					}
				}
			}

			// Clearing the whole nibble sets that rank to 0, and a 0 nibble stays 0 when
			// normalized.
			for (int bit = 0; bit < 54; ++bit) {
				if ((pattern >> bit & 1L) > 0L) {
					normalized &= ~(15L << bit);
					break;
				}
			}
		}

		return -1L;
	}

	/**
	 * Works like findPairGroups with three cards per rank. Each clear is followed by normalizing
	 * again before the next search.
	 */
	public final long findTripleGroups(byte handIndex, int rank, int count) {
		long normalized = normalizeSuits(this.handMasks[handIndex]);
		long excludeMask = 0L;
		if (rank > 2) {
			for (int offset = 0; offset < count; ++offset) {
				excludeMask |= 7L << (rank - 3 + offset << 2);
			}
		}

		for (long pattern = findPattern(3, count, normalized);
				pattern > -1L;
				pattern = findPattern(3, count, normalized)) {
			if (pattern > excludeMask) {
				byte groups = 0;
				long result = 0L;

				for (int bit = 0; bit < 48; bit += 4) {
					if ((pattern >> bit & 1L) > 0L) {
						byte found = 0;

						for (int b = bit; b < bit + 4; ++b) {
							if ((this.handMasks[handIndex] >> b & 1L) > 0L) {
								++found;
								result |= 1L << b;
								if (found == 3) {
									break;
								}
							}
						}

						++groups;
						if (groups == count) {
							return result;
						}
					}
				}
			}

			for (int bit = 0; bit < 54; ++bit) {
				if ((pattern >> bit & 1L) > 0L) {
					normalized &= ~(15L << bit);
					break;
				}
			}

			normalized = normalizeSuits(normalized);
		}

		return -1L;
	}

	/**
	 * Takes a run of count triples above the bound, then adds count pairs from the cards that are
	 * left. Returns -1 if the triples or enough pairs are missing.
	 */
	public final long findCombo(byte handIndex, int rank, int count) {
		long tripleCards = this.findTripleGroups(handIndex, rank, count);
		if (tripleCards == -1L) {
			return -1L;
		} else {
			long remaining = this.handMasks[handIndex] - tripleCards;

			long pattern;
			for (byte groups = 0; (pattern = findPattern(2, 1, normalizeSuits(remaining))) > -1L;
					remaining = this.handMasks[handIndex] - tripleCards) {
				for (int bit = 0; bit < 54; ++bit) {
					if ((pattern >> bit & 1L) > 0L) {
						byte found = 0;

						for (int b = bit; b < bit + 4; ++b) {
							if ((remaining >> b & 1L) > 0L) {
								tripleCards |= 1L << b;
								++found;
								if (found == 2) {
									++groups;
									if (groups == count) {
										return tripleCards;
									}
									break;
								}
							}
						}
						break;
					}
					// Together with the loop's ++bit this steps one nibble at a time. Nibble 13
					// lets both jokers count as a pair.
					bit += 3;
				}
			}

			return -1L;
		}
	}

	private void clearEncoded() {
		for (int i = 0; i < 20; ++i) {
			super.hand[i] = 0;
		}

	}

	private void clearBackup() {
		for (int i = 0; i < 20; ++i) {
			this.deck[i] = 0;
		}

	}

	/**
	 * Gives the leftover cards to the lord. Every seat's count is set back to totalCards first,
	 * and then the lord's count is raised by 3, matching bottomCount.
	 */
	public final void takeBottom() {
		for (int i = 0; i < 3; ++i) {
			super.cardCounts[i] = CommonUi.totalCards;
		}

		// lord must be 0 to 2 here, since it starts at -1. Adding works as OR because deckMask
		// shares no bit with any hand after a deal.
		this.handMasks[super.lord] += this.deckMask;
		if (super.lord == 0) {
			// Hand 0 is re-encoded so that the hand bytes include the added cards.
			this.clearEncoded();
			this.encodeHand();
			super.cardCounts[0] = CommonUi.totalCards + 3;
		} else {
			super.cardCounts[super.lord] = CommonUi.totalCards + 3;
		}

	}

	/**
	 * Largest bids of the other two hands, or -1 while both are unset.
	 */
	private int maxOtherHand(int handIndex) {
		int best = -1;

		for (int i = 1; i < 3; ++i) {
			if (super.bids[(handIndex - i + 3) % 3] > best) {
				best = super.bids[(handIndex - i + 3) % 3];
			}
		}

		return best;
	}

	/**
	 * Counts the hand's cards from bit 48 up, together with the leftover deck, and picks bids
	 * from that count. Four or more give 3 unless another hand already has 3. Only the hand at
	 * index firstBidder may draw 0 on a count of 3.
	 */
	public final void aiBid(int handIndex) {
		// Adding works as OR here because a hand and the deck never share a card. Example: if the
		// hand has two cards in those bits and the deck holds one joker, the count is 3.
		switch (BitUtil.countSetBitsInRange(this.handMasks[handIndex] + this.deckMask, 48, 54)) {
			case 4:
			case 5:
			case 6:
				if (this.maxOtherHand(handIndex) != 3) {
					super.bids[handIndex] = 3;
					break;
				}
				// falls through when another hand already holds 3
			case 0:
				super.bids[handIndex] = 0;
				break;
			case 1:
				super.bids[handIndex] = GameCanvas.randomRange(0, 1);
				break;
			case 2:
				super.bids[handIndex] = GameCanvas.randomRange(0, 2);
				break;
			case 3:
				// The first bidder draws from 0 to 2, and every other seat draws from 1 to 2.
				super.bids[handIndex] = GameCanvas.randomRange(super.firstBidder == handIndex ? 0 : 1, 2);
				break;
			default:
				break;
		}

		// A value not above every other hand's becomes 0. A nonzero bid is therefore
		// strictly the largest, and -1 marks an unset hand.
		if (super.bids[handIndex] <= this.maxOtherHand(handIndex)) {
			super.bids[handIndex] = 0;
		}

	}

	/**
	 * Scans the deck's ranks from low to high and answers for the first rank holding two or three
	 * cards: 2 for three cards, 6 for two. A pair found below a triple therefore gives 6.
	 */
	private byte detectPairType() {
		for (int bit = 0; bit < 52; bit += 4) {
			int count = 0;

			for (byte offset = 0; offset < 4; ++offset) {
				if ((this.deckMask >> bit + offset & 1L) > 0L) {
					++count;
				}
			}

			if (count == 3) {
				return 2;
			}

			if (count == 2) {
				return 6;
			}
		}

		return 0;
	}

	/**
	 * Classifies the leftover cards, returning the first match in this order: 1 for both jokers, 2
	 * for three of a rank, 3 for three same-suit cards in consecutive ranks, 4 for three cards of
	 * one suit, 5 for three consecutive ranks in any suits, 6 for a pair, and 0 otherwise.
	 */
	public final int bottomType() {
		int jokers = (this.deckMask >> 52 & 3L) == 3L ? 1 : 0;
		if (jokers == 1) {
			return jokers;
		} else {
			byte pairType;
			if ((pairType = this.detectPairType()) == 2) {
				return pairType;
			} else {
				int straight = 0;

				// Bits i, i + 4 and i + 8 share a suit and sit in consecutive ranks. Stopping at i
				// < 44 keeps i + 8 at or below 51.
				for (int i = 0; i < 44; ++i) {
					if ((this.deckMask >> i & 1L) > 0L && (this.deckMask >> i + 4 & 1L) > 0L
							&& (this.deckMask >> i + 8 & 1L) > 0L) {
						straight = 3;
						break;
					}
				}

				if (straight == 3) {
					return straight;
				} else {
					int flush = -1;
					int count = 0;

					// Jokers are not scanned here, and count has to reach exactly 3 for the flush.
					for (int i = 0; i < 52; ++i) {
						if ((this.deckMask >> i & 1L) > 0L) {
							if (flush == -1) {
								flush = i % 4;
								++count;
							} else if (i % 4 == flush) {
								++count;
							} else {
								// a card of another suit rules out the flush
								count = 0;
								break;
							}
						}
					}

					if (count == 3) {
						return 4;
					} else {
						int allStraight = 0;

						// Tests for any card in each of the next two ranks. Example: deck bits 1,
						// 6 and 11 sit in nibbles 0, 1 and 2, which gives 5.
						for (int i = 0; i < 40; ++i) {
							if ((this.deckMask >> i & 1L) > 0L
									&& (this.deckMask >> (i / 4 << 2) + 4 & 15L) > 0L
									&& (this.deckMask >> (i / 4 << 2) + 8 & 15L) > 0L) {
								allStraight = 5;
								break;
							}
						}

						if (allStraight == 5) {
							return allStraight;
						} else {
							return (pairType = this.detectPairType()) == 6 ? pairType : 0;
						}
					}
				}
			}
		}
	}

	/**
	 * Draws a hand, or the seat's cards on the table when shownPlay is set, in rows of
	 * cardsPerRow, with each row centred on x or y. When horizontal is true, cards step down by
	 * spacing and each new row moves one card width left, or right when reverse is set. Otherwise
	 * cards step right and rows move down by half a card height.
	 */
	public final void drawPlayed(Graphics g, int scale, int x, int y, int handIndex, int cardsPerRow, int spacing, boolean shownPlay, boolean horizontal, boolean reverse) {
		int cardCount;
		if (shownPlay) {
			cardCount = 0;
			// The shown play counts and draws playedMasks instead of handMasks.
			long masks = this.playedMasks[handIndex];

			for (int shift = 0; shift < 54; ++shift) {
				if ((masks >> shift & 1L) > 0L) {
					++cardCount;
				}
			}
		} else {
			cardCount = super.cardCounts[handIndex];
		}

		int remainder = cardCount % cardsPerRow;
		int rows = cardCount / cardsPerRow + (remainder == 0 ? 0 : 1);
		int drawX = x;
		int drawY = y;
		int cardWidth = CommonUi.cardSize(scale)[0];
		int cardHeight = CommonUi.cardSize(scale)[1];
		if (horizontal) {
			if (cardCount < cardsPerRow) {
				// Centres the row: with 5 cards, spacing 10 and height 20, the span is 10 * 4 + 20
				// = 60, so drawY = y - 30.
				drawY = y - (spacing * (cardCount - 1) + cardHeight) / 2;
			} else {
				drawY = y - (spacing * (cardsPerRow - 1) + cardHeight) / 2;
			}
		} else if (cardCount < cardsPerRow) {
			drawX = x - (spacing * (cardCount - 1) + cardWidth) / 2;
		} else {
			drawX = x - (spacing * (cardsPerRow - 1) + cardWidth) / 2;
		}

		// column starts at 1 and goes up before each card is drawn, so it passes cardsPerRow
		// exactly when a row is full.
		int column = 1;
		int row = 1;
		long masks = shownPlay ? this.playedMasks[handIndex] : this.handMasks[handIndex];

		for (int bit = 0; bit < 54; ++bit) {
			if ((masks >> bit & 1L) > 0L) {
				++column;
				if (bit == 52) {
					CommonUi.drawCard(g, scale, 1, 13, drawX, drawY);
					if (horizontal) {
						drawY += spacing;
					} else {
						drawX += spacing;
					}

					if (column > cardsPerRow) {
						++row;
						column = 1;
						if (horizontal) {
							if (reverse) {
								drawX += cardWidth;
							} else {
								drawX -= cardWidth;
							}
						} else {
							drawY += cardHeight / 2;
						}

						if (horizontal) {
							// The last row is centred on its remainder cards instead of a full
							// row.
							if (row >= rows && remainder != 0) {
								drawY = y - ((remainder - 1) * spacing + cardHeight) / 2;
							} else {
								drawY = y - (spacing * (cardsPerRow - 1) + cardHeight) / 2;
							}
						} else if (row >= rows && remainder != 0) {
							drawX = x - ((remainder - 1) * spacing + cardWidth) / 2;
						} else {
							drawX = x - (spacing * (cardsPerRow - 1) + cardWidth) / 2;
						}
					}
				} else if (bit == 53) {
					CommonUi.drawCard(g, scale, 0, 13, drawX, drawY);
					if (horizontal) {
						drawY += spacing;
					} else {
						drawX += spacing;
					}

					if (column > cardsPerRow) {
						++row;
						column = 1;
						if (horizontal) {
							if (reverse) {
								drawX += cardWidth;
							} else {
								drawX -= cardWidth;
							}
						} else {
							drawY += cardHeight / 2;
						}

						if (horizontal) {
							if (row >= rows && remainder != 0) {
								drawY = y - ((remainder - 1) * spacing + cardHeight) / 2;
							} else {
								drawY = y - (spacing * (cardsPerRow - 1) + cardHeight) / 2;
							}
						} else if (row >= rows && remainder != 0) {
							drawX = x - ((remainder - 1) * spacing + cardWidth) / 2;
						} else {
							drawX = x - (spacing * (cardsPerRow - 1) + cardWidth) / 2;
						}
					}
				} else {
					CommonUi.drawCard(g, scale, bit & 3, bit / 4, drawX, drawY);
					if (horizontal) {
						drawY += spacing;
					} else {
						drawX += spacing;
					}

					if (column > cardsPerRow) {
						++row;
						column = 1;
						if (horizontal) {
							if (reverse) {
								drawX += cardWidth;
							} else {
								drawX -= cardWidth;
							}
						} else {
							drawY += cardHeight / 2;
						}

						if (horizontal) {
							if (row >= rows && remainder != 0) {
								drawY = y - ((remainder - 1) * spacing + cardHeight) / 2;
							} else {
								drawY = y - (spacing * (cardsPerRow - 1) + cardHeight) / 2;
							}
						} else if (row >= rows && remainder != 0) {
							drawX = x - ((remainder - 1) * spacing + cardWidth) / 2;
						} else {
							drawX = x - (spacing * (cardsPerRow - 1) + cardWidth) / 2;
						}
					}
				}
			}
		}

	}

	/**
	 * Returns the cards held by no hand and not on the table from seats 1 or 2, limited by the
	 * same full-deck constant the deal uses when totalCards is 17, or the other one when gameMode
	 * is not 1.
	 */
	public final long computeFreeMask() {
		int extra = CommonUi.gameMode == 1 ? 1 : 0;
		long free = 0L;
		free |= ~(this.handMasks[0] | this.handMasks[1] | this.handMasks[2]);
		free &= ~(this.playedMasks[1] | this.playedMasks[2]);
		free &= extra != 0 ? 18014398509481983L : 18014398509477888L;
		return free;
	}

	/**
	 * Example: a mask with bits 3, 7 and 9 and offset 1 gives 7. The result is -1 when the mask
	 * has offset or fewer set bits.
	 */
	public static int indexOfBit(int offset, long mask) {
		int found = 0;

		for (int bit = 0; bit < 54; ++bit) {
			if ((mask >> bit & 1L) > 0L) {
				if (found == offset) {
					return bit;
				}

				++found;
			}
		}

		return -1;
	}

	/**
	 * Normalizing keeps the number of cards per rank, so evaluate uses this on a normalized mask
	 * to get its card count.
	 */
	public static byte countBits(long mask) {
		byte count = 0;

		for (int bit = 0; bit < 54; ++bit) {
			if ((mask >> bit & 1L) > 0L) {
				++count;
			}
		}

		return count;
	}

	// Packs the cards of every rank into the lowest bits of its nibble, so only the count per rank remains.
	private static long normalizeSuits(long mask) {
		// Example: nibble 1010 (two cards) becomes 0011, and 1101 becomes 0111. Bits 52 and 53 are
		// left alone.
		long normalized = 0L;

		for (byte nibble = 0; nibble < 13; ++nibble) {
			int nibbleMask = (int) (mask >> (nibble << 2) & 15L);
			byte nibbleValue = 0;
			switch (nibbleMask) {
				case 1:
				case 2:
				case 4:
				case 8:
					++nibbleValue;
					break;
				case 3:
				case 5:
				case 6:
				case 9:
				case 10:
				case 12:
					nibbleValue += 3;
					break;
				case 7:
				case 11:
				case 13:
				case 14:
					nibbleValue |= 7;
					break;
				case 15:
					nibbleValue |= 15;
			}

			mask &= ~(15L << (nibble << 2));
			mask |= (long) nibbleValue << (nibble << 2);
			normalized = mask;
		}

		return normalized;
	}

	// Returns (rank + 1) << 4 | base for the lowest card in the mask.
	private static int cardCodeOfMask(long mask, int base) {
		for (byte bit = 0; bit < 52; ++bit) {
			if ((mask >> bit & 1L) > 0L) {
				return bit / 4 + 1 << 4 | base;
			}
		}

		if ((mask >> 52 & 1L) > 0L) {
			return 224 | base;
		} else {
			return (mask >> 53 & 1L) > 0L ? 240 | base : -1;
		}
	}

	// Finds the lowest run of count consecutive ranks that each hold at least span cards in the normalized target.
	private static long findPattern(int span, int count, long target) {
		long pattern = 0L;
		byte block = 0;

		byte bit;
		for (bit = 0; bit < span; ++bit) {
			block = (byte) (block << 1 | 1);
		}

		for (bit = 0; bit < count; ++bit) {
			pattern = pattern << 4 | (long) block;
		}

		int limit = 14;
		if (count != 1) {
			limit = 13 - count;
		}

		for (bit = 0; bit < limit; ++bit) {
			if ((pattern & target) == pattern) {
				return pattern;
			}

			pattern <<= 4;
		}

		return -1L;
	}

	/**
	 * Returns -1 for a mask that is not a valid play. Otherwise it returns a code with the type in
	 * the low four bits, the lowest rank + 1 in bits 4 to 7, and for runs the run length from bit
	 * 8.
	 */
	public final int evaluate(long mask) {
		long three;
		long numCard;
		long normalized = normalizeSuits(mask);
		byte cards = countBits(normalized);
		byte[] hands = new byte[8];

		byte i;
		for (i = 0; i < 8; ++i) {
			hands[i] = 0;
		}

		switch (cards) {
			case 0:
				return -1;
			case 1:
				return cardCodeOfMask(normalized, 1);
			case 2:
				// Bits 52 and 53 survive normalizing, so the two jokers are detected directly.
				if ((normalized >> 52 & 3L) == 3L) {
					return 14;
				}

				if ((three = findPattern(2, 1, normalized)) == -1L) {
					return -1;
				}

				return cardCodeOfMask(three, 2);
			case 3:
				if ((three = findPattern(3, 1, normalized)) == -1L) {
					return -1;
				}

				return cardCodeOfMask(three, 3);
			case 4:
				if ((three = findPattern(3, 1, normalized)) == -1L) {
					return -1;
				}

				// A four of a kind also holds a triple, so the triple test cannot turn it away.
				if ((numCard = findPattern(4, 1, normalized)) == -1L) {
					return cardCodeOfMask(three, 4);
				}

				return cardCodeOfMask(numCard, 13);
			case 5:
				hands[0] = 5;
				hands[1] = 6;
				break;
			case 6:
				hands[0] = 6;
				hands[1] = 7;
				hands[2] = 8;
				hands[3] = 11;
				break;
			case 7:
				hands[0] = 6;
				break;
			case 8:
				hands[0] = 6;
				hands[1] = 7;
				hands[2] = 9;
				hands[3] = 12;
				break;
			case 9:
				hands[0] = 6;
				hands[1] = 8;
				break;
			case 10:
				hands[0] = 6;
				hands[1] = 7;
				hands[2] = 10;
				break;
			case 11:
				hands[0] = 6;
				break;
			case 12:
				hands[0] = 6;
				hands[1] = 7;
				hands[2] = 8;
				hands[3] = 9;
				break;
			case 14:
				hands[0] = 7;
				break;
			case 15:
				hands[0] = 8;
				hands[1] = 10;
				break;
			case 16:
				hands[0] = 7;
				hands[1] = 9;
				break;
			case 18:
				hands[0] = 7;
				hands[1] = 8;
				break;
			case 20:
				hands[0] = 7;
				hands[1] = 9;
				hands[2] = 10;
				break;
			default:
				break;
		}

		// try each candidate hand type for this card count in turn
		for (i = 0; i < 8 && hands[i] != 0; ++i) {
			byte type = hands[i];
			// Each candidate type starts again from the full normalized mask, even though earlier
			// candidates changed handMask.
			long handMask = normalized;
			int code;
			switch (type) {
				case 5:
					code = -1;
					if ((three = findPattern(3, 1, handMask)) != -1L) {
						handMask = normalizeSuits(handMask - three);
						if ((numCard = findPattern(2, 1, handMask)) != -1L) {
							if (handMask - numCard == 0L) {
								code = cardCodeOfMask(three, 5);
							}
						}
					}
					break;
				case 6:
					code = -1;
					// Only the longest run found is tested. Example: singles in nibbles 0 to 4
					// first match at length 5 and use up every card, giving (16 | 6) | 5 << 8 =
					// 1302.
					for (int length = 12; length >= 5; --length) {
						if ((numCard = findPattern(1, length, handMask)) != -1L) {
							if (handMask - numCard == 0L) {
								code = cardCodeOfMask(numCard, 6) | length << 8;
							}
							break;
						}
					}
					break;
				case 7:
					code = -1;
					for (int length = 10; length >= 3; --length) {
						if ((numCard = findPattern(2, length, handMask)) != -1L) {
							if (handMask - numCard == 0L) {
								code = cardCodeOfMask(numCard, 7) | length << 8;
							}
							break;
						}
					}
					break;
				case 8:
					code = -1;
					for (int length = 6; length >= 2; --length) {
						if ((numCard = findPattern(3, length, handMask)) != -1L) {
							if (handMask - numCard == 0L) {
								code = cardCodeOfMask(numCard, 8) | length << 8;
							}
							break;
						}
					}
					break;
				case 9:
					code = -1;
					for (int length = 5; length >= 2; --length) {
						if ((numCard = findPattern(3, length, handMask)) != -1L) {
							if (handMask - numCard != 0L) {
								// The cards outside the triple run must number exactly one per
								// triple. For example, two triples need two other cards.
								if (countBits(handMask - numCard) == length) {
									code = cardCodeOfMask(numCard, 9) | length << 8;
								}
							}
							break;
						}
					}
					break;
				case 10:
					code = -1;
					for (int length = 4; length >= 2; --length) {
						if ((numCard = findPattern(3, length, handMask)) != -1L) {
							if (handMask - numCard != 0L) {
								long main = numCard;

								int kicker;
								// Strips one pair per triple. kicker reaches 0 only when all
								// length pairs were found.
								for (kicker = length; kicker >= 1; --kicker) {
									handMask = normalizeSuits(handMask - main);
									if ((main = findPattern(2, 1, handMask)) == -1L) {
										break;
									}
								}

								// The last pair found has to be the only thing left, so no cards
								// beyond the pairs remain.
								if (kicker == 0 && handMask - main == 0L) {
									code = cardCodeOfMask(numCard, 10) | length << 8;
								}
							}
							break;
						}
					}
					break;
				case 11:
					code = -1;
					if ((numCard = findPattern(4, 1, handMask)) != -1L) {
						if (handMask - numCard != 0L) {
							if (countBits(handMask - numCard) == 2) {
								code = cardCodeOfMask(numCard, 11);
							}
						}
					}
					break;
				case 12:
					code = -1;
					if ((numCard = findPattern(4, 1, handMask)) != -1L) {
						if (handMask - numCard != 0L) {
							long kickers = numCard;

							byte bits;
							for (bits = 0; bits < 2; ++bits) {
								handMask = normalizeSuits(handMask - kickers);
								if ((kickers = findPattern(2, 1, handMask)) == -1L) {
									break;
								}
							}

							// Needs two pairs after the four of a kind, with nothing left over.
							if (bits == 2 && handMask - kickers == 0L) {
								code = cardCodeOfMask(numCard, 12);
							}
						}
					}
					break;
				default:
					code = 1;
					break;
			}

			if (code != -1) {
				return code;
			}
		}

		return -1;
	}

	/**
	 * Moves nonzero bytes left into zero gaps within cardCounts[0], and stops once no card byte
	 * lies past a gap.
	 * Only hand 0 is held as bytes, so seat is not read.
	 */
	public final void compactHand(int seat) {
		for (int i = 0; i < super.cardCounts[0]; ++i) {
			if (super.hand[i] == 0) {
				for (int j = i + 1; j < super.cardCounts[0]; ++j) {
					if (super.hand[j] != 0) {
						super.hand[i] = super.hand[j];
						super.hand[j] = 0;
						break;
					}

					if (j == super.cardCounts[0] - 1) {
						return;
					}
				}
			}
		}

	}
}
