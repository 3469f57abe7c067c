/*
 * Manages a fixed pool of 32 fruit pieces on a 10x10 grid, plus up to three floating combo
 * effects. Positions are logical, 13 units per cell. move slides every existing piece in the
 * zone's direction with rising speed, and uses the shared cells byte array to stop pieces at walls
 * or occupied cells; updateAll maps logical positions to screen pixels. checkMatches links
 * same-kind neighbours and clears groups of three or more into a one-shot burst, raising combo and
 * bonus; updateAnimations frees a cleared slot once its burst ends. initPool must run before the
 * other pool methods.
 */
package Sydetra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//----------------------------------------------------------------------------
// 水果对象池：生成、移动、消除及连击特效
//----------------------------------------------------------------------------
public final class Fruit
{
	// 水果的状态
	public int state;
	/**
	 * x,y are logical units (13 per cell); dx,dy hold this tick's planned step; speed is 16.16
	 * fixed point; drawX,drawY are screen pixels.
	 */
	public int x, y, dx, dy, drawX, drawY, speed;
	/**
	 * The cell under the piece's leading edge and the cell it is about to enter; only markBlocked
	 * refreshes these.
	 */
	public int cellX, cellY, cellEndX, cellEndY;
	public int kind;
	
	public int moved;

	public Animation view;

	public Fruit()
	{
		view = new Animation(null, 0);
		// The effect arrays are static and shared, built by the first Fruit constructed; release
		// nulls them so a later construction rebuilds them.
		if(null == effects)
		{
			effects = new Animation[NUM_EFFECTS];
			effectX = new int[NUM_EFFECTS];
			effectY = new int[NUM_EFFECTS];
			effectAge = new int[NUM_EFFECTS];
		}
		moved = 0;
	}

	public static Image imageFruit;
	public static Image imageFruitAlt;
	public static Image imageBurst;
	public static Image imageEffect;

	private Fruit leftFruit, rightFruit, bottomFruit, topFruit;
	private static Fruit pool[];
	private static final int NUM_FRUIT = 32;
	private static Fruit chain[];
	private static int chainLength;
	public static int combo = 0;

	private static Animation effects[];
	private static int effectX[], effectY[], effectAge[];
	public static int bonus;
	/**
	 * Indexed by level >> 2, so levels 0 to 99 map onto these 25 entries; each value selects a
	 * block of four frames in the fruit images.
	 */
	public static final byte fruitSetByLevel[] = {
		0,0,1,1,1,
		0,0,1,4,1,
		2,0,3,4,4,
		2,2,3,3,4,
		2,2,3,3,4
	};
	
	public static final int NUM_COLORS = 4;
	
	public static final int STATE_NONE = 0;
	public static final int STATE_EXIST = 1;
	public static final int STATE_KILL = 2;

	/**
	 * Per-zone step direction: zone 0 moves +y, 4 moves +x, 8 moves -y, 12 moves -x, and every
	 * other zone leaves pieces still.
	 */
	private static final int iMoveX[] = { 0, 0, 0, 0,  1,  0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0 };
	private static final int iMoveY[] = { 1, 0, 0, 0, 0, 0, 0, 0,  -1, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Pieces moved in the previous move call, used to spot the first tick on which dropping has
	 * stopped.
	 */
	private static int lastMoved = 0;
	
	public static void release() {
		effects = null;
		effectX = null;
		effectY = null;
		effectAge = null;
		imageFruit = null;
		imageFruitAlt = null;
		imageBurst = null;
		imageEffect = null;
		
		pool = null;
		chain = null;
	}

	public static void initPool() {
		// The array is new on each call, so every slot gets a fresh Fruit.
		pool = new Fruit[NUM_FRUIT];
		for (int i = 0; i < NUM_FRUIT; ++i) {
			if (null == pool[i]) {
				pool[i] = new Fruit();
			}
			pool[i].state = STATE_NONE;
			pool[i].moved = 0;
		}

		chain = new Fruit[NUM_FRUIT];
		kindCounts = new int[NUM_COLORS * 2];
	}

	public static void spawn(int kind, int x, int y, int level) {
		Fruit object = null;

		// Takes the first free slot; when all 32 are in use, spawn does nothing.
		for (int i = 0; i < NUM_FRUIT; ++i) {
			if (pool[i].state == STATE_NONE) {
				object = pool[i];
				break;
			}
		}

		if (null != object && null != object.view) {
			if (kind < 8 || kind >= 16) {
				kind = 8;
			}

			// 前 10 帧在 imageFruit 中，其余在 imageFruitAlt 中
			int fruitSet = fruitSetByLevel[level >> 2];
			// Example: level 40 gives entry 10, set 2, so kind 10 maps to frame 8 + 2 = 10, which
			// becomes frame 0 of imageFruitAlt.
			int animationFrame = (fruitSet << 2) + (kind - 8);
			if (animationFrame >= 10) {
				object.view.setFrames(imageFruitAlt, 10);
				animationFrame -= 10;
			} else {
				object.view.setFrames(imageFruit, 10);
			}
			object.view.setRange(animationFrame, 1);
			object.view.flags = 0;
			object.leftFruit = null;
			object.rightFruit = null;
			object.topFruit = null;
			object.bottomFruit = null;

			object.kind = kind;
			object.x = x * 13;
			object.y = y * 13;
			object.state = STATE_EXIST;
			object.speed = 0;
			object.drawX = object.x;
			object.drawY = object.y;
			object.moved = 0;
		}
	}

	public static void clearAll() {
		for (int i = 0; i < NUM_FRUIT; ++i) {
			pool[i].state = STATE_NONE;
		}
	}

	/**
	 * An out-of-range index returns slot 0 instead of throwing.
	 */
	public static Fruit get(int index) {
		if(index >= NUM_FRUIT || index < 0)
		{
			index = 0;
		}
		
		return pool[index];
	}

	public static int countActive() {
		int count = 0;
		for (int i = 0; i < NUM_FRUIT; ++i) {
			if (pool[i].state != STATE_NONE) {
				++count;
			}
		}
		return count;
	}

	private static int kindCounts[];

	public static int countStrandedKinds() {
		for (int i = 0; i < NUM_COLORS * 2; ++i) {
			kindCounts[i] = 0;
		}

		for (int i = 0; i < NUM_FRUIT; ++i) {
			if (pool[i].state == STATE_EXIST) {
				// kind & 7 folds kinds 8..15 onto counters 0..7.
				kindCounts[pool[i].kind & (NUM_COLORS * 2 - 1)]++;
			}
		}

		int count = 0;
		for (int i = 0; i < NUM_COLORS * 2; ++i) {
			// A kind counts when only one or two of its pieces remain, too few to form a group of
			// three.
			if (kindCounts[i] > 0 && kindCounts[i] < 3) {
				count++;
			}
		}
		return count;
	}

	public static void updateAnimations() {
		for (int i = 0; i < NUM_FRUIT; ++i) {
			Fruit object = pool[i];
			if (object.state == STATE_EXIST) {
				object.view.advance();
			} else if (object.state == STATE_KILL) {
				object.view.advance();
				if (0 != (object.view.flags & Animation.FLAG_FINISHED)) {
					object.state = STATE_NONE;
				}
			}
		}
	}

	public static void positionSprites() {
		for (int i = 0; i < NUM_FRUIT; ++i) {
			Fruit object = pool[i];
			if (object.state == STATE_EXIST) {
				object.view.setPosition(object.drawX, object.drawY);
			}
		}
	}

	private void updatePosition(int currentZone) {
		// 425984 == 6.5 in 16.16 fixed point
		drawX = (GameCanvas2.baseX[currentZone] + 425984
				+ x * GameCanvas2.mulXByX[currentZone] + y * GameCanvas2.mulXByY[currentZone])
				>> 16; //shift right 16
		drawY = (GameCanvas2.baseY[currentZone] + 425984
				+ x * GameCanvas2.mulYByX[currentZone] + y * GameCanvas2.mulYByY[currentZone])
				>> 16; //shift right 16

		// Top-center on logical cell
		drawX -= 6;
		drawY -= 6;
	}

	public static void updateAll(int zone) {
		for (int i = 0; i < NUM_FRUIT; ++i) {
			Fruit object = pool[i];
			if (object.state != STATE_NONE) {
				object.updatePosition(zone);
			}
		}
	}

	/**
	 * Replaces dx,dy with the step that lands exactly on the next cell boundary in the direction
	 * of travel, and clears speed; e.g. x = 30 moving right gives dx = 13 - 4 = 9 (to 39), moving
	 * left gives dx = -4 (to 26). A coordinate already on a boundary gets no step.
	 */
	private void computeOffsets() {
		speed = 0;
		if (x % 13 != 0) {
			if (this.dx < 0) {
				this.dx = -(x % 13);
			} else {
				this.dx = 13 - (x % 13);
			}
		} else {
			this.dx = 0;
		}

		if (y % 13 != 0) {
			if (dy < 0) {
				dy = -(y % 13);
			} else {
				dy = 13 - (y % 13);
			}
		} else {
			dy = 0;
		}
	}

	private void markBlocked(byte[] cells) {
		int iCheckX = x;
		// When moving in the positive direction, the far edge, 12 units on, decides which cell is
		// entered.
		if (this.dx > 0) {
			iCheckX += 12;
		}

		cellX = iCheckX / 13;
		cellEndX = (iCheckX + this.dx) / 13;
		int iCheckY = y;
		if (dy > 0) {
			iCheckY += 12;
		}

		cellY = iCheckY / 13;
		cellEndY = (iCheckY + dy) / 13;

		int index;
		// Integer division rounds toward zero; e.g. x = 2, dx = -5 gives (2 - 5) / 13 = 0, so it
		// is corrected here to -1 and counts as off the board.
		if (0 == cellEndX && x + this.dx < 0) {
			--cellEndX;
		}

		// A step that would leave the 10-cell board is cut to the cell boundary, and the current
		// cell gets the 0x80 block mark for the rest of this move call.
		if (cellX != cellEndX && (cellEndX < 0 || cellEndX >= 10)) {
			computeOffsets();

			index = cellY * 10 + cellX;
			if (index >= 0 && index < 100) {
				cells[index] |= 0x80;
			}
			return;
		}

		if (0 == cellEndY && y + this.dy < 0) {
			--cellEndY;
		}

		if (cellY != cellEndY && (cellEndY < 0 || cellEndY >= 10)) {
			computeOffsets();

			index = cellY * 10 + cellX;
			if (index >= 0 && index < 100) {
				cells[index] |= 0x80;
			}
		}
	}

	private static final int iSpeed = 0x0006 << 12; // 24576

	public static int move(int currentZone, byte[] cells) {
		int iTotalMoved = 0;

		// For accelerating movement of tumbling fruit pieces
		for (int i = 0; i < NUM_FRUIT; ++i) {
			Fruit object = pool[i];
			if (object.state == STATE_EXIST) {
				// Speed grows by 24576 each tick, so the step (speed >> 16) is 0 on ticks 1 and 2,
				// 1 from tick 3, and 2 from tick 6.
				object.speed += iSpeed;
				// Vars dx and dy hold planned-vector for movement
				object.dx = (iMoveX[currentZone] * object.speed) >> 16;
				object.dy = (iMoveY[currentZone] * object.speed) >> 16;
			} else {
				object.speed = 0;
				object.dy = 0;
				object.dx = 0;
			}
		}

		// Block cells planned to be moved into
		for (int i = 0; i < NUM_FRUIT; ++i) {
			Fruit object = pool[i];
			if (object.state != STATE_NONE && object.speed != 0) {
				object.markBlocked(cells);
			}
		}

		int iCellEnd;
		int index;
		// Block passed-by cells for moving pieces, and stop those being blocked
		for (int i = 0; i < NUM_FRUIT; ++i) {
			// The whole pass runs 32 times so blocking can spread back along a line: a piece
			// stopped in one pass marks its cell, which can stop the piece behind it in the next
			// pass. A moving piece whose target is off the board or has any of the bits 0xF8 set,
			// the 0x80 mark included, is cut to its cell boundary and marks its own cell;
			// stationary pieces always mark theirs.
			for (int j = 0; j < NUM_FRUIT; ++j) {
				Fruit object = pool[j];
				if (object.state != STATE_NONE) {
					if (0 != (object.dx | object.dy)) {
						iCellEnd = object.cellEndY * 10 + object.cellEndX;
						if (iCellEnd < 0 || iCellEnd >= 100
								|| 0 != (cells[iCellEnd] & 0xF8)) {
							object.computeOffsets();
							index = object.cellY * 10 + object.cellX;
							if (index >= 0 && index < 100) {
								cells[index] |= 0x80;
							}
						}
					} else {
						index = object.cellY * 10 + object.cellX;
						if (index >= 0 && index < 100) {
							cells[index] |= 0x80;
						}

						if (object.moved > 0) {
							object.moved = 0;
						}
					}
				}
			}
		}

		// Move fruits
		for (int i = 0; i < NUM_FRUIT; ++i) {
			Fruit object = pool[i];
			// Pieces not in STATE_EXIST got a zero step above, so only existing pieces move and
			// are counted.
			if (0 != (object.dx | object.dy)) {
				object.x += object.dx;
				object.y += object.dy;
				object.moved = 1;
				++iTotalMoved;
			}
		}

		// Unblock all cells
		for (int i = 0; i < 100; ++i) {
			// Only the temporary 0x80 marks are cleared; the other bits of each cell are kept.
			cells[i] &= 0x7F;
		}

		// Reset speeds if we're done dropping
		if (0 != lastMoved && iTotalMoved == 0) {
			for (int i = 0; i < NUM_FRUIT; ++i) {
				pool[i].speed = 0;
			}
			lastMoved = 0;
		} else {
			lastMoved = iTotalMoved;
		}

		return iTotalMoved;
	}

	public static int countCleared() {
		int count = 0;
		for (int i = 0; i < NUM_FRUIT; ++i) {
			if (pool[i].state == STATE_KILL) {
				++count;
			}
		}
		return count;
	}

	public static void checkMatches() {
		// Neighbour links use cellX/cellY as last set during move.
		linkNeighbors();
		bonus = 0;
		for (int i = 0; i < NUM_FRUIT; ++i) {
			// Each slot starts a fresh flood fill; pieces cleared earlier in this call are no
			// longer STATE_EXIST, so they are not counted twice.
			chainLength = 0;
			collectChain(get(i));
			if (chainLength >= 3) {
				markCleared();
				++combo;
				// combo is not reset in this method, so later groups score more; e.g. a group of 4
				// with combo now 2 adds 50 * 4 * 2 = 400.
				bonus += 50 * chainLength * combo;

				// Play sound, and burst effect for combos
				if (combo > 1) {
					GameCanvas2.sounds.playSfx(1);
					computeBounds();
					spawnEffect(combo);
				} else {
					GameCanvas2.sounds.playSfx(0);
				}
			}
		}
	}

	private static void linkNeighbors() {
		for (int i = 0; i < NUM_FRUIT; ++i) {
			Fruit object = get(i);
			object.leftFruit = null;
			object.rightFruit = null;
			object.bottomFruit = null;
			object.topFruit = null;

			if (object.state == Fruit.STATE_EXIST) {
				for (int j = 0; j < NUM_FRUIT; ++j) {
					Fruit candidate = get(j);

					// Only pieces of the same kind in orthogonally adjacent cells are linked; if
					// two share a cell, the later slot wins the link.
					if (candidate != object
							&& candidate.state == Fruit.STATE_EXIST && object.kind == candidate.kind) {
						if (object.cellX == candidate.cellX) {
							if (candidate.cellY == object.cellY + 1) {
								object.bottomFruit = candidate;
							}
							if (candidate.cellY == object.cellY - 1) {
								object.topFruit = candidate;
							}
						} else if (object.cellY == candidate.cellY) {
							if (candidate.cellX == object.cellX - 1) {
								object.leftFruit = candidate;
							} else if (candidate.cellX == object.cellX + 1) {
								object.rightFruit = candidate;
							}
						}
					}
				}
			}
		}
	}

	private static boolean isChained(Fruit object) {
		for (int i = 0; i < chainLength; ++i) {
			if (chain[i] == object) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Depth-first flood fill over the neighbour links; isChained stops revisits, so chain never
	 * holds more than the 32 pool pieces.
	 */
	private static void collectChain(Fruit object) {
		if (null == object) {
			return;
		}
		if (object.state != Fruit.STATE_EXIST) {
			return;
		}
		if (!isChained(object)) {
			chain[chainLength++] = object;

			collectChain(object.leftFruit);
			collectChain(object.rightFruit);
			collectChain(object.bottomFruit);
			collectChain(object.topFruit);
		}
	}

	private static void markCleared() {
		for (int i = 0; i < chainLength; ++i) {
			chain[i].state = Fruit.STATE_KILL;
			// Switches to the 5-frame burst, played once with delay 2; it finishes on the tenth
			// advance, after which updateAnimations frees the slot.
			chain[i].view.setFrames(imageBurst, 5);
			chain[i].view.flags |= Animation.FLAG_ANIMATE_ONCE;
			chain[i].view.setDelay(2);
		}
	}

	private static int minX, maxX, minY, maxY;

	/**
	 * Screen-space bounding box of the current chain, each piece counted as 13 pixels square.
	 */
	private static void computeBounds() {
		minX = 32767;
		maxX = 0;
		minY = 32767;
		maxY = 0;

		for (int i = 0; i < chainLength; ++i) {
			Fruit object = chain[i];
			if (object.drawX < minX) {
				minX = object.drawX;
			}
			if (object.drawY < minY) {
				minY = object.drawY;
			}
			if (object.drawX + 13 > maxX) {
				maxX = object.drawX + 13;
			}
			if (object.drawY + 13 > maxY) {
				maxY = object.drawY + 13;
			}
		}
	}

	public static void paintAll(Graphics graphics) {
		for (int i = 0; i < NUM_FRUIT; ++i) {
			Fruit object = pool[i];
			if (object.state != STATE_NONE) {
				object.view.paint(graphics);
			}
		}

		for (int i = 0; i < NUM_EFFECTS; ++i) {
			if (null != effects[i]) {
				effects[i].paint(graphics);
			}
		}
	}

	private static final int NUM_EFFECTS = 3;

	/**
	 * Uses the first of the three slots that is empty and drops the effect when all are busy. The
	 * frame follows the combo: 2 shows frame 0, 3 frame 1, 4 frame 2, and 5 or more frame 4.
	 */
	private static void spawnEffect(int iLength) {
		if (iLength < 2) {
			return;
		}

		int iCurr;
		for (iCurr = 0; iCurr < NUM_EFFECTS; ++iCurr) {
			if (null == effects[iCurr]) {
				break;
			}
		}

		if (iCurr >= NUM_EFFECTS) {
			return;
		}

		effects[iCurr] = new Animation(imageEffect, 5);
		// The box centre minus half a frame, so the effect sits centred on the cleared group.
		effectX[iCurr] = ((maxX + minX) >> 1) - (effects[iCurr].frameWidth >> 1);
		effectY[iCurr] = ((maxY + minY) >> 1) - (effects[iCurr].frameHeight >> 1);
		effectAge[iCurr] = 0;
		
		effects[iCurr].setPosition(effectX[iCurr], effectY[iCurr]);

		if (iLength >= 5) {
			effects[iCurr].setRange(4, 1);
		} else {
			effects[iCurr].setRange((iLength - 2), 1);
		}
	}

	private static void removeEffect(int iEffect) {
		if (iEffect < NUM_EFFECTS && null != effects[iEffect]) {
			effects[iEffect].clearImage();
			effects[iEffect] = null;
		}
	}

	public static int countEffects() {
		int count = 0;

		for (int i = 0; i < NUM_EFFECTS; ++i) {
			if (null != effects[i]) {
				++count;
			}
		}
		return count;
	}

	public static void updateEffects() {
		for (int i = 0; i < NUM_EFFECTS; ++i) {
			Animation object = effects[i];
			if (null != object) {
				object.x = effectX[i];
				// Each update lifts the effect one pixel, and the effect is removed on its 27th
				// update, when age passes 26.
				object.y = effectY[i] - effectAge[i];
				++effectAge[i];
				if (effectAge[i] > 26) {
					removeEffect(i);
				}
			}
		}
	}
}
