import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each update method handles sprite slot i of itemPositions for one call. A zero state byte (low
 * byte of short 0) sends most of them into a one-off branch that swaps in a new type and group,
 * clears the timer byte and adds score.
 */
class GameCanvas extends FullCanvas implements Runnable {
	/**
	 * Counted in shorts per sprite, not bytes.
	 */
	static final byte SPRITE_BYTES = 5;
	/**
	 * Divisor for cosine results.
	 */
	static final int SCALE = 1000;

	int screenWidth, screenHeight;
	boolean soundEnabled;
	int level, score;
	long lastTime;
	byte mode;
	boolean paused;
	byte menuIndex;
	int frameCounter, highScore, bonusScore;
	byte continues;
	Image fontImage;
	Image[] images;
	Image hudImage;
	Image[] playerImages;
	Image[] enemyImages;
	Image[] effectImages;
	Image logoImage;
	Image backgroundImage;
	Image bufferImage;
	Graphics bufferGraphics;
	Image mapImage;
	Graphics mapGraphics;

	int stage, effectBase;
	boolean bossAwake;
	byte hashA;
	byte hashB;
	byte[][] mapFlags;
	short[] bossPath;
	int playerVelocityX, playerVelocityY;
	boolean hasShield;
	byte[][] bossBoxes;
	/**
	 * Pairs of (dx, dy) indexed by a bossBoxes entry times 2.
	 */
	byte[] bossPartStates;
	byte[][] itemBoxes;
	byte[] itemStates;
	// 每个精灵占 SPRITE_BYTES 个 short：[0]类型<<8|状态，[1]朝向<<8|计时，[2]动画组<<8|帧，[3]x，[4]y
	short[] itemPositions;
	// 每个效果占4个 short：[0]ID，[1]帧，[2]x，[3]y
	short[] effectY;
	/**
	 * Slots effectCount+2 and effectCount+10 are written directly, so effectY must hold at least
	 * (effectCount+11)*4 shorts.
	 */
	byte effectCount;

	// 各行为的计时参数，按 menuIndex 取行
	byte[][] effectData;

	public void updateWalker5(int i) {
		char eid = 2;
		boolean face2;
		int j;
		int k, r;
		if ((itemPositions[i * SPRITE_BYTES + 0] & 255) == 0) {
			itemPositions[i * SPRITE_BYTES + 0] = 0x2000;
			itemPositions[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			itemPositions[i * SPRITE_BYTES + 2] = 0x0500; // 组号
			// Only the sprite placed at exactly x 1560, y 104 on stage 1 arms this effect. The
			// effect's x is left as it was.
			if (hashA == 1 && itemPositions[i * SPRITE_BYTES + 3] == 1560 && itemPositions[i * SPRITE_BYTES + 4] == 104) {
				bossPath[0] = 1;
				j = effectCount + 2;
				effectY[j * 4] = 165;
				effectY[j * 4 + 1] = 0;
				effectY[j * 4 + 3] = 80;
			}
			addScore(100);
		} else {
			face2 = playerVelocityX > itemPositions[i * SPRITE_BYTES + 3];
			// Keeps the timer byte and sets facing 0 when the player is to the right, 12
			// otherwise.
			itemPositions[i * SPRITE_BYTES + 1] = (short) ((itemPositions[i * SPRITE_BYTES + 1] & 255) + (face2 ? 0 : 3072));

			k = directionSector(itemPositions[i * SPRITE_BYTES + 3], itemPositions[i * SPRITE_BYTES + 4], playerVelocityX, playerVelocityY);
			r = wrapAngle(k);
			// Folds the wrapped sector into row 0..4. That row is both the animation group and the
			// itemBoxes row, so itemBoxes needs five rows.
			if (r == 0 || r == 12) {
				r = 0;
			} else if (r == 3 || r == 9) {
				r = 3;
			} else if (r == 21 || r == 15) {
				r = 1;
			} else if (r == 6) {
				r = 4;
			} else {
				r = 2;
			}
			itemPositions[i * SPRITE_BYTES + 2] = (short) (r << 8);
			// The signed table byte is compared with the unsigned timer byte, so only entries
			// 0..127 can ever match.
			if ((itemPositions[i * SPRITE_BYTES + 1] & 255) == effectData[menuIndex][0]) {
				itemPositions[i * SPRITE_BYTES + 2] += 1;
				itemPositions[i * SPRITE_BYTES + 1] = (short) ((itemPositions[i * SPRITE_BYTES + 1] & 65280) + 0);
				addEffect(eid, itemPositions[i * SPRITE_BYTES + 3]
						+ (itemPositions[i * SPRITE_BYTES + 1] >> 8 == 12 ? 1 : -1) * itemStates[itemBoxes[r][1] * 2 + 0],
						itemPositions[i * SPRITE_BYTES + 4] + itemStates[itemBoxes[r][1] * 2 + 1], k, 1, (byte)-128);
			}
		}
	}

	public void updateBouncer(int i) {
		int tmp;
		int k;
		if ((itemPositions[i * SPRITE_BYTES + 0] & 255) == 0) {
			itemPositions[i * SPRITE_BYTES + 0] = 0x0f00;
			itemPositions[i * SPRITE_BYTES + 1] &= 0xff00;
			itemPositions[i * SPRITE_BYTES + 2] = 0x0e00;
			addScore(100);
		} else {
			boolean face2 = playerVelocityX > itemPositions[i * SPRITE_BYTES + 3];
			itemPositions[i * SPRITE_BYTES + 1] = (short) ((itemPositions[i * SPRITE_BYTES + 1] & 255) + (face2 ? 0 : 3072));
			if ((itemPositions[i * SPRITE_BYTES + 1] & 255) > (effectData[menuIndex][1] & 255)) {
				itemPositions[i * SPRITE_BYTES + 2] += 1;
				itemPositions[i * SPRITE_BYTES + 1] &= 0xff00;
				if ((itemPositions[i * SPRITE_BYTES + 2] & 255) == bossBoxes[itemPositions[i * SPRITE_BYTES + 2] >> 8].length - 1) {
					face2 = itemPositions[i * SPRITE_BYTES + 1] >> 8 == 12;
					tmp = itemPositions[i * SPRITE_BYTES + 3]
							+ (face2 ? 1 : -1) * bossPartStates[bossBoxes[itemPositions[i * SPRITE_BYTES + 2] >> 8][itemPositions[i * SPRITE_BYTES + 2] & 255] * 2 + 0];
					// Horizontal distance to the player in units of 20 pixels; 130 px gives 6. It
					// is or-ed with 128 and cut to a byte, so it only survives intact below 128,
					// that is under 2560 px.
					k = absolute(playerVelocityX - tmp) / 20;
					addEffect(1, tmp, itemPositions[i * SPRITE_BYTES + 4]
							+ bossPartStates[bossBoxes[itemPositions[i * SPRITE_BYTES + 2] >> 8][itemPositions[i * SPRITE_BYTES + 2] & 255] * 2 + 1],
							itemPositions[i * SPRITE_BYTES + 1] >> 8, 0, (byte) (k | 128));
				}
			}
		}
	}

	public void updateRunner(int i, int v) {
		boolean flag;
		if (v == 1010) {
			if ((itemPositions[i * SPRITE_BYTES + 2] & 255) == 3) {
				itemPositions[i * SPRITE_BYTES + 1] = (short) ((itemPositions[i * SPRITE_BYTES + 1] >> 8 << 8) + 1);
				// y rises by 8 and is checked before adding, so 196 becomes 204 for one update
				// before being pinned to 200 and turned into type 2.
				if (itemPositions[i * SPRITE_BYTES + 4] < 200)
					itemPositions[i * SPRITE_BYTES + 4] += 8;
				else {
					itemPositions[i * SPRITE_BYTES + 4] = 200;
					itemPositions[i * SPRITE_BYTES + 0] = (short) (0x0200 + (itemPositions[i * SPRITE_BYTES + 0] & 255));
				}
			}
		}
		if ((itemPositions[i * SPRITE_BYTES + 0] & 255) == 0) {
			itemPositions[i * SPRITE_BYTES + 0] = 0x0f00;
			itemPositions[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			itemPositions[i * SPRITE_BYTES + 2] = 0x0e00; // 组号
			addScore(60);
		} else {
			if ((itemPositions[i * SPRITE_BYTES + 1] & 255) % 2 == 0) {
				itemPositions[i * SPRITE_BYTES + 2] += 1;
				if ((itemPositions[i * SPRITE_BYTES + 1] & 255) >= 100)
					itemPositions[i * SPRITE_BYTES + 1] &= 0xff00;
			}
			flag = itemPositions[i * SPRITE_BYTES + 0] >> 8 == 2;

			// Only type 2 tests walls, and every runner tests hitsBoss. A blocked step flips
			// facing 0<->12 without moving this update.
			if ((flag && isSolid(itemPositions[i * SPRITE_BYTES + 3] + cosine(itemPositions[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE,
					itemPositions[i * SPRITE_BYTES + 4] - 16))
					|| hitsBoss(itemPositions[i * SPRITE_BYTES + 3] + cosine(itemPositions[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE, itemPositions[i * SPRITE_BYTES + 4]))
				itemPositions[i * SPRITE_BYTES + 1] = (short) ((itemPositions[i * SPRITE_BYTES + 1] & 255) + (((itemPositions[i * SPRITE_BYTES + 1] >> 8) ^ 0x0c) << 8)); // 角色转向
			else {
				// Multiplying before dividing by SCALE keeps precision: cosine 707 gives
				// 707*5/1000 = 3.
				itemPositions[i * SPRITE_BYTES + 3] += cosine(itemPositions[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE;
			}
		}
	}

	public void updateSlider(int i) {
		boolean flag;
		if ((itemPositions[i * SPRITE_BYTES + 0] & 255) == 0) {
			itemPositions[i * SPRITE_BYTES + 0] = 0x2000;
			itemPositions[i * SPRITE_BYTES + 1] &= 0xff00;
			itemPositions[i * SPRITE_BYTES + 2] = 0x0500;
			addScore(60);
		} else {
			// The timer must pass row entry 2, read unsigned, before the sprite becomes type 11.
			if ((itemPositions[i * SPRITE_BYTES + 1] & 255) > (effectData[menuIndex][2] & 255)) {
				itemPositions[i * SPRITE_BYTES + 0] = (short) (11 * 256 + (itemPositions[i * SPRITE_BYTES + 0] & 255));
				itemPositions[i * SPRITE_BYTES + 1] &= 0xff00;
				itemPositions[i * SPRITE_BYTES + 2] = 0x0a00;
			} else {
				if ((itemPositions[i * SPRITE_BYTES + 1] & 255) % 2 == 0) {
					itemPositions[i * SPRITE_BYTES + 2] += 1;
					if ((itemPositions[i * SPRITE_BYTES + 1] & 255) >= 100)
						itemPositions[i * SPRITE_BYTES + 1] &= 0xff00;
				}
				flag = isSolid(itemPositions[i * SPRITE_BYTES + 3] + cosine(itemPositions[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE,
						itemPositions[i * SPRITE_BYTES + 4] - 16)
						|| hitsBoss(itemPositions[i * SPRITE_BYTES + 3] + cosine(itemPositions[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE,
								itemPositions[i * SPRITE_BYTES + 4]);
				if (flag)
					itemPositions[i * SPRITE_BYTES + 1] = (short) ((itemPositions[i * SPRITE_BYTES + 1] & 255) + (((itemPositions[i * SPRITE_BYTES + 1] >> 8) ^ 0x0c) << 8)); // 角色转向
				else {
					itemPositions[i * SPRITE_BYTES + 3] += cosine(itemPositions[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE;
				}
			}
		}
	}

	public void updateShooter(int i) {
		if ((itemPositions[i * SPRITE_BYTES + 0] & 255) == 0) {
			itemPositions[i * SPRITE_BYTES + 0] = 0x1f00;
			itemPositions[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			itemPositions[i * SPRITE_BYTES + 2] = 0x0500; // 组号
			addScore(60);
		} else {
			if ((itemPositions[i * SPRITE_BYTES + 1] & 255) > 3) {
				if ((itemPositions[i * SPRITE_BYTES + 1] & 255) == 4)
					itemPositions[i * SPRITE_BYTES + 2] += 1;
				else if ((itemPositions[i * SPRITE_BYTES + 1] & 255) == 5) {
					// The frame is stepped back before firing, so the shot leaves from the attach
					// point of the restored frame.
					itemPositions[i * SPRITE_BYTES + 2] -= 1;
					addEffect(2, itemPositions[i * SPRITE_BYTES + 3]
							+ (itemPositions[i * SPRITE_BYTES + 1] >> 8 == 12 ? 1 : -1)
									* bossPartStates[bossBoxes[itemPositions[i * SPRITE_BYTES + 2] >> 8][itemPositions[i * SPRITE_BYTES + 2] & 255] * 2 + 0],
							itemPositions[i * SPRITE_BYTES + 4]
									+ bossPartStates[bossBoxes[itemPositions[i * SPRITE_BYTES + 2] >> 8][itemPositions[i * SPRITE_BYTES + 2] & 255] * 2 + 1],
							itemPositions[i * SPRITE_BYTES + 1] >> 8, 1, (byte)-128);
				} else {
					// These writes replace the whole short, clearing the timer as well as setting
					// facing. Without a turn the timer is kept.
					if (itemPositions[i * SPRITE_BYTES + 1] >> 8 == 0 && itemPositions[i * SPRITE_BYTES + 3] < stage + 80)
						itemPositions[i * SPRITE_BYTES + 1] = 3072;
					else if (itemPositions[i * SPRITE_BYTES + 1] >> 8 == 12 && itemPositions[i * SPRITE_BYTES + 3] > stage + 160)
						itemPositions[i * SPRITE_BYTES + 1] = 0;
					itemPositions[i * SPRITE_BYTES + 0] = (short) (3 * 256 + (itemPositions[i * SPRITE_BYTES + 0] & 255));
					itemPositions[i * SPRITE_BYTES + 2] = 0x0200;
				}
			}
		}
	}

	public void updateAttacker(int i) {
		if ((itemPositions[i * SPRITE_BYTES + 2] & 255) == 0) {
			// Wakes once the player is past 84 px left of it and hasShield is false, then spawns six
			// slot sprites around it.
			if (playerVelocityX > itemPositions[i * SPRITE_BYTES + 3] - 84 && !hasShield) {
				itemPositions[i * SPRITE_BYTES + 0] = (short) ((itemPositions[i * SPRITE_BYTES + 0] & 65280) + 3);
				itemPositions[i * SPRITE_BYTES + 2] += 1;
				addSpriteSlot(50, itemPositions[i * SPRITE_BYTES + 3] - 3, itemPositions[i * SPRITE_BYTES + 4] - 2, 17, 6);
				addSpriteSlot(50, itemPositions[i * SPRITE_BYTES + 3] - 5, itemPositions[i * SPRITE_BYTES + 4], 18, 6);
				addSpriteSlot(50, itemPositions[i * SPRITE_BYTES + 3] - 3, itemPositions[i * SPRITE_BYTES + 4] + 3, 18, 5);
				addSpriteSlot(50, itemPositions[i * SPRITE_BYTES + 3] + 3, itemPositions[i * SPRITE_BYTES + 4] - 2, 19, 6);
				addSpriteSlot(50, itemPositions[i * SPRITE_BYTES + 3] + 5, itemPositions[i * SPRITE_BYTES + 4], 18, 6);
				addSpriteSlot(50, itemPositions[i * SPRITE_BYTES + 3] + 3, itemPositions[i * SPRITE_BYTES + 4] + 3, 18, 5);
			}
			itemPositions[i * SPRITE_BYTES + 1]--;
		} else {
			if ((itemPositions[i * SPRITE_BYTES + 0] & 255) == 0) {
				itemPositions[i * SPRITE_BYTES + 0] = 0x2000; // 角色ID
				itemPositions[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
				itemPositions[i * SPRITE_BYTES + 2] = 0x0500; // 组号
				addScore(60);
			} else {
				if ((itemPositions[i * SPRITE_BYTES + 1] & 255) < 5)
					itemPositions[i * SPRITE_BYTES + 4] -= 8;
				else {
					itemPositions[i * SPRITE_BYTES + 4] += 8;
					// Only an exact 200 stops the fall, so y must start a multiple of 8 away from
					// 200.
					if (itemPositions[i * SPRITE_BYTES + 4] == 200) {
						itemPositions[i * SPRITE_BYTES + 0] = (short) (3 * 256 + (itemPositions[i * SPRITE_BYTES + 0] & 255)); // 角色ID
						itemPositions[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
						itemPositions[i * SPRITE_BYTES + 2] = 0x0200;
					}
				}
			}
		}
	}

	public void advanceFrame(int v) {
		if ((itemPositions[v * SPRITE_BYTES + 1] & 255) % 2 == 0) {
			itemPositions[v * SPRITE_BYTES + 2] += 1;
			if ((itemPositions[v * SPRITE_BYTES + 2] & 255) == bossBoxes[itemPositions[v * SPRITE_BYTES + 2] >> 8].length - 1) {
				// On reaching the last path index the sprite becomes type 12 with group 11.
				itemPositions[v * SPRITE_BYTES + 0] = (short) (12 * 256 + (itemPositions[v * SPRITE_BYTES + 0] & 255));
				itemPositions[v * SPRITE_BYTES + 1] &= 0xff00;
				itemPositions[v * SPRITE_BYTES + 2] = 0x0b00;
			}
		}
	}

	public void updateLauncher(int i) {
		char eid = 2;
		if ((itemPositions[i * SPRITE_BYTES + 0] & 255) == 0) {
			itemPositions[i * SPRITE_BYTES + 0] = 0x1000;
			itemPositions[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			itemPositions[i * SPRITE_BYTES + 2] = 0x0f00; // 组号
			addScore(300);
		} else {
			// Fires twice per cycle. With row entry 3 at 40, shots go at timer 30 and 35 on frame
			// 1, and the timer resets at 40. An entry below 10 can never match the first shot.
			if ((itemPositions[i * SPRITE_BYTES + 1] & 255) != effectData[menuIndex][3] - 10 && (itemPositions[i * SPRITE_BYTES + 1] & 255) != effectData[menuIndex][3] - 5) {
				itemPositions[i * SPRITE_BYTES + 2] &= 0xff00;
				if ((itemPositions[i * SPRITE_BYTES + 1] & 255) == effectData[menuIndex][3])
					itemPositions[i * SPRITE_BYTES + 1] &= 0xff00;
			} else {
				itemPositions[i * SPRITE_BYTES + 2] = (short) ((itemPositions[i * SPRITE_BYTES + 2] >> 8 << 8) + 1);
				addEffect(eid,
						itemPositions[i * SPRITE_BYTES + 3]
								+ bossPartStates[bossBoxes[itemPositions[i * SPRITE_BYTES + 2] >> 8][itemPositions[i * SPRITE_BYTES + 2] & 255] * 2 + 0],
						itemPositions[i * SPRITE_BYTES + 4]
								+ bossPartStates[bossBoxes[itemPositions[i * SPRITE_BYTES + 2] >> 8][itemPositions[i * SPRITE_BYTES + 2] & 255] * 2 + 1],
						itemPositions[i * SPRITE_BYTES + 1] >> 8, 1, (byte)-128);
			}
		}
	}

	public void updateSparkle(int i) {
		if ((itemPositions[i * SPRITE_BYTES + 1] & 255) < 14) {
			// Spawns on timer 1, 5, 9 and 13, alternating x offsets +0 and +16. Type 18 places
			// them right of the sprite, others up and left.
			if ((itemPositions[i * SPRITE_BYTES + 1] & 255) % 4 == 1)
				if (itemPositions[i * SPRITE_BYTES + 0] >> 8 == 18)
					addSpriteSlot(5, itemPositions[i * SPRITE_BYTES + 3] + 24 + (itemPositions[i * SPRITE_BYTES + 1] & 255) / 4 % 2 * 16,
							itemPositions[i * SPRITE_BYTES + 4], 6, 2);
				else
					addSpriteSlot(5, itemPositions[i * SPRITE_BYTES + 3] - 8 + (itemPositions[i * SPRITE_BYTES + 1] & 255) / 4 % 2 * 16,
							itemPositions[i * SPRITE_BYTES + 4] - 16, 6, 2);
		} else
			itemPositions[i * SPRITE_BYTES + 1] = (short) ((itemPositions[i * SPRITE_BYTES + 1] >> 8 << 8) + 14);
	}

	public void updateApproach(int i) {
		if (playerVelocityX > itemPositions[i * SPRITE_BYTES + 3] - 32) {
			itemPositions[i * SPRITE_BYTES + 0] = (short) (13 * 256 + (itemPositions[i * SPRITE_BYTES + 0] & 255));
			itemPositions[i * SPRITE_BYTES + 1] &= 0xff00;
			itemPositions[i * SPRITE_BYTES + 2] = 0x0c00;
		} else {
			// A 35-tick cycle showing frame 1 on ticks 20, 22, 30 and 32.
			switch (itemPositions[i * SPRITE_BYTES + 1] & 255) {
			case 35:
				itemPositions[i * SPRITE_BYTES + 1] &= 0xff00;
				itemPositions[i * SPRITE_BYTES + 2] &= 0xff00;
				break;
			case 20:
			case 22:
			case 30:
			case 32:
				itemPositions[i * SPRITE_BYTES + 2] = (short) ((itemPositions[i * SPRITE_BYTES + 2] >> 8 << 8) + 1);
				break;
			default:
				itemPositions[i * SPRITE_BYTES + 2] &= 0xff00;
			}
		}
	}

	public void updateTrigger(int i) {
		if (playerVelocityX >= itemPositions[i * SPRITE_BYTES + 3] + (effectData[menuIndex][4] & 255)) {
			int index = addSprite(14, itemPositions[i * SPRITE_BYTES + 3], (short) (itemPositions[i * SPRITE_BYTES + 4] + 8), -1, itemPositions[i * SPRITE_BYTES + 1] >> 8, 8);
			// The trigger is only removed when addSprite returned a slot, so a full table retries
			// on the next update.
			if (index != -1)
				itemPositions[i * SPRITE_BYTES + 0] = 0;
		} else {
			if ((itemPositions[i * SPRITE_BYTES + 1] & 255) < 4) {
				if ((itemPositions[i * SPRITE_BYTES + 1] & 255) % 2 == 1) // 每2帧
					itemPositions[i * SPRITE_BYTES + 2] += 1;
			} else if ((itemPositions[i * SPRITE_BYTES + 1] & 255) == 30) {
				itemPositions[i * SPRITE_BYTES + 1] &= 0xff00;
				itemPositions[i * SPRITE_BYTES + 2] &= 0xff00;
			}
		}
	}

	public void updateChaser(int i) {
		boolean face2;
		if ((itemPositions[i * SPRITE_BYTES + 0] & 255) == 0) {
			itemPositions[i * SPRITE_BYTES + 0] = 17 * 256;
			itemPositions[i * SPRITE_BYTES + 1] &= 0xff00;
			itemPositions[i * SPRITE_BYTES + 2] = 0x1000;
			addScore(1500);
		} else {
			if ((itemPositions[i * SPRITE_BYTES + 1] & 255) % 2 == 0) {
				itemPositions[i * SPRITE_BYTES + 2] += 1;
				if ((itemPositions[i * SPRITE_BYTES + 1] & 255) >= 100)
					itemPositions[i * SPRITE_BYTES + 1] &= 0xff00;
			}
			face2 = isSolid(itemPositions[i * SPRITE_BYTES + 3] + cosine(itemPositions[i * SPRITE_BYTES + 1] >> 8) * 6 / SCALE, itemPositions[i * SPRITE_BYTES + 4] - 16);
			if (face2) {
				// Writing 17*256 also zeroes the state byte. The wall hit keeps the facing and
				// does not turn the sprite.
				itemPositions[i * SPRITE_BYTES + 0] = 17 * 256;
				itemPositions[i * SPRITE_BYTES + 1] &= 0xff00;
				itemPositions[i * SPRITE_BYTES + 2] = 0x1000;
			} else
				itemPositions[i * SPRITE_BYTES + 3] += cosine(itemPositions[i * SPRITE_BYTES + 1] >> 8) * 6 / SCALE;
		}
	}

	public void updateThrower(int i) {
		if ((itemPositions[i * SPRITE_BYTES + 0] & 255) == 0) {
			itemPositions[i * SPRITE_BYTES + 0] = 0x1200;
			itemPositions[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			itemPositions[i * SPRITE_BYTES + 2] = 0x1100; // 组号
			addScore(300);
		} else {
			if ((itemPositions[i * SPRITE_BYTES + 1] & 255) == effectData[menuIndex][5] - 5)
				itemPositions[i * SPRITE_BYTES + 2] += 1;
			else if ((itemPositions[i * SPRITE_BYTES + 1] & 255) == effectData[menuIndex][5]) {
				itemPositions[i * SPRITE_BYTES + 2] -= 1;
				itemPositions[i * SPRITE_BYTES + 1] &= 0xff00;
				addEffect(5,
						itemPositions[i * SPRITE_BYTES + 3]
								+ bossPartStates[bossBoxes[itemPositions[i * SPRITE_BYTES + 2] >> 8][itemPositions[i * SPRITE_BYTES + 2] & 255] * 2 + 0],
						itemPositions[i * SPRITE_BYTES + 4]
								+ bossPartStates[bossBoxes[itemPositions[i * SPRITE_BYTES + 2] >> 8][itemPositions[i * SPRITE_BYTES + 2] & 255] * 2 + 1],
						itemPositions[i * SPRITE_BYTES + 1] >> 8, 4, (byte)(nextRandomLimit(10) | 0x80));
			}
		}
	}

	public void updateBoss(int i) {
		int v2;
		soundEnabled = true;
		// While on frame 0, removes every type 7, 18 and 9 sprite and zeroes the state byte of
		// type 31. It assumes at least 20 slots.
		if ((itemPositions[i * SPRITE_BYTES + 2] & 255) == 0)
			for (v2 = 0; v2 < 20; v2++) {
				if (itemPositions[v2 * SPRITE_BYTES + 0] >> 8 == 7 || itemPositions[v2 * SPRITE_BYTES + 0] >> 8 == 18 || itemPositions[v2 * SPRITE_BYTES + 0] >> 8 == 9)
					itemPositions[v2 * SPRITE_BYTES + 0] = 0;
				else if (itemPositions[v2 * SPRITE_BYTES + 0] >> 8 == 31)
					itemPositions[v2 * SPRITE_BYTES + 0] &= 0xff00;
			}
		// Every third tick adds two sparks. Timer 3 gives x offsets 24 and 56.
		if ((itemPositions[i * SPRITE_BYTES + 1] & 255) % 3 == 0) {
			itemPositions[i * SPRITE_BYTES + 2] += 1;
			addSpriteSlot(5, itemPositions[i * SPRITE_BYTES + 3] + (itemPositions[i * SPRITE_BYTES + 1] & 255) % 5 * 8, itemPositions[i * SPRITE_BYTES + 4] + 32, 6, 8);
			addSpriteSlot(5, itemPositions[i * SPRITE_BYTES + 3] + ((itemPositions[i * SPRITE_BYTES + 1] & 255) % 5 + 4) * 8, itemPositions[i * SPRITE_BYTES + 4] + 24, 6, 8);
		}
		// Compares against the full path length, not length-1 as the other updaters do, so the
		// boss ends one frame after its last path entry.
		if ((itemPositions[i * SPRITE_BYTES + 2] & 255) == bossBoxes[itemPositions[i * SPRITE_BYTES + 2] >> 8].length) {
			itemPositions[i * SPRITE_BYTES + 0] = 0;
			bossAwake = false;
			soundEnabled = false;
			v2 = 0;
			// Clears 25 rows of one column of this phase's collision map. The column is (x+16)/64,
			// so x 1000 gives column 15, and rows are effectBase/8 cells apart.
			for (; v2 < 25; v2++)
				mapFlags[hashB][(itemPositions[i * SPRITE_BYTES + 3] + 8 * 2) / 8 / 8 + v2 * effectBase / 8] = 0x00;
		}
	}

	public void updateDropper(int v) {
		itemPositions[v * SPRITE_BYTES + 3] -= 2;
		itemPositions[v * SPRITE_BYTES + 4] += 2;
		itemPositions[v * SPRITE_BYTES + 2] ^= 1;
		// Moves 2 left and 2 down per call. It stops only at exactly y 216, so the starting y must
		// be even and no more than 216.
		if (itemPositions[v * SPRITE_BYTES + 4] == 216) {
			itemPositions[v * SPRITE_BYTES + 0] = (short) (4 * 256 + (itemPositions[v * SPRITE_BYTES + 0] & 255));
			itemPositions[v * SPRITE_BYTES + 1] &= 0xff00;
			itemPositions[v * SPRITE_BYTES + 2] = 0x0300;
		}
	}

	public void updateSwing(int v) {
		if (itemPositions[v * SPRITE_BYTES + 1] >> 8 == 13) {
			itemPositions[v * SPRITE_BYTES + 3] += 3;
			if (itemPositions[v * SPRITE_BYTES + 3] >= 4526) {
				itemPositions[v * SPRITE_BYTES + 0] = (short) (5 * 256 + (itemPositions[v * SPRITE_BYTES + 0] & 255));
				itemPositions[v * SPRITE_BYTES + 2] = 0x0400;
			}
		} else {
			itemPositions[v * SPRITE_BYTES + 3] -= 3;
			if (itemPositions[v * SPRITE_BYTES + 3] <= 4472 && itemPositions[v * SPRITE_BYTES + 1] >> 8 == 11
					|| itemPositions[v * SPRITE_BYTES + 3] <= 4442) {
				itemPositions[v * SPRITE_BYTES + 0] = (short) (5 * 256 + (itemPositions[v * SPRITE_BYTES + 0] & 255));
				itemPositions[v * SPRITE_BYTES + 2] = 0x0400;
			}
		}
		// The timer byte is cleared every call, so it never advances while swinging.
		itemPositions[v * SPRITE_BYTES + 1] &= 0xff00;
	}

	public void updateEnemy(int v) {
		if (itemPositions[v * SPRITE_BYTES + 0] >> 8 == 5) {
			soundEnabled = false;
			// Leaves on facing 12 or after 20 timer ticks. Facing 13 becomes 11, anything else
			// becomes 13, and the timer is cleared.
			if (itemPositions[v * SPRITE_BYTES + 1] >> 8 == 12 || (itemPositions[v * SPRITE_BYTES + 1] & 255) >= 20) {
				itemPositions[v * SPRITE_BYTES + 0] = (short) (4 * 256 + (itemPositions[v * SPRITE_BYTES + 0] & 255));
				itemPositions[v * SPRITE_BYTES + 2] = 0x0300;
				if (itemPositions[v * SPRITE_BYTES + 1] >> 8 == 13)
					itemPositions[v * SPRITE_BYTES + 1] = 0x0b00;
				else
					itemPositions[v * SPRITE_BYTES + 1] = 0x0d00;
				soundEnabled = true;
			}
		}
		itemPositions[v * SPRITE_BYTES + 2] ^= 1;
		// Row entry 6 must be non-zero, or the modulo throws ArithmeticException.
		if (highScore % effectData[menuIndex][6] == 0) {
			// Reads the type after the change above, so a sprite just switched to type 4 fires
			// with base 5 or 3, not 4. Base 5 with randoms 2 and 3 gives 37.
			byte tmp = (byte)(itemPositions[v * SPRITE_BYTES + 0] >> 8 == 5 ? 4 : itemPositions[v * SPRITE_BYTES + 1] >> 8 == 13 ? 5 : 3);
			addEffect(100, itemPositions[v * SPRITE_BYTES + 3]
					+ bossPartStates[bossBoxes[itemPositions[v * SPRITE_BYTES + 2] >> 8][itemPositions[v * SPRITE_BYTES + 2] & 255] * 2 + 0],
					itemPositions[v * SPRITE_BYTES + 4]
							+ bossPartStates[bossBoxes[itemPositions[v * SPRITE_BYTES + 2] >> 8][itemPositions[v * SPRITE_BYTES + 2] & 255] * 2 + 1],
					tmp + (nextRandomLimit(3) + nextRandomLimit(5) * 10), 0, (byte)1);
		}
		if ((itemPositions[v * SPRITE_BYTES + 0] & 255) == 0) {
			itemPositions[v * SPRITE_BYTES + 0] = 6 * 256; // 角色ID
			itemPositions[v * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			itemPositions[v * SPRITE_BYTES + 2] = 5 * 256;
			addScore(2500);
		}
	}

	public void updateEffect(int v) {
		int j = effectCount + 10;
		// Uses effect slot effectCount+10. It switches to ID 165 at timer 30 and ends the sprite
		// after 40.
		if (effectY[j * 4] == 0) {
			effectY[j * 4] = 197;
			effectY[j * 4 + 1] = 0;
			effectY[j * 4 + 2] = itemPositions[v * SPRITE_BYTES + 3];
			effectY[j * 4 + 3] = (short) (itemPositions[v * SPRITE_BYTES + 4] - 24);
		} else if ((itemPositions[v * SPRITE_BYTES + 1] & 255) == 30) {
			effectY[j * 4] = 165;
			effectY[j * 4 + 1] = 0;
		} else if ((itemPositions[v * SPRITE_BYTES + 1] & 255) > 40) {
			bossAwake = false;
			itemPositions[v * SPRITE_BYTES + 0] = 0; // 角色ID
		}
	}
}
