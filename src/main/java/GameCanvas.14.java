import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each update method handles sprite slot i of spriteState for one call. A zero state byte (low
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
	boolean eventActive;
	int speed, frameTimeMs;
	long frameDeadline;
	byte mode;
	boolean paused;
	byte curBoss;
	int counter, animFrame, coins;
	byte state;
	Image backgroundImage;
	Image[] tileImages;
	Image hudImage;
	Image[] playerImages;
	Image[] enemyImages;
	Image[] effectImages;
	Image fontImage;
	Image itemImage;
	Image bufferImage;
	Graphics bufferGraphics;
	Image mapImage;
	Graphics mapGraphics;

	int cameraX, mapWidth;
	boolean gameOver;
	byte stage;
	byte phase;
	byte[][] collisionMap;
	short[] tmpParams;
	int playerX, playerY;
	boolean frozen;
	byte[][] pathTable;
	/**
	 * Pairs of (dx, dy) indexed by a pathTable entry times 2.
	 */
	byte[] offsetTable;
	byte[][] altPathSteps;
	byte[] altPointOffsets;
	// 每个精灵占 SPRITE_BYTES 个 short：[0]类型<<8|状态，[1]朝向<<8|计时，[2]动画组<<8|帧，[3]x，[4]y
	short[] spriteState;
	// 每个效果占4个 short：[0]ID，[1]帧，[2]x，[3]y
	short[] effects;
	/**
	 * Slots effectNum+2 and effectNum+10 are written directly, so effects must hold at least
	 * (effectNum+11)*4 shorts.
	 */
	byte effectNum;

	// 各行为的计时参数，按 curBoss 取行
	byte[][] levelScrollFixed;

	public void updateWalker5(int i) {
		char eid = 2;
		boolean face2;
		int j;
		int k, r;
		if ((spriteState[i * SPRITE_BYTES + 0] & 255) == 0) {
			spriteState[i * SPRITE_BYTES + 0] = 0x2000;
			spriteState[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			spriteState[i * SPRITE_BYTES + 2] = 0x0500; // 组号
			// Only the sprite placed at exactly x 1560, y 104 on stage 1 arms this effect. The
			// effect's x is left as it was.
			if (stage == 1 && spriteState[i * SPRITE_BYTES + 3] == 1560 && spriteState[i * SPRITE_BYTES + 4] == 104) {
				tmpParams[0] = 1;
				j = effectNum + 2;
				effects[j * 4] = 165;
				effects[j * 4 + 1] = 0;
				effects[j * 4 + 3] = 80;
			}
			addScore(100);
		} else {
			face2 = playerX > spriteState[i * SPRITE_BYTES + 3];
			// Keeps the timer byte and sets facing 0 when the player is to the right, 12
			// otherwise.
			spriteState[i * SPRITE_BYTES + 1] = (short) ((spriteState[i * SPRITE_BYTES + 1] & 255) + (face2 ? 0 : 3072));

			k = directionSector(spriteState[i * SPRITE_BYTES + 3], spriteState[i * SPRITE_BYTES + 4], playerX, playerY);
			r = wrapAngle(k);
			// Folds the wrapped sector into row 0..4. That row is both the animation group and the
			// altPathSteps row, so altPathSteps needs five rows.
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
			spriteState[i * SPRITE_BYTES + 2] = (short) (r << 8);
			// The signed table byte is compared with the unsigned timer byte, so only entries
			// 0..127 can ever match.
			if ((spriteState[i * SPRITE_BYTES + 1] & 255) == levelScrollFixed[curBoss][0]) {
				spriteState[i * SPRITE_BYTES + 2] += 1;
				spriteState[i * SPRITE_BYTES + 1] = (short) ((spriteState[i * SPRITE_BYTES + 1] & 65280) + 0);
				addEnemy(eid, spriteState[i * SPRITE_BYTES + 3]
						+ (spriteState[i * SPRITE_BYTES + 1] >> 8 == 12 ? 1 : -1) * altPointOffsets[altPathSteps[r][1] * 2 + 0],
						spriteState[i * SPRITE_BYTES + 4] + altPointOffsets[altPathSteps[r][1] * 2 + 1], k, 1, (byte)-128);
			}
		}
	}

	public void updateBouncer(int i) {
		int tmp;
		int k;
		if ((spriteState[i * SPRITE_BYTES + 0] & 255) == 0) {
			spriteState[i * SPRITE_BYTES + 0] = 0x0f00;
			spriteState[i * SPRITE_BYTES + 1] &= 0xff00;
			spriteState[i * SPRITE_BYTES + 2] = 0x0e00;
			addScore(100);
		} else {
			boolean face2 = playerX > spriteState[i * SPRITE_BYTES + 3];
			spriteState[i * SPRITE_BYTES + 1] = (short) ((spriteState[i * SPRITE_BYTES + 1] & 255) + (face2 ? 0 : 3072));
			if ((spriteState[i * SPRITE_BYTES + 1] & 255) > (levelScrollFixed[curBoss][1] & 255)) {
				spriteState[i * SPRITE_BYTES + 2] += 1;
				spriteState[i * SPRITE_BYTES + 1] &= 0xff00;
				if ((spriteState[i * SPRITE_BYTES + 2] & 255) == pathTable[spriteState[i * SPRITE_BYTES + 2] >> 8].length - 1) {
					face2 = spriteState[i * SPRITE_BYTES + 1] >> 8 == 12;
					tmp = spriteState[i * SPRITE_BYTES + 3]
							+ (face2 ? 1 : -1) * offsetTable[pathTable[spriteState[i * SPRITE_BYTES + 2] >> 8][spriteState[i * SPRITE_BYTES + 2] & 255] * 2 + 0];
					// Horizontal distance to the player in units of 20 pixels; 130 px gives 6. It
					// is or-ed with 128 and cut to a byte, so it only survives intact below 128,
					// that is under 2560 px.
					k = absolute(playerX - tmp) / 20;
					addEnemy(1, tmp, spriteState[i * SPRITE_BYTES + 4]
							+ offsetTable[pathTable[spriteState[i * SPRITE_BYTES + 2] >> 8][spriteState[i * SPRITE_BYTES + 2] & 255] * 2 + 1],
							spriteState[i * SPRITE_BYTES + 1] >> 8, 0, (byte) (k | 128));
				}
			}
		}
	}

	public void updateRunner(int i, int v) {
		boolean flag;
		if (v == 1010) {
			if ((spriteState[i * SPRITE_BYTES + 2] & 255) == 3) {
				spriteState[i * SPRITE_BYTES + 1] = (short) ((spriteState[i * SPRITE_BYTES + 1] >> 8 << 8) + 1);
				// y rises by 8 and is checked before adding, so 196 becomes 204 for one update
				// before being pinned to 200 and turned into type 2.
				if (spriteState[i * SPRITE_BYTES + 4] < 200)
					spriteState[i * SPRITE_BYTES + 4] += 8;
				else {
					spriteState[i * SPRITE_BYTES + 4] = 200;
					spriteState[i * SPRITE_BYTES + 0] = (short) (0x0200 + (spriteState[i * SPRITE_BYTES + 0] & 255));
				}
			}
		}
		if ((spriteState[i * SPRITE_BYTES + 0] & 255) == 0) {
			spriteState[i * SPRITE_BYTES + 0] = 0x0f00;
			spriteState[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			spriteState[i * SPRITE_BYTES + 2] = 0x0e00; // 组号
			addScore(60);
		} else {
			if ((spriteState[i * SPRITE_BYTES + 1] & 255) % 2 == 0) {
				spriteState[i * SPRITE_BYTES + 2] += 1;
				if ((spriteState[i * SPRITE_BYTES + 1] & 255) >= 100)
					spriteState[i * SPRITE_BYTES + 1] &= 0xff00;
			}
			flag = spriteState[i * SPRITE_BYTES + 0] >> 8 == 2;

			// Only type 2 tests walls, and every runner tests hitsBoss. A blocked step flips
			// facing 0<->12 without moving this update.
			if ((flag && isSolid(spriteState[i * SPRITE_BYTES + 3] + cosine(spriteState[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE,
					spriteState[i * SPRITE_BYTES + 4] - 16))
					|| hitsBoss(spriteState[i * SPRITE_BYTES + 3] + cosine(spriteState[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE, spriteState[i * SPRITE_BYTES + 4]))
				spriteState[i * SPRITE_BYTES + 1] = (short) ((spriteState[i * SPRITE_BYTES + 1] & 255) + (((spriteState[i * SPRITE_BYTES + 1] >> 8) ^ 0x0c) << 8)); // 角色转向
			else {
				// Multiplying before dividing by SCALE keeps precision: cosine 707 gives
				// 707*5/1000 = 3.
				spriteState[i * SPRITE_BYTES + 3] += cosine(spriteState[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE;
			}
		}
	}

	public void updateSlider(int i) {
		boolean flag;
		if ((spriteState[i * SPRITE_BYTES + 0] & 255) == 0) {
			spriteState[i * SPRITE_BYTES + 0] = 0x2000;
			spriteState[i * SPRITE_BYTES + 1] &= 0xff00;
			spriteState[i * SPRITE_BYTES + 2] = 0x0500;
			addScore(60);
		} else {
			// The timer must pass row entry 2, read unsigned, before the sprite becomes type 11.
			if ((spriteState[i * SPRITE_BYTES + 1] & 255) > (levelScrollFixed[curBoss][2] & 255)) {
				spriteState[i * SPRITE_BYTES + 0] = (short) (11 * 256 + (spriteState[i * SPRITE_BYTES + 0] & 255));
				spriteState[i * SPRITE_BYTES + 1] &= 0xff00;
				spriteState[i * SPRITE_BYTES + 2] = 0x0a00;
			} else {
				if ((spriteState[i * SPRITE_BYTES + 1] & 255) % 2 == 0) {
					spriteState[i * SPRITE_BYTES + 2] += 1;
					if ((spriteState[i * SPRITE_BYTES + 1] & 255) >= 100)
						spriteState[i * SPRITE_BYTES + 1] &= 0xff00;
				}
				flag = isSolid(spriteState[i * SPRITE_BYTES + 3] + cosine(spriteState[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE,
						spriteState[i * SPRITE_BYTES + 4] - 16)
						|| hitsBoss(spriteState[i * SPRITE_BYTES + 3] + cosine(spriteState[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE,
								spriteState[i * SPRITE_BYTES + 4]);
				if (flag)
					spriteState[i * SPRITE_BYTES + 1] = (short) ((spriteState[i * SPRITE_BYTES + 1] & 255) + (((spriteState[i * SPRITE_BYTES + 1] >> 8) ^ 0x0c) << 8)); // 角色转向
				else {
					spriteState[i * SPRITE_BYTES + 3] += cosine(spriteState[i * SPRITE_BYTES + 1] >> 8) * 5 / SCALE;
				}
			}
		}
	}

	public void updateShooter(int i) {
		if ((spriteState[i * SPRITE_BYTES + 0] & 255) == 0) {
			spriteState[i * SPRITE_BYTES + 0] = 0x1f00;
			spriteState[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			spriteState[i * SPRITE_BYTES + 2] = 0x0500; // 组号
			addScore(60);
		} else {
			if ((spriteState[i * SPRITE_BYTES + 1] & 255) > 3) {
				if ((spriteState[i * SPRITE_BYTES + 1] & 255) == 4)
					spriteState[i * SPRITE_BYTES + 2] += 1;
				else if ((spriteState[i * SPRITE_BYTES + 1] & 255) == 5) {
					// The frame is stepped back before firing, so the shot leaves from the attach
					// point of the restored frame.
					spriteState[i * SPRITE_BYTES + 2] -= 1;
					addEnemy(2, spriteState[i * SPRITE_BYTES + 3]
							+ (spriteState[i * SPRITE_BYTES + 1] >> 8 == 12 ? 1 : -1)
									* offsetTable[pathTable[spriteState[i * SPRITE_BYTES + 2] >> 8][spriteState[i * SPRITE_BYTES + 2] & 255] * 2 + 0],
							spriteState[i * SPRITE_BYTES + 4]
									+ offsetTable[pathTable[spriteState[i * SPRITE_BYTES + 2] >> 8][spriteState[i * SPRITE_BYTES + 2] & 255] * 2 + 1],
							spriteState[i * SPRITE_BYTES + 1] >> 8, 1, (byte)-128);
				} else {
					// These writes replace the whole short, clearing the timer as well as setting
					// facing. Without a turn the timer is kept.
					if (spriteState[i * SPRITE_BYTES + 1] >> 8 == 0 && spriteState[i * SPRITE_BYTES + 3] < cameraX + 80)
						spriteState[i * SPRITE_BYTES + 1] = 3072;
					else if (spriteState[i * SPRITE_BYTES + 1] >> 8 == 12 && spriteState[i * SPRITE_BYTES + 3] > cameraX + 160)
						spriteState[i * SPRITE_BYTES + 1] = 0;
					spriteState[i * SPRITE_BYTES + 0] = (short) (3 * 256 + (spriteState[i * SPRITE_BYTES + 0] & 255));
					spriteState[i * SPRITE_BYTES + 2] = 0x0200;
				}
			}
		}
	}

	public void updateAttacker(int i) {
		if ((spriteState[i * SPRITE_BYTES + 2] & 255) == 0) {
			// Wakes once the player is past 84 px left of it and not frozen, then spawns six slot
			// sprites around it.
			if (playerX > spriteState[i * SPRITE_BYTES + 3] - 84 && !frozen) {
				spriteState[i * SPRITE_BYTES + 0] = (short) ((spriteState[i * SPRITE_BYTES + 0] & 65280) + 3);
				spriteState[i * SPRITE_BYTES + 2] += 1;
				addSpriteSlot(50, spriteState[i * SPRITE_BYTES + 3] - 3, spriteState[i * SPRITE_BYTES + 4] - 2, 17, 6);
				addSpriteSlot(50, spriteState[i * SPRITE_BYTES + 3] - 5, spriteState[i * SPRITE_BYTES + 4], 18, 6);
				addSpriteSlot(50, spriteState[i * SPRITE_BYTES + 3] - 3, spriteState[i * SPRITE_BYTES + 4] + 3, 18, 5);
				addSpriteSlot(50, spriteState[i * SPRITE_BYTES + 3] + 3, spriteState[i * SPRITE_BYTES + 4] - 2, 19, 6);
				addSpriteSlot(50, spriteState[i * SPRITE_BYTES + 3] + 5, spriteState[i * SPRITE_BYTES + 4], 18, 6);
				addSpriteSlot(50, spriteState[i * SPRITE_BYTES + 3] + 3, spriteState[i * SPRITE_BYTES + 4] + 3, 18, 5);
			}
			spriteState[i * SPRITE_BYTES + 1]--;
		} else {
			if ((spriteState[i * SPRITE_BYTES + 0] & 255) == 0) {
				spriteState[i * SPRITE_BYTES + 0] = 0x2000; // 角色ID
				spriteState[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
				spriteState[i * SPRITE_BYTES + 2] = 0x0500; // 组号
				addScore(60);
			} else {
				if ((spriteState[i * SPRITE_BYTES + 1] & 255) < 5)
					spriteState[i * SPRITE_BYTES + 4] -= 8;
				else {
					spriteState[i * SPRITE_BYTES + 4] += 8;
					// Only an exact 200 stops the fall, so y must start a multiple of 8 away from
					// 200.
					if (spriteState[i * SPRITE_BYTES + 4] == 200) {
						spriteState[i * SPRITE_BYTES + 0] = (short) (3 * 256 + (spriteState[i * SPRITE_BYTES + 0] & 255)); // 角色ID
						spriteState[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
						spriteState[i * SPRITE_BYTES + 2] = 0x0200;
					}
				}
			}
		}
	}

	public void advanceFrame(int v) {
		if ((spriteState[v * SPRITE_BYTES + 1] & 255) % 2 == 0) {
			spriteState[v * SPRITE_BYTES + 2] += 1;
			if ((spriteState[v * SPRITE_BYTES + 2] & 255) == pathTable[spriteState[v * SPRITE_BYTES + 2] >> 8].length - 1) {
				// On reaching the last path index the sprite becomes type 12 with group 11.
				spriteState[v * SPRITE_BYTES + 0] = (short) (12 * 256 + (spriteState[v * SPRITE_BYTES + 0] & 255));
				spriteState[v * SPRITE_BYTES + 1] &= 0xff00;
				spriteState[v * SPRITE_BYTES + 2] = 0x0b00;
			}
		}
	}

	public void updateLauncher(int i) {
		char eid = 2;
		if ((spriteState[i * SPRITE_BYTES + 0] & 255) == 0) {
			spriteState[i * SPRITE_BYTES + 0] = 0x1000;
			spriteState[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			spriteState[i * SPRITE_BYTES + 2] = 0x0f00; // 组号
			addScore(300);
		} else {
			// Fires twice per cycle. With row entry 3 at 40, shots go at timer 30 and 35 on frame
			// 1, and the timer resets at 40. An entry below 10 can never match the first shot.
			if ((spriteState[i * SPRITE_BYTES + 1] & 255) != levelScrollFixed[curBoss][3] - 10 && (spriteState[i * SPRITE_BYTES + 1] & 255) != levelScrollFixed[curBoss][3] - 5) {
				spriteState[i * SPRITE_BYTES + 2] &= 0xff00;
				if ((spriteState[i * SPRITE_BYTES + 1] & 255) == levelScrollFixed[curBoss][3])
					spriteState[i * SPRITE_BYTES + 1] &= 0xff00;
			} else {
				spriteState[i * SPRITE_BYTES + 2] = (short) ((spriteState[i * SPRITE_BYTES + 2] >> 8 << 8) + 1);
				addEnemy(eid,
						spriteState[i * SPRITE_BYTES + 3]
								+ offsetTable[pathTable[spriteState[i * SPRITE_BYTES + 2] >> 8][spriteState[i * SPRITE_BYTES + 2] & 255] * 2 + 0],
						spriteState[i * SPRITE_BYTES + 4]
								+ offsetTable[pathTable[spriteState[i * SPRITE_BYTES + 2] >> 8][spriteState[i * SPRITE_BYTES + 2] & 255] * 2 + 1],
						spriteState[i * SPRITE_BYTES + 1] >> 8, 1, (byte)-128);
			}
		}
	}

	public void updateSparkle(int i) {
		if ((spriteState[i * SPRITE_BYTES + 1] & 255) < 14) {
			// Spawns on timer 1, 5, 9 and 13, alternating x offsets +0 and +16. Type 18 places
			// them right of the sprite, others up and left.
			if ((spriteState[i * SPRITE_BYTES + 1] & 255) % 4 == 1)
				if (spriteState[i * SPRITE_BYTES + 0] >> 8 == 18)
					addSpriteSlot(5, spriteState[i * SPRITE_BYTES + 3] + 24 + (spriteState[i * SPRITE_BYTES + 1] & 255) / 4 % 2 * 16,
							spriteState[i * SPRITE_BYTES + 4], 6, 2);
				else
					addSpriteSlot(5, spriteState[i * SPRITE_BYTES + 3] - 8 + (spriteState[i * SPRITE_BYTES + 1] & 255) / 4 % 2 * 16,
							spriteState[i * SPRITE_BYTES + 4] - 16, 6, 2);
		} else
			spriteState[i * SPRITE_BYTES + 1] = (short) ((spriteState[i * SPRITE_BYTES + 1] >> 8 << 8) + 14);
	}

	public void updateApproach(int i) {
		if (playerX > spriteState[i * SPRITE_BYTES + 3] - 32) {
			spriteState[i * SPRITE_BYTES + 0] = (short) (13 * 256 + (spriteState[i * SPRITE_BYTES + 0] & 255));
			spriteState[i * SPRITE_BYTES + 1] &= 0xff00;
			spriteState[i * SPRITE_BYTES + 2] = 0x0c00;
		} else {
			// A 35-tick cycle showing frame 1 on ticks 20, 22, 30 and 32.
			switch (spriteState[i * SPRITE_BYTES + 1] & 255) {
			case 35:
				spriteState[i * SPRITE_BYTES + 1] &= 0xff00;
				spriteState[i * SPRITE_BYTES + 2] &= 0xff00;
				break;
			case 20:
			case 22:
			case 30:
			case 32:
				spriteState[i * SPRITE_BYTES + 2] = (short) ((spriteState[i * SPRITE_BYTES + 2] >> 8 << 8) + 1);
				break;
			default:
				spriteState[i * SPRITE_BYTES + 2] &= 0xff00;
			}
		}
	}

	public void updateTrigger(int i) {
		if (playerX >= spriteState[i * SPRITE_BYTES + 3] + (levelScrollFixed[curBoss][4] & 255)) {
			int index = addSprite(14, spriteState[i * SPRITE_BYTES + 3], (short) (spriteState[i * SPRITE_BYTES + 4] + 8), -1, spriteState[i * SPRITE_BYTES + 1] >> 8, 8);
			// The trigger is only removed when addSprite returned a slot, so a full table retries
			// on the next update.
			if (index != -1)
				spriteState[i * SPRITE_BYTES + 0] = 0;
		} else {
			if ((spriteState[i * SPRITE_BYTES + 1] & 255) < 4) {
				if ((spriteState[i * SPRITE_BYTES + 1] & 255) % 2 == 1) // 每2帧
					spriteState[i * SPRITE_BYTES + 2] += 1;
			} else if ((spriteState[i * SPRITE_BYTES + 1] & 255) == 30) {
				spriteState[i * SPRITE_BYTES + 1] &= 0xff00;
				spriteState[i * SPRITE_BYTES + 2] &= 0xff00;
			}
		}
	}

	public void updateChaser(int i) {
		boolean face2;
		if ((spriteState[i * SPRITE_BYTES + 0] & 255) == 0) {
			spriteState[i * SPRITE_BYTES + 0] = 17 * 256;
			spriteState[i * SPRITE_BYTES + 1] &= 0xff00;
			spriteState[i * SPRITE_BYTES + 2] = 0x1000;
			addScore(1500);
		} else {
			if ((spriteState[i * SPRITE_BYTES + 1] & 255) % 2 == 0) {
				spriteState[i * SPRITE_BYTES + 2] += 1;
				if ((spriteState[i * SPRITE_BYTES + 1] & 255) >= 100)
					spriteState[i * SPRITE_BYTES + 1] &= 0xff00;
			}
			face2 = isSolid(spriteState[i * SPRITE_BYTES + 3] + cosine(spriteState[i * SPRITE_BYTES + 1] >> 8) * 6 / SCALE, spriteState[i * SPRITE_BYTES + 4] - 16);
			if (face2) {
				// Writing 17*256 also zeroes the state byte. The wall hit keeps the facing and
				// does not turn the sprite.
				spriteState[i * SPRITE_BYTES + 0] = 17 * 256;
				spriteState[i * SPRITE_BYTES + 1] &= 0xff00;
				spriteState[i * SPRITE_BYTES + 2] = 0x1000;
			} else
				spriteState[i * SPRITE_BYTES + 3] += cosine(spriteState[i * SPRITE_BYTES + 1] >> 8) * 6 / SCALE;
		}
	}

	public void updateThrower(int i) {
		if ((spriteState[i * SPRITE_BYTES + 0] & 255) == 0) {
			spriteState[i * SPRITE_BYTES + 0] = 0x1200;
			spriteState[i * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			spriteState[i * SPRITE_BYTES + 2] = 0x1100; // 组号
			addScore(300);
		} else {
			if ((spriteState[i * SPRITE_BYTES + 1] & 255) == levelScrollFixed[curBoss][5] - 5)
				spriteState[i * SPRITE_BYTES + 2] += 1;
			else if ((spriteState[i * SPRITE_BYTES + 1] & 255) == levelScrollFixed[curBoss][5]) {
				spriteState[i * SPRITE_BYTES + 2] -= 1;
				spriteState[i * SPRITE_BYTES + 1] &= 0xff00;
				addEnemy(5,
						spriteState[i * SPRITE_BYTES + 3]
								+ offsetTable[pathTable[spriteState[i * SPRITE_BYTES + 2] >> 8][spriteState[i * SPRITE_BYTES + 2] & 255] * 2 + 0],
						spriteState[i * SPRITE_BYTES + 4]
								+ offsetTable[pathTable[spriteState[i * SPRITE_BYTES + 2] >> 8][spriteState[i * SPRITE_BYTES + 2] & 255] * 2 + 1],
						spriteState[i * SPRITE_BYTES + 1] >> 8, 4, (byte)(nextRandomLimit(10) | 0x80));
			}
		}
	}

	public void updateBoss(int i) {
		int v2;
		eventActive = true;
		// While on frame 0, removes every type 7, 18 and 9 sprite and zeroes the state byte of
		// type 31. It assumes at least 20 slots.
		if ((spriteState[i * SPRITE_BYTES + 2] & 255) == 0)
			for (v2 = 0; v2 < 20; v2++) {
				if (spriteState[v2 * SPRITE_BYTES + 0] >> 8 == 7 || spriteState[v2 * SPRITE_BYTES + 0] >> 8 == 18 || spriteState[v2 * SPRITE_BYTES + 0] >> 8 == 9)
					spriteState[v2 * SPRITE_BYTES + 0] = 0;
				else if (spriteState[v2 * SPRITE_BYTES + 0] >> 8 == 31)
					spriteState[v2 * SPRITE_BYTES + 0] &= 0xff00;
			}
		// Every third tick adds two sparks. Timer 3 gives x offsets 24 and 56.
		if ((spriteState[i * SPRITE_BYTES + 1] & 255) % 3 == 0) {
			spriteState[i * SPRITE_BYTES + 2] += 1;
			addSpriteSlot(5, spriteState[i * SPRITE_BYTES + 3] + (spriteState[i * SPRITE_BYTES + 1] & 255) % 5 * 8, spriteState[i * SPRITE_BYTES + 4] + 32, 6, 8);
			addSpriteSlot(5, spriteState[i * SPRITE_BYTES + 3] + ((spriteState[i * SPRITE_BYTES + 1] & 255) % 5 + 4) * 8, spriteState[i * SPRITE_BYTES + 4] + 24, 6, 8);
		}
		// Compares against the full path length, not length-1 as the other updaters do, so the
		// boss ends one frame after its last path entry.
		if ((spriteState[i * SPRITE_BYTES + 2] & 255) == pathTable[spriteState[i * SPRITE_BYTES + 2] >> 8].length) {
			spriteState[i * SPRITE_BYTES + 0] = 0;
			gameOver = false;
			eventActive = false;
			v2 = 0;
			// Clears 25 rows of one column of this phase's collision map. The column is (x+16)/64,
			// so x 1000 gives column 15, and rows are mapWidth/8 cells apart.
			for (; v2 < 25; v2++)
				collisionMap[phase][(spriteState[i * SPRITE_BYTES + 3] + 8 * 2) / 8 / 8 + v2 * mapWidth / 8] = 0x00;
		}
	}

	public void updateDropper(int v) {
		spriteState[v * SPRITE_BYTES + 3] -= 2;
		spriteState[v * SPRITE_BYTES + 4] += 2;
		spriteState[v * SPRITE_BYTES + 2] ^= 1;
		// Moves 2 left and 2 down per call. It stops only at exactly y 216, so the starting y must
		// be even and no more than 216.
		if (spriteState[v * SPRITE_BYTES + 4] == 216) {
			spriteState[v * SPRITE_BYTES + 0] = (short) (4 * 256 + (spriteState[v * SPRITE_BYTES + 0] & 255));
			spriteState[v * SPRITE_BYTES + 1] &= 0xff00;
			spriteState[v * SPRITE_BYTES + 2] = 0x0300;
		}
	}

	public void updateSwing(int v) {
		if (spriteState[v * SPRITE_BYTES + 1] >> 8 == 13) {
			spriteState[v * SPRITE_BYTES + 3] += 3;
			if (spriteState[v * SPRITE_BYTES + 3] >= 4526) {
				spriteState[v * SPRITE_BYTES + 0] = (short) (5 * 256 + (spriteState[v * SPRITE_BYTES + 0] & 255));
				spriteState[v * SPRITE_BYTES + 2] = 0x0400;
			}
		} else {
			spriteState[v * SPRITE_BYTES + 3] -= 3;
			if (spriteState[v * SPRITE_BYTES + 3] <= 4472 && spriteState[v * SPRITE_BYTES + 1] >> 8 == 11
					|| spriteState[v * SPRITE_BYTES + 3] <= 4442) {
				spriteState[v * SPRITE_BYTES + 0] = (short) (5 * 256 + (spriteState[v * SPRITE_BYTES + 0] & 255));
				spriteState[v * SPRITE_BYTES + 2] = 0x0400;
			}
		}
		// The timer byte is cleared every call, so it never advances while swinging.
		spriteState[v * SPRITE_BYTES + 1] &= 0xff00;
	}

	public void updateEnemy(int v) {
		if (spriteState[v * SPRITE_BYTES + 0] >> 8 == 5) {
			eventActive = false;
			// Leaves on facing 12 or after 20 timer ticks. Facing 13 becomes 11, anything else
			// becomes 13, and the timer is cleared.
			if (spriteState[v * SPRITE_BYTES + 1] >> 8 == 12 || (spriteState[v * SPRITE_BYTES + 1] & 255) >= 20) {
				spriteState[v * SPRITE_BYTES + 0] = (short) (4 * 256 + (spriteState[v * SPRITE_BYTES + 0] & 255));
				spriteState[v * SPRITE_BYTES + 2] = 0x0300;
				if (spriteState[v * SPRITE_BYTES + 1] >> 8 == 13)
					spriteState[v * SPRITE_BYTES + 1] = 0x0b00;
				else
					spriteState[v * SPRITE_BYTES + 1] = 0x0d00;
				eventActive = true;
			}
		}
		spriteState[v * SPRITE_BYTES + 2] ^= 1;
		// Row entry 6 must be non-zero, or the modulo throws ArithmeticException.
		if (animFrame % levelScrollFixed[curBoss][6] == 0) {
			// Reads the type after the change above, so a sprite just switched to type 4 fires
			// with base 5 or 3, not 4. Base 5 with randoms 2 and 3 gives 37.
			byte tmp = (byte)(spriteState[v * SPRITE_BYTES + 0] >> 8 == 5 ? 4 : spriteState[v * SPRITE_BYTES + 1] >> 8 == 13 ? 5 : 3);
			addEnemy(100, spriteState[v * SPRITE_BYTES + 3]
					+ offsetTable[pathTable[spriteState[v * SPRITE_BYTES + 2] >> 8][spriteState[v * SPRITE_BYTES + 2] & 255] * 2 + 0],
					spriteState[v * SPRITE_BYTES + 4]
							+ offsetTable[pathTable[spriteState[v * SPRITE_BYTES + 2] >> 8][spriteState[v * SPRITE_BYTES + 2] & 255] * 2 + 1],
					tmp + (nextRandomLimit(3) + nextRandomLimit(5) * 10), 0, (byte)1);
		}
		if ((spriteState[v * SPRITE_BYTES + 0] & 255) == 0) {
			spriteState[v * SPRITE_BYTES + 0] = 6 * 256; // 角色ID
			spriteState[v * SPRITE_BYTES + 1] &= 0xff00; // 动画序号
			spriteState[v * SPRITE_BYTES + 2] = 5 * 256;
			addScore(2500);
		}
	}

	public void updateEffect(int v) {
		int j = effectNum + 10;
		// Uses effect slot effectNum+10. It switches to ID 165 at timer 30 and ends the sprite
		// after 40.
		if (effects[j * 4] == 0) {
			effects[j * 4] = 197;
			effects[j * 4 + 1] = 0;
			effects[j * 4 + 2] = spriteState[v * SPRITE_BYTES + 3];
			effects[j * 4 + 3] = (short) (spriteState[v * SPRITE_BYTES + 4] - 24);
		} else if ((spriteState[v * SPRITE_BYTES + 1] & 255) == 30) {
			effects[j * 4] = 165;
			effects[j * 4 + 1] = 0;
		} else if ((spriteState[v * SPRITE_BYTES + 1] & 255) > 40) {
			gameOver = false;
			spriteState[v * SPRITE_BYTES + 0] = 0; // 角色ID
		}
	}
}
